/*
 * Chooses the video layout for a call and keeps the RosterManager's layout-mode stream in step
 * with conference, roster, content and board state. A forced-layout message with event id 3098
 * carries a layout id in arg1 (0 meaning none) plus extra data, and getLayoutData and modeFor
 * branch on it. It changes through setForceLayout2, reached from conference-management updates and
 * from the LoopManager's state stream. Each change is posted sticky on the event bus and forwarded
 * to the RosterManager. Local and remote content flags select the content layout set, and a mode
 * is pushed only when their combined value flips.
 */
package com.valvirex.module.call.layout;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.control.RosterManager;
import com.valvirex.module.call.data.ConferenceManagement;
import com.valvirex.module.call.data.CustomLayout;
import com.valvirex.module.call.data.IntPair;
import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.LoopConfig;
import com.valvirex.module.call.data.MultiViewConfig;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.data.ViewLayout;
import com.valvirex.module.call.toggle.CallManager;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutData;
import com.valvirex.module.call.video.layout.LayoutDataSet;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Locale;

public class LayoutManager implements LayoutSource {

    private static final Logger2 LOG = LoggerManager.getLogger("LayoutManager");

    /**
     * Shared instance with arg1 0, the "no forced layout" value that modeFor, switchMode and
     * onLoopChanged test for.
     */
    public static final Message2 DEFAULT_FORCE_LAYOUT = Message2.obtain(3098, 0);

    /**
     * Set only by setContentActive and combined with contentActive by OR wherever the content set
     * is chosen.
     */
    private boolean remoteContentActive;
    /**
     * Mirrors the roster's recvingVideoContent flag, updated in onRosterChanged.
     */
    private boolean contentActive;
    /**
     * While true, switchMode ignores requests that would switch the plain layout mode.
     */
    private boolean boardActive;

    /**
     * Starts as DEFAULT_FORCE_LAYOUT; getLayoutData and onLoopChanged call getArg1 on it without a
     * null check, so it has to stay non-null.
     */
    private Message2 forceLayout;

    private final LoopManager loopManager;
    private final RosterManager customLayoutHolder;
    private final CallManager callState;
    private final LayoutConstants layoutRepository;

    private final EventBus confStore;
    private final Gson multiViewParser;
    private final MultiViewManager loopResolver;

    public LayoutManager(CallManager callState, LayoutConstants layout, EventBus confStore,
                         Gson mvParser) {
        this.callState = callState;
        this.confStore = confStore;
        this.multiViewParser = mvParser;
        this.loopManager = new LoopManager(layout);
        this.customLayoutHolder = new RosterManager();
        // Subscribing before layoutRepository is assigned is harmless: the stream only emits after
        // LoopManager has both a loop config and a roster, and nothing in this constructor
        // supplies them.
        this.loopManager.getStateObservable().subscribe(this::onLoopChanged);
        this.layoutRepository = layout;
        this.loopResolver = new MultiViewManager();

        this.forceLayout = DEFAULT_FORCE_LAYOUT;
    }

    /**
     * Caps count at maxRemoteCount and makes it zero-based, mapping zero or negative counts to 0;
     * with maxRemoteCount 4, count 6 gives 3 and count 0 gives 0.
     */
    private static int clampIndex(int count, LayoutDataSet set) {
        count = Math.min(set.maxRemoteCount, count);
        return count > 0 ? count - 1 : 0;
    }

    /**
     * Both branches index peopleAndPreview the same way and differ only in the set they read; the
     * set's switchActiveSpeaker flag is applied to the chosen entry.
     */
    private LayoutData layoutFor(int count, boolean hasContent) {
        final LayoutDataSet layoutSet;
        final LayoutData layoutData;

        if (hasContent) {
            layoutSet = layoutRepository.getLayoutWithContent();
            int index = clampIndex(count, layoutSet);
            layoutData = layoutSet.peopleAndPreview[index];
        } else {
            layoutSet = layoutRepository.getLayout();
            int index = clampIndex(count, layoutSet);
            layoutData = layoutSet.peopleAndPreview[index];
        }

        return layoutData.setSwitchActiveSpeaker(layoutSet.layoutMode.switchActiveSpeaker);
    }

    /**
     * Content takes priority over a forced layout. For a nonzero forced id the repository's forced
     * mode is returned and may be null, which onRosterChanged checks for.
     */
    private LayoutModeData modeFor(boolean hasContent) {
        LayoutDataSet layoutSet;

        if (hasContent) {
            layoutSet = layoutRepository.getLayoutWithContent();
        } else {
            if (forceLayout != null && forceLayout.getArg1() != 0) {
                final int layoutId = forceLayout.getArg1();
                return layoutRepository.getForceLayoutMode(layoutId);
            } else {
                layoutSet = layoutRepository.getLayout();
            }
        }

        return layoutSet.layoutMode;
    }

    @Override
    public RequestStream resolveStream(SparseIntArray resolutions) {
        return layoutRepository.getLocalResolution(resolutions);
    }

    @Override
    public LayoutData getLayoutData(int count, boolean contentSendingActive, boolean contentReceivingActive, boolean activeSpeakerActive) {
        final int layoutId = forceLayout.getArg1();

        LOG.debug(String.format(Locale.US, "getLayoutData: hasContent: %b, sendContent %b, hasBoard: %b, forceLayout: %d, count: %d",
                contentSendingActive, contentReceivingActive, activeSpeakerActive, layoutId, count));

        // Ids 1 and 2 win over content and board state. Entry count - 1 is used, capped at the
        // array length, so 3 entries and count 5 give index 2; count 0 gives DEFAULT_LAYOUT.
        if (layoutId == 2 || layoutId == 1) {
            final LayoutData[] layoutData = layoutRepository.getForceLayout(layoutId);
            return (layoutData != null && layoutData.length > 0 && count > 0) ?
                    layoutData[Math.min(layoutData.length, count) - 1] :
                    LayoutConstants.DEFAULT_LAYOUT;
        } else if (contentReceivingActive) {
            // Received content shifts the lookup one place along: count 2 uses index 2 here but
            // index 1 when only sending, within the maxRemoteCount cap.
            return layoutFor(count + 1, true);
        } else if (contentSendingActive) {
            return layoutFor(count, true);
        } else if (activeSpeakerActive) {
            return LayoutConstants.BOARD_LAYOUT;
        } else if (layoutId == 3) {
            final LayoutData[] layoutData = layoutRepository.getForceLayout(layoutId);
            if (count > 0 && layoutData != null && layoutData.length > 0) {
                LayoutData layout = layoutData[Math.min(layoutData.length, count) - 1];

                // A new LayoutData is built so the repository's entry is left unchanged, and the
                // switch-active-speaker flag is carried over.
                if (callState.useAlternateLocal()) {
                    LayoutData replaced = new LayoutData(LayoutConstants.ALTERNATE_LOCAL, layout.getRemotes());
                    replaced.setSwitchActiveSpeaker(layout.isSwitchActiveSpeaker());
                    layout = replaced;
                }

                return layout;
            }
        } else if (layoutId == 6) { // multi view
            // The obj is the ViewLayout that onConferenceManagement attaches to id 6. A layoutId
            // of 1 or less gives the single-view layout, and a ViewLayout without a data set
            // yields null.
            final ViewLayout viewLayout = (ViewLayout)forceLayout.getObj();
            if (viewLayout.isDataSet) {
                final LayoutDataSet set = viewLayout.layoutDataSet;
                return (viewLayout.layoutId <= 1) ? LayoutConstants.SINGLE_VIEW_LAYOUT : set.peopleAndPreview[clampIndex(count, set)];
            } else {
                LOG.debug("getLayoutData: should not get here! force layout manual.");
                return null;
            }
        } else if (layoutId == 5) {
            final int config = forceLayout.getArg2();
            return layoutRepository.getLoopLayout(config);
        } else if (layoutId == 4) {
            final LayoutData[] layoutData = layoutRepository.getForceLayout(layoutId);
            if (layoutData != null && layoutData.length > 0 && count > 0) {
                return layoutData[Math.min(layoutData.length, count) - 1];
            }
            return LayoutConstants.DEFAULT_LAYOUT;
        } else {
            return layoutFor(count, false);
        }

        // Reached only from the id-3 branch, when count is 0 or no forced layouts exist.
        return LayoutConstants.DEFAULT_LAYOUT;
    }

    @Override
    public void reset() {
        // forceLayout is reset first so that the modeFor call made inside setContentActive below
        // returns the plain mode rather than a forced one.
        forceLayout = DEFAULT_FORCE_LAYOUT;

        layoutRepository.reset();
        boardActive = contentActive = false;

        // remoteContentActive is cleared through setContentActive so a mode change is pushed if
        // remote content was on, and onBoardActiveChanged(false) is sent.
        setContentActive(false);
        // If the resulting loop state is not enabled, onLoopChanged leaves forceLayout alone
        // because its arg1 is already 0.
        loopManager.onLoopModeChanged("", 0);

        customLayoutHolder.onEvent(forceLayout);
        // Sticky events 3098 and 3025 are removed so bus subscribers that join after the reset do
        // not receive ones posted before it.
        confStore.removeSticky(3098);
        confStore.removeSticky(3025);

        // boardActive is already false here, so the RosterManager receives the plain mode and a
        // cleared flag before its own reset.
        customLayoutHolder.onLayoutModeChanged(layoutRepository.getLayout().layoutMode);
        customLayoutHolder.onContentReceivingChanged(boardActive);
        customLayoutHolder.reset();
    }

    /**
     * Posts the message sticky and forwards it before choosing a mode. If the repository has a
     * mode for the id, that mode is pushed unless any content is active. Otherwise id 0 pushes
     * modeFor's result, and any other id pushes nothing.
     */
    public void setForceLayout2(Message2 forceLayout) {
        LOG.info("setForceLayout() called with: forceLayout = [" + forceLayout + "]");

        this.forceLayout = forceLayout;

        confStore.postSticky(this.forceLayout);
        customLayoutHolder.onEvent(this.forceLayout);

        final int layoutId = this.forceLayout.getArg1();
        LayoutModeData layoutModeData = layoutRepository.getForceLayoutMode(layoutId);

        if (layoutModeData != null) {
            if (contentActive || remoteContentActive) {
                LOG.debug("setForceLayout: ignore force layout when has content.");
                return;
            }

            customLayoutHolder.onLayoutModeChanged(layoutModeData);
            return;
        }

        if (forceLayout.getArg1() == 0) {
            layoutModeData = modeFor(contentActive | remoteContentActive);
            customLayoutHolder.onLayoutModeChanged(layoutModeData);
        }
    }

    @Override
    public void onConferenceManagement(ConferenceManagement conferenceManagement) {
        Message2 msg = null;
        final String myUri = callState.getMyUri();

        if (conferenceManagement.isChairmanMode) {
            LOG.debug(String.format("onConfMgmtStateChanged: chairmanUri: %s, my uri: %s", conferenceManagement.chairmanUri, myUri));
            if (TextUtils.isEmpty(conferenceManagement.chairmanUri)) {
                msg = DEFAULT_FORCE_LAYOUT;
                loopManager.onLoopModeChanged("", 0);
            } else if (!conferenceManagement.chairmanUri.equals(myUri)) {
                msg = Message2.obtain(3098, 3, conferenceManagement.chairmanUri);
            } else if (conferenceManagement.isRollCall) {
                msg = Message2.obtain(3098, 2, conferenceManagement.rollCallUri);
            } else if (conferenceManagement.isCheckVenue) {
                msg = Message2.obtain(3098, 1, conferenceManagement.venueUri);
            } else if ("".equals(conferenceManagement.confLayoutMode) || conferenceManagement.confLayoutDuration == 0) {
                msg = Message2.obtain(3098, 4);
            } else {
                loopManager.onLoopModeChanged(conferenceManagement.confLayoutMode, conferenceManagement.confLayoutDuration);
            }
        }

        // When custom layouts are enabled, the config is not stopped and buildLayout returns a
        // view layout, id 6 overrides whatever the chairman branch chose, even outside chairman
        // mode.
        if (callState.isCustomLayoutEnabled() &&
                !TextUtils.isEmpty(conferenceManagement.customizedLayout)) {
            MultiViewConfig config = multiViewParser.fromJson(conferenceManagement.customizedLayout, MultiViewConfig.class);
            if (!config.stop) {
                ViewLayout viewLayout = loopResolver.buildLayout(myUri, config);
                if (viewLayout != null) {
                    msg = Message2.obtain(3098, 6, viewLayout);
                }
            }
        }

        // The loop is cleared after forcing. A following loop state that is not enabled cannot
        // undo the new layout, because onLoopChanged only reverts when arg1 is 5, which none of
        // these messages carries.
        if (msg != null) {
            setForceLayout2(msg);
            loopManager.onLoopModeChanged("", 0);
        }
    }

    @Override
    public void onRosterChanged(SdkRosterInfo rosterInfo) {
        customLayoutHolder.onRosterChanged(rosterInfo);
        loopManager.onRosterChanged(rosterInfo);

        boolean sendingActive = rosterInfo != null && rosterInfo.recvingVideoContent;
        if (sendingActive != contentActive) {
            if ((sendingActive | remoteContentActive) != (contentActive | remoteContentActive)) {
                final LayoutModeData modeData = modeFor(sendingActive | remoteContentActive);
                if (modeData != null) {
                    customLayoutHolder.onLayoutModeChanged(modeData);
                }
            }

            contentActive = sendingActive;
        }
    }

    /**
     * An enabled loop forces id 5. A disabled loop reverts to the default only while id 5 is in
     * force, so other forced layouts survive a loop stop.
     */
    void onLoopChanged(LoopConfig loopMode) {
        Message2 msg;

        if (loopMode.isEnabled()) {
            msg = Message2.obtain(3098, 5, loopMode.count);
        } else if (forceLayout.getArg1() == 5){
            msg = DEFAULT_FORCE_LAYOUT;
        } else {
            LOG.debug("onLoopModeChanged: not loop, do not change force layout: " + forceLayout.getArg1());
            return;
        }

        setForceLayout2(msg);
    }

    @Override
    public void setContentActive(boolean remoteContentActive) {
        if (remoteContentActive != this.remoteContentActive) {
            final boolean currentContentActive = contentActive | remoteContentActive;

            if ((contentActive | this.remoteContentActive) != currentContentActive) {
                customLayoutHolder.onLayoutModeChanged(modeFor(currentContentActive));
            }

            this.remoteContentActive = remoteContentActive;
        }

        customLayoutHolder.onBoardActiveChanged(remoteContentActive);
    }

    @Override
    public void switchMode() {
        LayoutModeData modeData;
        LayoutDataSet layoutSet;

        if (contentActive | remoteContentActive) {
            layoutRepository.switchContentMode();
            layoutSet = layoutRepository.getLayoutWithContent();
            modeData = layoutSet.layoutMode;
        } else if (forceLayout == null || forceLayout.getArg1() == 0) {
            if (this.boardActive) return;

            layoutRepository.switchMode();
            layoutSet = layoutRepository.getLayout();
            modeData = layoutSet.layoutMode;
        } else {
            final int layoutId = forceLayout.getArg1();
            layoutRepository.switchForceLayoutMode(layoutId);
            modeData = layoutRepository.getForceLayoutMode(layoutId);

            if (modeData == null) return;
        }

        customLayoutHolder.onLayoutModeChanged(modeData);
    }

    @Override
    public void setBoardActive(boolean boardActive) {
        customLayoutHolder.onContentReceivingChanged(boardActive);
        this.boardActive = boardActive;
    }

    // getters below

    @Override
    public rx.Observable<CustomLayout> getCustomLayouts() {
        return customLayoutHolder.getLayoutStream();
    }

    @Override
    public rx.Observable<IntPair> getLoopStates() {
        return loopManager.getLayoutObservable();
    }

    @Override
    public Message2 getForceLayout() {
        return forceLayout;
    }

    @Override
    public LayoutData getLocalOnlyLayout() {
        return new LayoutData(layoutRepository.getLocalOnlyLayout(), LayoutConstants.EMPTY_REMOTES);
    }

}
