/*
 * Builds the stream of custom layouts that say which participants to show and at what resolution.
 * The inputs are roster updates, layout mode, content and board state, and control events. Each
 * public on-method feeds a publish subject, and combineLatest rebuilds a layout whenever any input
 * changes, but only after all five subjects have emitted since subscription; publish subjects do
 * not replay earlier values. Null layouts are filtered out, repeats of the last layout are dropped
 * and bursts are debounced for 200 ms. The result is then combined with the latest layout mode so
 * its participants keep stable slots.
 */
package com.valvirex.module.call.control;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.valvirex.message.Message2;
import com.valvirex.module.call.data.CustomLayout;
import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.Reso;
import com.valvirex.module.call.data.RosterComparator;
import com.valvirex.module.call.data.RosterInfo;
import com.valvirex.module.call.data.SdkRoster;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.data.ViewLayout;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class RosterManager {

    private static final Logger2 LOG = LoggerManager.getLogger("RosterManager");
    /**
     * One comparator instance is shared by every build: the on-methods update its index and flags,
     * buildRosterLayout sets its pinned and active participants, and reset calls resetIndex on it.
     */
    private final RosterComparator rosterCache;

    private final rx.subjects.PublishSubject<SdkRosterInfo> rosterSubject;
    private final rx.subjects.PublishSubject<LayoutModeData> layoutModeSubject;
    private final rx.subjects.PublishSubject<Boolean> contentReceivingSubject;
    private final rx.subjects.PublishSubject<Message2> eventSubject;
    private final rx.subjects.PublishSubject<Boolean> boardActiveSubject;
    private final Observable<CustomLayout> layoutStream;
    private final DistinctLayoutOperator layoutOperator;

    public RosterManager() {

        rosterSubject = rx.subjects.PublishSubject.create();
        layoutModeSubject = rx.subjects.PublishSubject.create();
        contentReceivingSubject = rx.subjects.PublishSubject.create();
        eventSubject = rx.subjects.PublishSubject.create();
        boardActiveSubject = rx.subjects.PublishSubject.create();

        rosterCache = new RosterComparator();
        // Wraps the comparator as a source that emits once, so it reaches the build function
        // without ever triggering a rebuild itself.
        Observable<RosterComparator> orderCache = Observable.just(rosterCache);

        layoutOperator = new DistinctLayoutOperator();

        // A layout is rebuilt from the latest value of every source, so a new roster or flag
        // reruns the build with the last event reused, and one event can yield many layouts.
        Observable<CustomLayout> conditionChain = Observable.combineLatest(rosterSubject, layoutModeSubject, contentReceivingSubject, boardActiveSubject, eventSubject,
                orderCache, RosterManager::buildLayoutForEvent)
                .filter((RosterManager::hasLayout))
                .lift(layoutOperator)
                .debounce(200, TimeUnit.MILLISECONDS);

        // Combining with the mode again lets a mode change reorder the last debounced layout; the
        // single StableOrderReducer instance keeps its slot memory across calls.
        layoutStream = Observable.combineLatest(conditionChain, layoutModeSubject, new StableOrderReducer())
                .doOnError((Action1<Throwable>) RosterManager::logLayoutError);
    }

    private static CustomLayout buildLayoutForEvent(SdkRosterInfo sdkRoster, LayoutModeData layoutModeData,
                                                    Boolean isReceivingContent, Boolean boardActive, Message2 event, RosterComparator cachedRoster) {

        // arg1 selects the case below, and the kind of event object depends on it: a device-id
        // string for 1, 2 and 3, and a ViewLayout for 6.
        int forceLayout = event.getArg1();
        LOG.info(String.format("handleData() roster size %d, receiving content: %b, layoutMode %s, forceLayout %d", sdkRoster.size(), sdkRoster.recvingVideoContent,
                layoutModeData.layoutMode, forceLayout));

        // Forced single view is checked first: the matched participant, or 0 when none matches,
        // gets the first resolution of the mode's first list.
        if ((forceLayout == 1 || forceLayout == 2)) {
            return singleRosterLayout(findParticipantId(sdkRoster, event), layoutModeData);
        }

        // An active board overrides every case below. The copy holds the mode's lists followed by,
        // for each list, that list without its first and last entries, which is empty when the
        // list has fewer than three. For lists of sizes 1, 2 and 4, this gives six lists, the
        // appended ones of sizes 0, 0 and 2, and 6 is passed as the last constructor argument.
        if (boardActive) {
            ArrayList<List<Reso>> resolutions = new ArrayList<>(layoutModeData.resolutions);
            for (List<Reso> list : layoutModeData.resolutions) {
                final int size = list.size();
                List<Reso> subList = size > 1 ? list.subList(1, size - 1) : Collections.emptyList();
                resolutions.add(subList);
            }
            LayoutModeData modeData = new LayoutModeData(layoutModeData.layoutMode, resolutions, layoutModeData.switchActiveSpeaker, resolutions.size());
            return buildRosterLayout(sdkRoster, modeData, cachedRoster, 0);
        }

        // Video content reported by the roster wins over the separate receiving flag, which
        // switches to the BOARD mode data instead.
        if (sdkRoster.recvingVideoContent) {
            return buildRosterLayout(sdkRoster, layoutModeData, cachedRoster, 0);
        } else if (isReceivingContent) {
            return buildRosterLayout(sdkRoster, LayoutModeData.BOARD, cachedRoster, 0);
        } else if (forceLayout == 5) {
            // Case 5 shows only requested participants, capped at arg2, all at one resolution.
            // With arg2 of 4 and two requested entries, the layout has two 360P normal cells; a
            // single cell gets 720P high, and no requested entries give an empty NxM layout.
            int toJoinCount = event.getArg2();
            List<SdkRoster> selectedRoster = new ArrayList<>(toJoinCount); // it is max possible
            ArrayList<SdkRoster> roster = sdkRoster.rosterElements;
            for (SdkRoster roi : roster) {
                if (roi.isRequested) {
                    selectedRoster.add(roi);
                }
            }

            int cellCount = Math.min(toJoinCount, selectedRoster.size()); // adjust count

            if (cellCount > 0) {
                Reso requestedReso = resolutionForCount(cellCount);
                RosterInfo[] rosterInfos = createRosterInfos(selectedRoster, cellCount, requestedReso);
                return new CustomLayout("NxM", false, rosterInfos);
            } else {
                return new CustomLayout("NxM", false, new RosterInfo[0]);
            }
        } else if (forceLayout == 3) {
            // Case 3 shows the matched device alone at 1080P; an unmatched or empty id falls back
            // to the normal roster layout.
            int participantId = findParticipantId(sdkRoster, event);
            if (participantId != 0) {
                return fullHdSingleLayout(participantId);
            } else {
                LOG.error("handleData: main venue info is not enough");
                return buildRosterLayout(sdkRoster, layoutModeData, cachedRoster, 0);
            }
        } else if (forceLayout == 6) {
            ViewLayout viewLayout = (ViewLayout) event.getObj();
            if (viewLayout.isDataSet) {
                // The participant count comes from layoutId: 5 gives 4, while 0, 1 or 2 give 1.
                // The view's own mode data replaces the current one.
                int roiCount = viewLayout.layoutId > 1 ? viewLayout.layoutId - 1 : 1;
                LayoutModeData modeData = viewLayout.layoutDataSet.layoutMode;
                return buildRosterLayout(sdkRoster, modeData, cachedRoster, roiCount);
            } else if (viewLayout.layoutId > 0) {
                // multiview
                HashMap<String, SdkRoster> rosterMap = new HashMap<>();
                // Manual multiview maps each cell's device id to the roster entry with that id,
                // and the later entry wins if two share an id. Cells whose device is not in the
                // roster add no roster info but still add their id, so the device list keeps every
                // cell in order and can be longer than the info array.
                ArrayList<SdkRoster> rossterElements = sdkRoster.rosterElements;
                for (SdkRoster ri : rossterElements) {
                    rosterMap.put(ri.deviceId, ri);
                }
                List<RosterInfo> rosterInfoList = new ArrayList<>();
                List<String> deviceList = new ArrayList<>();
                for (ViewLayout.ViewCell cell : viewLayout.viewList) {
                    String di = cell.viewItem.di;
                    SdkRoster roster = rosterMap.get(di);
                    Reso reso = cell.reso;
                    if (roster != null) {
                        rosterInfoList.add(new RosterInfo(roster.participantId, reso));
                    }
                    deviceList.add(di);
                }
                return new CustomLayout("ManualMultiView", true, rosterInfoList.toArray(new RosterInfo[0]), deviceList);
            } else {
                // A view layout with no data set and no positive id yields null, which the filter
                // drops.
                return null;
            }
        } else if (forceLayout == 0 || forceLayout == 4) {
            return buildRosterLayout(sdkRoster, layoutModeData, cachedRoster, 0);
        }

        LOG.error("handleData: unknown condition: ");
        return null;
    }


    /**
     * The event object is matched against deviceId. The method returns 0 when there is no id or no
     * match.
     */
    private static int findParticipantId(SdkRosterInfo sdkRoster, Message2 event) {

        // The event object must be a String or null here, or the cast throws; the first roster
        // entry with an equal device id wins.
        String deviceId = (String) event.getObj();
        if (!TextUtils.isEmpty(deviceId)) {
            ArrayList<SdkRoster> rosterElements = sdkRoster.rosterElements;
            for (int i = 0, size = rosterElements.size(); i < size; i++) {
                SdkRoster entry = rosterElements.get(i);
                if (deviceId.equals(entry.deviceId)) {
                    return entry.participantId;
                }
            }
        }
        return 0;
    }

    private static CustomLayout singleRosterLayout(int roster, LayoutModeData layoutModeData) {
        // Requires the mode's first resolution list to be non-empty.
        RosterInfo rosterInfo = new RosterInfo(roster, layoutModeData.resolutions.get(0).get(0));
        RosterInfo[] layoutInfo = new RosterInfo[]{rosterInfo};
        return new CustomLayout("1+N", false, layoutInfo);
    }

    private static CustomLayout buildRosterLayout(SdkRosterInfo sdkRoster, LayoutModeData layoutModeData, RosterComparator cachedRoster, int lMode) {
        // The tree set orders entries with the shared comparator as they are added, and drops any
        // entry the comparator ranks equal to one already present.
        TreeSet<SdkRoster> roster = new TreeSet<>(cachedRoster);
        roster.clear();
        // The comparator is told the content sender and active speaker before the entries go in,
        // because a tree set fixes each entry's position at insertion.
        cachedRoster.pinParticipant(sdkRoster.contentSenderPid).setActiveSpeaker(sdkRoster.activeSpeakerPid);
        ArrayList<SdkRoster> rossterElements = sdkRoster.rosterElements;
        if (rossterElements != null && !rossterElements.isEmpty()) {
            roster.addAll(rossterElements);
        } else {
            LOG.debug("handleRosterChanged: roster is empty");
        }

        // An lMode of 0 means the mode's own count is used; any other value is the count itself.
        int maxReceiveCount = lMode == 0 ? layoutModeData.maxReceiveCount : lMode;
        LOG.info(String.format("getRoster() has roster %d, need %d", roster.size(), (maxReceiveCount)));

        List<SdkRoster> result = new ArrayList<>(maxReceiveCount);
        for (SdkRoster entry : roster) {
            if (maxReceiveCount > result.size()) {
                result.add(entry);
            }
        }
        // The empty check avoids asking for resolution list -1 when there is no participant.
        RosterInfo[] layoutInfo = result.size() > 0 ? createRosterInfosByResolution(result, layoutModeData.resolutions, result.size()) : new RosterInfo[0];

        return new CustomLayout(layoutModeData.layoutMode, layoutModeData.switchActiveSpeaker, layoutInfo);
    }

    private static Reso resolutionForCount(int cellCount) {
        Reso reso;
        if (cellCount == 1) {
            reso = Reso.RESO_720P_HIGH;
        } else {
            reso = Reso.RESO_360P_NORMAL;
        }
        return reso;
    }

    private static Boolean hasLayout(CustomLayout customLayout) {
        return customLayout != null;
    }

    private static void logLayoutError(Throwable throwable) {
        LOG.debug("custom layout error: ", throwable);
    }

    private static RosterInfo[] createRosterInfos(List<SdkRoster> result, int participantCount, Reso reso) {
        RosterInfo[] rosterInfos = new RosterInfo[participantCount];
        for (int i = 0; i < participantCount; i++) {
            SdkRoster entry = result.get(i);
            rosterInfos[i] = new RosterInfo(entry.participantId, reso);
        }
        return rosterInfos;
    }

    private static RosterInfo[] createRosterInfosByResolution(List<SdkRoster> result, List<List<Reso>> resolutionsList, int participantCount) {
        // The resolution list is chosen by participant count, so n participants use list n-1 and
        // the lists must number at least n. If the chosen list is shorter than n, the trailing
        // participants get no cell.
        List<Reso> resolutions = resolutionsList.get(participantCount - 1);
        int infoCount = Math.min(resolutions.size(), participantCount);
        RosterInfo[] rosterInfos = new RosterInfo[infoCount];
        for (int i = 0; i < infoCount; i++) {
            SdkRoster entry = result.get(i);
            Reso reso = resolutions.get(i);
            LOG.debug("createRosterInfoArray:" + reso);
            rosterInfos[i] = new RosterInfo(entry.participantId, reso);
        }
        return rosterInfos;
    }

    private static CustomLayout fullHdSingleLayout(int roster) {
        RosterInfo rosterInfo = new RosterInfo(roster, Reso.RESO_1080P);
        RosterInfo[] layoutInfo = new RosterInfo[]{rosterInfo};
        return new CustomLayout("1+N", false, layoutInfo);
    }

    public Observable<CustomLayout> getLayoutStream() {
        return layoutStream;
    }

    public void onEvent(Message2 event) {
        eventSubject.onNext(event);
    }

    public void onLayoutModeChanged(LayoutModeData layoutModeData) {
        // The comparator flag is set before the mode is emitted, so the rebuild it triggers
        // already orders with it.
        rosterCache.setSelfFirst(layoutModeData.switchActiveSpeaker);
        layoutModeSubject.onNext(layoutModeData);
    }

    public void onRosterChanged(SdkRosterInfo sdkRoster) {
        // The comparator index is refreshed before the roster is emitted, for the same reason.
        rosterCache.updateIndex(sdkRoster.rosterElements);
        rosterSubject.onNext(sdkRoster);
    }

    public void onContentReceivingChanged(Boolean receivingContent) {
        contentReceivingSubject.onNext(receivingContent);
    }

    public void reset() {
        // Clearing every distinct wrapper lets the next layout through even if it equals the last
        // one sent before the reset.
        rosterCache.resetIndex();
        layoutOperator.resetAll();
    }

    public void onBoardActiveChanged(Boolean aBoolean) {
        boardActiveSubject.onNext(aBoolean);
    }

    /**
     * For switch speaker, all participants views should keep stable order (slots).
     * Only active speaker is dynamic here.
     */
    private static class StableOrderReducer implements Func2<CustomLayout, LayoutModeData, CustomLayout> {
        /**
         * Maps slot index to participant id from the previous call; get on a missing slot returns
         * 0.
         */
        private SparseIntArray slotParticipants = new SparseIntArray(20);
        private boolean lastSwitchSpeaker;

        @Override
        public CustomLayout call(CustomLayout customLayout, LayoutModeData layoutModeData) {
            return reorderLayout(customLayout, layoutModeData);
        }

        public CustomLayout reorderLayout(CustomLayout customLayout, LayoutModeData layoutModeData) {
            boolean switchActiveSpeaker = layoutModeData.switchActiveSpeaker;
            RosterInfo[] infos = customLayout.layoutInfos;
            // When the switch-speaker setting changes, the slots are forgotten and the incoming
            // order is recorded unchanged.
            boolean isSameSwitchMode = lastSwitchSpeaker == switchActiveSpeaker;
            if (!isSameSwitchMode) {
                lastSwitchSpeaker = switchActiveSpeaker;
                slotParticipants.clear();
                if (infos == null || infos.length <= 0) {
                    return customLayout;
                }
            } else {
                // An empty layout also forgets the slots, so the next layout is taken as given.
                if (infos == null || infos.length <= 0) {
                    slotParticipants.clear();
                    return customLayout;
                }
                // Each slot first takes back its previous participant if that participant is still
                // present. With switch-speaker on, the entry that came in first is then swapped
                // back to slot 0. Example: slots A, B, C and incoming C, A, B give A, B, C after
                // the loop and C, B, A after the swap, so only the speaker and slot 0's occupant
                // trade places.
                RosterInfo active = infos[0];
                for (int i = 0; i < infos.length; i++) {
                    RosterInfo info = infos[i];
                    int pid = slotParticipants.get(i);
                    if (pid != info.participantId) {
                        int p = indexOfParticipant(infos, pid);
                        if (p != -1) {
                            swapInfos(infos, i, p);
                        }
                    }
                }
                if (switchActiveSpeaker) {
                    RosterInfo first = infos[0];
                    int pid = active.participantId;
                    if (first.participantId != pid) {
                        int index = indexOfParticipant(infos, pid);
                        // The index is never -1, since the loop only permutes the array that held
                        // active.
                        swapInfos(infos, 0, index);
                    }
                }
                slotParticipants.clear();
            }
            // The array is reordered in place, so the returned layout is the same object with its
            // infos rearranged.
            recordSlots(infos);
            return customLayout;
        }

        private int indexOfParticipant(RosterInfo[] rosterInfos, int pid) {
            for (int i = 0; i < rosterInfos.length; i++) {
                RosterInfo info = rosterInfos[i];
                if (info.participantId == pid) {
                    return i;
                }
            }
            return -1;
        }

        private void recordSlots(RosterInfo[] rosterInfos) {
            for (int i = 0; i < rosterInfos.length; i++) {
                RosterInfo info = rosterInfos[i];
                slotParticipants.append(i, info.participantId);
            }
        }

        static void swapInfos(RosterInfo[] rosterInfos, int index1, int index2) {
            RosterInfo prev = rosterInfos[index1];
            rosterInfos[index1] = rosterInfos[index2];
            rosterInfos[index2] = prev;
        }
    }
}
