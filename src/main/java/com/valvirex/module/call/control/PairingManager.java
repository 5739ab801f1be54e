/*
 * Raises a pairing signal when the roster drops from non-empty to empty, but only while a pairing
 * URI is known and no VC number is set. Event-bus messages keep the URI current and reset the
 * state on disconnect. onRosterChanged does the edge detection through the pending flag, and
 * setVcNumber with a non-empty value turns detection off.
 */
package com.valvirex.module.call.control;

import android.text.TextUtils;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.toggle.CallManager;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;

public class PairingManager {

    private static final Logger2 LOG = LoggerManager.getLogger("PairingManager");

    private final CallManager callManager;
    private final EventBus eventBus;

    private String pairingUri;
    /**
     * True means the roster was last seen empty, or no roster has been seen yet, so a further
     * empty roster emits nothing; starting true keeps an empty first roster from signalling.
     */
    private boolean pending = true;
    private String vcNumber;

    private final rx.subjects.PublishSubject<Void> pairingSignal;

    public PairingManager(CallManager callIntegration, EventBus eventBus) {
        this.eventBus = eventBus;
        callManager = callIntegration;
        pairingSignal = rx.subjects.PublishSubject.create();
        eventBus.observe(9107).subscribe(this::onPairingUriEvent);
        eventBus.observe(3031).subscribe(this::onDisconnectEvent);
    }

    private void onDisconnectEvent(Message2 message2) {
        onCallDisconnect();
    }

    private void onPairingUriEvent(Message2 message2) {
        pairingUri = (String) message2.getObj();
    }

    private boolean isRosterEmpty(SdkRosterInfo sdkRoster) {
        if (sdkRoster == null) {
            return true;
        }
        return sdkRoster.participantsNum <= 0;
    }

    void onCallDisconnect() {
        LOG.debug("onCallDisconnect");
        pending = true;
        // An empty number re-enables roster checks for the next connection.
        vcNumber = "";
    }

    public void onRosterChanged(SdkRosterInfo sdkRoster) {
        LOG.debug("onRosterChanged mPairingUri=" + pairingUri + " , vcNumber=" + vcNumber);
        // Example: rosters with 0, 2, 0 and 0 participants give, in turn, no signal, then pending
        // set to false, then one signal with pending back to true, then nothing.
        if (!TextUtils.isEmpty(pairingUri) && TextUtils.isEmpty(vcNumber)) {
            boolean isEmptyRoster = isRosterEmpty(sdkRoster);
            if (isEmptyRoster) {
                if (pending) {
                    return;
                }
                pairingSignal.onNext((Void) null);
            }
            pending = isEmptyRoster;
        }
    }

    public void setVcNumber(String vcNumber) {
        this.vcNumber = vcNumber;
    }

    public rx.Observable<Void> getPairingSignal() {
        return pairingSignal;
    }
}
