/*
 * Contract for a layout provider that takes roster, conference-management, content and board
 * updates, answers layout queries for a screen count, and exposes custom-layout and loop-position
 * streams; LayoutManager implements it.
 */
package com.valvirex.module.call.layout;

import android.util.SparseIntArray;

import com.valvirex.message.Message2;
import com.valvirex.module.call.data.ConferenceManagement;
import com.valvirex.module.call.data.CustomLayout;
import com.valvirex.module.call.data.IntPair;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.video.layout.LayoutData;

public interface LayoutSource {
    RequestStream resolveStream(SparseIntArray array);
    /**
     * LayoutManager can return null here for a multi-view forced layout whose view layout carries
     * no data set.
     */
    LayoutData getLayoutData(int screenCount, boolean sendingContent, boolean receivingContent, boolean activeSpeakerActive);

    void reset();

    void onConferenceManagement(ConferenceManagement conferenceManagement);
    void onRosterChanged(SdkRosterInfo rosterInfo);
    void setContentActive(boolean contentActive);
    void switchMode();
    void setBoardActive(boolean activeSpeakerActive);

    rx.Observable<CustomLayout> getCustomLayouts();
    rx.Observable<IntPair> getLoopStates();
    Message2 getForceLayout();
    LayoutData getLocalOnlyLayout();
}
