package app.subscriptions;

import rx.Subscription;
import rx.functions.Action0;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A subscription that holds a single boolean value and that can be set only once from false to true.
 * In addition, this Subscription implementation allows setting an action that can run on
 * the trigger thread.
 */
public final class BooleanSubscription implements Subscription {
    /** The unsubscribed indicator. */
    static final Action0 UNSUBSCRIBED = new Action0() {
        // Shared sentinel compared by identity; its body never runs because unsubscribe() skips
        // it.
        @Override public void call() { }
    };
    /** Holds the action to run only once. */
    final AtomicReference<Action0> subscriptionRef;


    /**
     * Creates a BooleanSubscription without any initial state.
     */
    public BooleanSubscription() {
        // A null action means a later unsubscribe() flips the state and runs nothing.
        subscriptionRef = new AtomicReference<>();
    }

    /**
     * Creates a BooleanSubscription with the given action to run only once.
     * @param action the action to run only once, may be null
     */
    private BooleanSubscription(Action0 action) {
        subscriptionRef = new AtomicReference<>(action);
    }

    /**
     * Creates a BooleanSubscription; after the first unsubscription, the given action
     * will be called.
     * @param action the action to run only once
     * @return the new {@code BooleanSubscription} instance
     */
    public static BooleanSubscription create(Action0 action) {
        return new BooleanSubscription(action);
    }

    /**
     * Creates a BooleanSubscription without an action.
     * @return the new {@code BooleanSubscription} instance
     */
    public static BooleanSubscription createUnsubscribed() {
        // The result is not yet unsubscribed: it only lacks an action, and isUnsubscribed() stays
        // false until unsubscribe() is called.
        return new BooleanSubscription();
    }

    @Override
    public void unsubscribe() {
        // The plain read avoids a write once the sentinel is in place; getAndSet decides which
        // caller gets the old action, so it runs at most once even under races.
        if (subscriptionRef.get() != UNSUBSCRIBED) {
            Action0 r = subscriptionRef.getAndSet(UNSUBSCRIBED);
            if (r != null && r != UNSUBSCRIBED) {
                r.call();
            }
        }
    }

    @Override
    public boolean isUnsubscribed() {
        // True only after unsubscribe() has swapped in the sentinel; a null action does not count.
        return subscriptionRef.get() == UNSUBSCRIBED;
    }
}
