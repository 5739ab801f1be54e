/*
 * Drops a layout when it equals, by equals, the last layout forwarded to the same subscriber, and
 * lets that memory be cleared. Each subscription made through lift gets its own wrapping
 * subscriber that holds the last forwarded layout. The operator keeps every wrapper in a set so
 * resetAll can clear them together. After a reset, the next layout passes even if it matches the
 * previous one.
 */
package com.valvirex.module.call.control;

import com.valvirex.module.call.data.CustomLayout;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import java.util.HashSet;
import java.util.Set;

/**
 * Prevents duplication of successive layouts. Allows through the new layout only
 * if never emitted previously or different than the previous one.
 */
class DistinctLayoutOperator implements Observable.Operator<CustomLayout, CustomLayout> {

    /**
     * Filled by wrap, one entry per subscription, and read by resetAll.
     */
    private final Set<DistinctLayoutSubscriber> subscribers = new HashSet<>();

    public Subscriber<? super CustomLayout> wrap(Subscriber<? super CustomLayout> emitter) {
        DistinctLayoutSubscriber layoutSubscriber = new DistinctLayoutSubscriber(emitter);
        subscribers.add(layoutSubscriber);
        return layoutSubscriber;
    }

    public void resetAll() {
        // Observable.from over the set runs reset on each wrapper synchronously, within this call.
        Observable.from(subscribers).subscribe((Action1<DistinctLayoutSubscriber>) DistinctLayoutSubscriber::reset);
    }

    @Override
    public Subscriber<? super CustomLayout> call(Subscriber<? super CustomLayout> subscriber) {
        return wrap(subscriber);
    }

    private static class DistinctLayoutSubscriber extends Subscriber<CustomLayout> {

        private final Subscriber<? super CustomLayout> downstream;
        boolean hasLast;
        CustomLayout lastLayout;

        public DistinctLayoutSubscriber(Subscriber<? super CustomLayout> downstream) {
            // Passing the downstream to super shares its subscription list, so unsubscribing the
            // downstream also unsubscribes this wrapper.
            super(downstream);
            this.downstream = downstream;
        }

        @Override
        public void onCompleted() {
            downstream.onCompleted();
        }

        @Override
        public void onNext(CustomLayout customLayout) {
            // Only the most recent forwarded layout is compared: A, B, A lets all three through,
            // while A, A lets one through.
            if (hasLast && lastLayout != null && lastLayout.equals(customLayout)) {
                /*
                    Skip the same layout
                 */
            } else {
                emitLayout(customLayout);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        public void reset() {
            hasLast = false;
            lastLayout = null;
        }

        public void emitLayout(CustomLayout layout) {
            hasLast = true;
            lastLayout = layout;
            downstream.onNext(layout);
        }
    }
}
