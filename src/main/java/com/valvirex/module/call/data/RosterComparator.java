/*
 * Orders roster entries by running the comparators added in the constructor in sequence and
 * returning the first non-zero result; the flag rules put true ahead of false. Before sorting,
 * callers set the active speaker, the self-first flag and pins, and feed roster lists to
 * updateIndex. The pin list is a static field, so every instance shares it.
 */
package com.valvirex.module.call.data;

import android.util.SparseIntArray;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 成员列表排序规则
 *
 * 优先级从高到低：
 *
 * #1 当前发言者
 * #2 强制全屏
 * #3 本端
 * #4 远程摄像机
 * #5 手动固定
 * #6 顺序
 * #7 麦克风未静音优先
 * #8 有视频优先
 * #9 设备ID字母序
 */
public class RosterComparator implements Comparator<SdkRoster> {
    private static final Logger2 LOG = LoggerManager.getLogger("SdkRosterComparator");

    /**
     * isSelf and isActiveSpeaker compare these against participantId. Both start at 0, so a
     * participant with id 0 counts as the speaker until setActiveSpeaker is called.
     */
    private int selfParticipantId;
    private int speakerParticipantId;
    private boolean selfFirst;

    /**
     * Raw list of pinned participant ids stored as boxed Integer, with the most recent pin at the
     * end; being static, it is shared by all instances.
     */
    public static List LIST = new ArrayList<>();


    private final ArrayList<Comparator<SdkRoster>> comparators = new ArrayList<>();

    private final RosterIndexComparator rosterIndexComparator = new RosterIndexComparator();
    private final PinnedComparator pinnedComparator =new PinnedComparator();

    /**
     * The add order is the priority order, so moving a line changes which rule decides ties. Each
     * later comparator runs only when all earlier ones return 0.
     */
    public RosterComparator() {
        BooleanComparator booleanComparator = new BooleanComparator();
        comparators.add((Comparator<SdkRoster>) new ActiveSpeakerComparator(booleanComparator));
        comparators.add((Comparator<SdkRoster>) new ForceFullScreenComparator(booleanComparator));
        comparators.add((Comparator<SdkRoster>) new SelfComparator(booleanComparator));
        comparators.add((Comparator<SdkRoster>) new IpcComparator(booleanComparator));
        comparators.add(pinnedComparator);
        comparators.add(rosterIndexComparator);
        comparators.add((Comparator<SdkRoster>) new AudioUnmutedComparator(booleanComparator));
        comparators.add((Comparator<SdkRoster>) new VideoActiveComparator(booleanComparator));
        // Final tie-break by device id in String natural order; a null deviceId makes compareTo
        // throw NullPointerException.
        comparators.add(RosterComparator::compareDeviceId);
    }

    public int compareRosters(SdkRoster r1, SdkRoster r2) {
        for (Comparator<SdkRoster> comparator : comparators) {
            int result = comparator.compare(r1, r2);
            if (result != 0) {
                return result;
            }
        }
        // Reached only when every rule ties, which with the device-id step means equal device ids.
        return 0;
    }

    @Override
    public int compare(SdkRoster r1, SdkRoster r2) {
        return compareRosters(r1, r2);
    }

    /**
     * 本端优先placement
     */
    private boolean isSelf(SdkRoster roster) {
        // With selfFirst false no roster counts as self, so the self rule always ties.
        return selfFirst && roster.participantId == selfParticipantId;
    }

    public RosterComparator pinParticipant(int participantId) {
        selfParticipantId = participantId;
        // indexOf returns an int, so remove takes the index overload; passing participantId
        // straight to remove would treat the id as a position.
        if(LIST.contains(participantId)){
            LIST.remove(LIST.indexOf(participantId));
        }
        // Re-pinning moves the id to the end, giving it the highest pin priority.
        LIST.add(participantId);
        return this;
    }

    /**
     * reset roster indexes
     */
    public void resetIndex() {
        // Drops all seen counts, after which every participant has count 0 and the index rule
        // ties.
        rosterIndexComparator.clear();
    }

    public void updateIndex(ArrayList<SdkRoster> rosterList) {
        rosterIndexComparator.rebuild(rosterList);
    }
    public void setSelfFirst(boolean selfFirst) {
        this.selfFirst = selfFirst;
    }

    public RosterComparator setActiveSpeaker(int participantId) {
        speakerParticipantId = participantId;
        return this;
    }

    private boolean isActiveSpeaker(SdkRoster roster) {
        return roster.participantId == speakerParticipantId;
    }

    private static int compareDeviceId(SdkRoster r1, SdkRoster r2) {
        return r1.deviceId.compareTo(r2.deviceId);
    }

    static class BooleanComparator implements Comparator<Boolean> {

        public int compareFlags(Boolean a, Boolean b) {
            // Compares references; autoboxed Boolean values are the cached TRUE and FALSE
            // instances, so equal flags return 0.
            if (a == b) {
                return 0;
            }
            // Puts true before false: (true, false) gives -1 and (false, true) gives 1. A null
            // paired with a non-null value throws NullPointerException on unboxing.
            if (a) {
                return -1;
            }
            if (b) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compare(Boolean a, Boolean b) {
            return compareFlags(a, b);
        }
    }

    static abstract class BooleanOrderComparator implements Comparator<SdkRoster> {
        private final BooleanComparator flagComparator;

        BooleanOrderComparator(BooleanComparator flagComparator) {
            this.flagComparator = flagComparator;
        }

        public int compareFlags(Boolean a, Boolean b) {
            return flagComparator.compareFlags(a, b);
        }
    }

    static class ForceFullScreenComparator extends BooleanOrderComparator {

        ForceFullScreenComparator(BooleanComparator flagComparator) {
            super(flagComparator);
        }

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            return compareFlags(r1.isForceFullScreen, r2.isForceFullScreen);
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }

    /**
     * Declared as an inner class, not static, because isSelf reads the enclosing instance's self
     * settings.
     */
    class SelfComparator extends BooleanOrderComparator {

        SelfComparator(BooleanComparator flagComparator) {
            super(flagComparator);
        }

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            return compareFlags(isSelf(r1), isSelf(r2));
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }





    class ActiveSpeakerComparator extends BooleanOrderComparator {

        ActiveSpeakerComparator(BooleanComparator flagComparator) {
            super(flagComparator);
        }

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            return compareFlags(isActiveSpeaker(r1), isActiveSpeaker(r2));
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }

    static class IpcComparator extends BooleanOrderComparator {
        IpcComparator(BooleanComparator flagComparator) {
            super(flagComparator);
        }

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            // Rosters whose deviceType is SHTL sort ahead of all others.
            return compareFlags(r1.isIpc(), r2.isIpc());
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }



    static class PinnedComparator implements Comparator<SdkRoster> {
        public int compareRosters(SdkRoster r1, SdkRoster r2) {

            // When both are pinned, the one pinned later sorts first: with LIST [5, 9], 9 comes
            // before 5.
            if(LIST.contains(r1.participantId) && LIST.contains(r2.participantId)){
                return LIST.indexOf(r1.participantId) > LIST.indexOf(r2.participantId) ? -1 : 1;
            }

            // A pinned roster sorts ahead of an unpinned one; two unpinned rosters tie.
            if (LIST.contains(r1.participantId)) {
                return -1;
            } else if (LIST.contains(r2.participantId)) {
                return 1;
            }

            return 0;
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }

    static class AudioUnmutedComparator extends BooleanOrderComparator {

        AudioUnmutedComparator(BooleanComparator flagComparator) {
            super(flagComparator);
        }

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            return compareFlags(!r1.isAudioMute, !r2.isAudioMute);
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }

    static class VideoActiveComparator extends BooleanOrderComparator {

        VideoActiveComparator(BooleanComparator flagComparator) {
            super(flagComparator);
        }

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            // A roster counts as having video when it is neither video-muted nor audio-only, and
            // such rosters come first. The non-short-circuit | gives the same result as || here.
            return compareFlags(!(r1.isVideoMute | r1.isAudioOnly), !(r2.isVideoMute | r2.isAudioOnly));
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }
    }

    static class RosterIndexComparator implements Comparator<SdkRoster> {
        /**
         * Maps each participant id to the number of times rebuild has seen it since the last
         * clear; SparseIntArray.get returns 0 for ids never seen.
         */
        private SparseIntArray indexes = new SparseIntArray(20);

        public int compareRosters(SdkRoster r1, SdkRoster r2) {
            // Lower counts sort first, so ids never seen (count 0) sort ahead of every counted
            // one.
            return Integer.compare(indexes.get(r1.participantId), indexes.get(r2.participantId));
        }

        @Override
        public int compare(SdkRoster r1, SdkRoster r2) {
            return compareRosters(r1, r2);
        }

        private static Integer participantKey(SdkRoster roster) {
            return roster.participantId;
        }

        public void clear() {
            indexes.clear();
        }

        /**
         * Adds 1 for each occurrence instead of storing list positions. Rebuilding with [a, b] and
         * then [b, c] leaves a=1, b=2, c=1, so a and c tie ahead of b.
         */
        public void rebuild(ArrayList<SdkRoster> rosterList) {
            rx.Observable.from(rosterList)
                    .map(RosterIndexComparator::participantKey)
                    .forEach(this::incrementIndex);
        }

        private void incrementIndex(Integer participantId) {
            indexes.put(participantId, nextIndex(indexes.get(participantId)));
        }

        private int nextIndex(Integer currentIndex) {
            // Stops at Integer.MAX_VALUE, so repeated rebuilds cannot overflow into a negative
            // count.
            if (currentIndex < Integer.MAX_VALUE) {
                currentIndex = currentIndex + 1;
            }
            return currentIndex;
        }
    }
}
