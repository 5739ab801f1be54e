/*
 * Immutable record of three yes/no results, fixed in the constructor and read through public final
 * fields.
 */
package com.valvirex.module.call.data;

/**
 * What the call delegate decided about an incoming call before it is handled. Only a call that
 * passed the privacy check may be taken as an observed call.
 */
public class CallDetail {
    public final boolean privacyChecked;
    public final boolean pairingChecked;
    public final boolean autoAnswerChecked;

    /**
     * Arguments come in field order: privacy, pairing, auto-answer.
     */
    public CallDetail(boolean privacyChecked, boolean pairingChecked, boolean autoAnswerChecked) {
        this.privacyChecked = privacyChecked;
        this.pairingChecked = pairingChecked;
        this.autoAnswerChecked = autoAnswerChecked;
    }
}
