/*
 * Drives a rotating layout by combining the latest loop config with the latest roster into a
 * LoopState. Null and unchanged states are dropped, and each accepted config is republished on the
 * state stream. While a state is looping, a timer emits IntPair(start position, config count) and
 * advances the start by the cell count, wrapping to 0 at the participant count. An enabled state
 * that is not looping emits position 0 once, and a disabled one stops the timer.
 */
package com.valvirex.module.call.layout;

import com.valvirex.module.call.data.IntPair;
import com.valvirex.module.call.data.LoopConfig;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.concurrent.TimeUnit;

public class LoopManager {

    private static final Logger2 LOG = LoggerManager.getLogger("LoopManager");

    private final rx.subjects.PublishSubject<SdkRosterInfo> rosterSubject;
    private final rx.subjects.PublishSubject<LoopConfig> loopSubject;
    /**
     * LayoutManager subscribes to this to enter or leave the looping forced layout.
     */
    private final rx.subjects.PublishSubject<LoopConfig> stateSubject;
    private final rx.subjects.PublishSubject<IntPair> layoutSubject;

    private rx.Subscription loopSubscription;
    private int loopPosition = 0;

    /**
     * Updated directly on each roster change, so wrapping in onLoopTick uses the latest count
     * rather than the one captured in the ticking state.
     */
    private int participantCount;

    private LayoutConstants layoutProvider;

    private LoopConfig currentLoop;

    public LoopManager(LayoutConstants layoutProvider) {
        this.layoutProvider = layoutProvider;
        this.rosterSubject = rx.subjects.PublishSubject.create();
        this.loopSubject = rx.subjects.PublishSubject.create();
        this.stateSubject = rx.subjects.PublishSubject.create();
        this.layoutSubject = rx.subjects.PublishSubject.create();

        // combineLatest emits only after both subjects have emitted once. The ChangeFilter
        // instance keeps the previous state, so it serves this one pipeline.
        rx.Observable.combineLatest(loopSubject, rosterSubject, this::createLoop)
                .filter(LoopManager::isNotNull)
                .filter((rx.functions.Func1<LoopState, Boolean>) new ChangeFilter())
                .subscribe(this::onLoopState);
    }

    private void onLoopTick(LoopState state, Long aLong) {
        if (state.isLooping()) {
            layoutSubject.onNext(new IntPair(loopPosition, state.loopMode.count));
            // With cellCount 4 and 10 participants, ticks emit start positions 0, 4 and 8; then 12
            // reaches 10 and wraps to 0.
            loopPosition += state.cellCount;

            if (loopPosition >= participantCount) {
                loopPosition = 0;
            }
        } else {
            startLoop(state);
        }
    }

    private void startLoop(LoopState state) {
        stopLoop();

        if (state.isLooping()) {
            // Zero initial delay emits the first position at once, then every interval seconds;
            // stopLoop ran first, so at most one timer is live.
            loopSubscription = rx.Observable.interval(0L, state.loopMode.interval, TimeUnit.SECONDS)
                    .subscribe((aLong) -> onLoopTick(state, aLong));
        } else {
            loopPosition = 0;
            layoutSubject.onNext(new IntPair(loopPosition, state.loopMode.count));
        }
    }

    private static Boolean isNotNull(LoopState loopState) {
        return loopState != null;
    }

    private void stopLoop() {
        if (loopSubscription != null && !loopSubscription.isUnsubscribed()) {
            loopSubscription.unsubscribe();
        }

        loopPosition = 0;
    }

    /**
     * A null roster yields null, which the pipeline filters out; any content sender yields IDLE,
     * whose zero counts mean not looping.
     */
    LoopState createLoop(LoopConfig loopMode, SdkRosterInfo roster) {
        if (roster == null) {
            return null;
        }

        if (roster.contentSenderPid > 0) {
            LOG.debug("handleLoop: stop trigger by content");
            return LoopState.IDLE;
        }

        final int cellCount = loopMode.count;
        final int participants = roster.participantsNum;
        return new LoopState(loopMode, cellCount, participants);
    }

    public rx.Observable<LoopConfig> getStateObservable() {
        return stateSubject;
    }

    void onLoopState(LoopState loopState) {
        // The config is published before startLoop runs, so state subscribers such as
        // LayoutManager react to it before this state's positions start.
        stateSubject.onNext(loopState.loopMode);

        if (loopState.loopMode.isEnabled()) {
            startLoop(loopState);
        } else {
            stopLoop();
        }
    }

    public void onRosterChanged(SdkRosterInfo rosterInfo) {
        this.participantCount = rosterInfo == null ? 0 : rosterInfo.participantsNum;
        rosterSubject.onNext(rosterInfo);
    }

    void onLoopChanged(LoopConfig loopConfig) {
        loopSubject.onNext(loopConfig);
    }

    /**
     * A config matching the current one is ignored; otherwise the new config carries the cell
     * count the layout provider reports for the mode.
     */
    public void onLoopModeChanged(String mode, int count) {
        if (currentLoop != null && currentLoop.matches(mode, count)) {
            LOG.debug("onLoopModeChange: ignore the same loop mode");
        } else {
            final int position = layoutProvider.getLoopCellCount(mode);
            onLoopChanged(currentLoop = new LoopConfig(mode, count, position));
        }

    }

    // getters

    public rx.Observable<IntPair> getLayoutObservable() {
        return this.layoutSubject;
    }

    // passes a state only when it differs from the previous one
    private static class ChangeFilter implements rx.functions.Func1 {
        private LoopState last;

        @Override
        public Object call(Object option) {
            return isChanged((LoopState)option);
        }

        /**
         * Participant changes pass only when they flip isLooping. With 4 cells, going from 6 to 8
         * participants is dropped, but from 6 to 3 passes; last is updated on every call.
         */
        public Boolean isChanged(LoopState option) {
            final boolean isChanged = last == null || !last.loopMode.equals(option.loopMode) ||
                    last.cellCount != option.cellCount || last.isLooping() != option.isLooping();
            last = option;
            return isChanged;
        }
    }

    static class LoopState {
        public static final LoopState IDLE = new LoopState(LoopConfig.EMPTY, 0, 0);
        public final LoopConfig loopMode;
        public final int cellCount;
        public final int participantCount;

        LoopState(LoopConfig config, int count, int participant) {
            loopMode = config;
            cellCount = count;
            participantCount = participant;
        }

        /**
         * Needs more participants than cells: 4 cells with 4 participants is not looping, with 5
         * it is.
         */
        public boolean isLooping() {
            return cellCount > 0 && participantCount > cellCount;
        }
    }
}
