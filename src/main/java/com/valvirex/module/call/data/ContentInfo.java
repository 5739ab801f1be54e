/*
 * Immutable report of a content state change for a call: the client id, state and reason, and the
 * resource id, key and REST URL that go with it.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class ContentInfo {

    public final int callIndex;
    public final int clientId;
    public final String contentState;
    public final String contentReason;
    public final String contentResourceId;
    public final String contentKey;
    public final String restUrl;

    /**
     * Every value is stored as given; nothing is checked or defaulted, so null strings stay null.
     */
    public ContentInfo(int callIndex, int clientId, String contentState, String contentReason,
            String contentResourceId, String contentKey, String restUrl) {
        this.callIndex = callIndex;
        this.clientId = clientId;
        this.contentState = contentState;
        this.contentReason = contentReason;
        this.contentResourceId = contentResourceId;
        this.contentKey = contentKey;
        this.restUrl = restUrl;
    }
}
