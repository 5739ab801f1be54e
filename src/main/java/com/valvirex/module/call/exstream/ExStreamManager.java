/*
 * Tracks which external-stream video is active and publishes it as an ExStreamState through a
 * BehaviorSubject that starts at EMPTY. A video-added event sets an active state named after its
 * cached session. Removal of that same source, a session-list update that drops its session, and
 * the clear and resume calls all fall back to EMPTY. Session-list updates replace the SparseArray
 * cache keyed by session id. Observers get the current state on subscribe, and consecutive states
 * that compare equal are suppressed.
 */
package com.valvirex.module.call.exstream;

import android.text.TextUtils;
import android.util.SparseArray;

import com.valvirex.module.call.data.ExStreamSession;
import com.valvirex.module.call.data.ExStreamState;
import com.valvirex.module.call.data.ExStreamVideoInfo;
import com.valvirex.module.call.data.SdkExStreamSessions;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ExStreamManager {

    private static final Logger2 LOG = LoggerManager.getLogger("ExStreamManager");

    /**
     * Created with EMPTY, so getValue has a state from the start and late subscribers immediately
     * receive the latest one.
     */
    private final rx.subjects.BehaviorSubject<ExStreamState> sessionState = rx.subjects.BehaviorSubject.create(ExStreamState.EMPTY);
    private final AtomicInteger sequence = new AtomicInteger();
    private SparseArray<ExStreamSession> sessions = new SparseArray<>(3);

    public void clearActive() {
        if (sessionState.getValue().active) {
            sessionState.onNext(ExStreamState.EMPTY);
        }
    }

    public void onVideoAdded(ExStreamVideoInfo videoInfo) {
        int id = videoInfo.sessionId;
        ExStreamSession session = sessions.get(id);
        // Falls back to "~" when the cache has no entry for this id yet or its name is empty.
        String name = (session != null && !TextUtils.isEmpty(session.sessionName)) ? session.sessionName : "~";

        sessionState.onNext(new ExStreamState(id, name, videoInfo.sourceId, videoInfo.viewId, true));
    }

    public void onSessionsChanged(SdkExStreamSessions sdkExStreamSessions) {
        ExStreamState expectState = sessionState.getValue();

        // The previous cache is discarded before the null check, so a null or empty list leaves it
        // empty.
        sessions.clear();

        final ArrayList<ExStreamSession> sessionInfos = sdkExStreamSessions.sessionInfos;
        if (sessionInfos == null || sessionInfos.isEmpty()) {
            LOG.debug("onExStreamStateChanged: " + sessionInfos);
            if (sessionInfos != null) {
                LOG.debug("onExStreamStateChanged: " + sessionInfos.isEmpty());
            }
            LOG.debug("onExStreamStateChanged: session is empty");
            if (expectState.active) {
                sessionState.onNext(ExStreamState.EMPTY);
            }
        } else {
            for (int i = 0, size = sessionInfos.size(); i < size; i++) {
                ExStreamSession session = sessionInfos.get(i);
                LOG.debug("onExStreamStateChanged: put session: " + session.sessionId);
                sessions.put(session.sessionId, session);
            }

            if (expectState.active) {
                LOG.debug("onExStreamStateChanged: state session: " + expectState.sessionId);
                // An active state survives the update only when its session id is still in the new
                // list.
                if (sessions.get(expectState.sessionId) == null) {
                    sessionState.onNext(ExStreamState.EMPTY);
                }
            }
        }
    }

    public void resumeActive() {
        if (sessionState.getValue().active) {
            sessionState.onNext(ExStreamState.EMPTY);
        }
    }

    public void onVideoRemoved(ExStreamVideoInfo videoInfo) {
        // TextUtils.equals treats two nulls as equal; only a removal whose source id matches the
        // current state resets it.
        if (TextUtils.equals(sessionState.getValue().sourceId, videoInfo.sourceId)) {
            sessionState.onNext(ExStreamState.EMPTY);
        } else {
            LOG.warn("onExStreamVideoRemoved ignore not active video.");
        }
    }

    public rx.Observable<ExStreamState> getStateObservable() {
        return sessionState.distinctUntilChanged();
    }

    public ExStreamState getState() {
        return sessionState.getValue();
    }

}
