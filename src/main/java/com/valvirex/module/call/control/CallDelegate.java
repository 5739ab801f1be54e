package com.valvirex.module.call.control;

import android.graphics.drawable.Drawable;

import com.valvirex.module.call.data.CallDetail;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallInfo2;
import com.valvirex.module.call.data.ExStreamState;
import com.valvirex.module.call.data.RosterList;

import rx.Single;

/**
 * Call-side operations the control layer needs but does not carry out itself.
 */
public interface CallDelegate {

    Drawable loadAvatar(String avatarUrl);

    CallDetail toCallDetail(CallInfo callInfo);

    /**
     * Returns a deferred result. The page starts a roster fetch for the given conference.
     */
    Single<RosterList> fetchRoster(int page, String conferenceId);

    void reset();

    /**
     * The meaning of the last flag is not stated here.
     */
    void updateLayout(int mode, CallInfo callInfo, boolean b);

    void applySession(CallInfo2 callInfo2);

    void setSurveillance(boolean enable, ExStreamState exStreamState);

    String getHostName();

    String getConferenceId();

    boolean isContentSending();

    /**
     * The name this device shows to the remote side of a call.
     */
    String getDisplayName();

    /**
     * JSON string map sent along when making or answering a call.
     */
    String getExtendedInfo();

    /**
     * Called after the capture settings changed, so they reach the engine.
     */
    void reloadCaptureSettings();
}
