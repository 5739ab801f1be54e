package app.subscriptions;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Utility class to return useful {@link Subscription} instances.
 */
public final class Subscriptions {
    /**
     * An unsubscribed {@link Subscription}. No operation will be performed.
     */
    private static final EmptySubscription EMPTY = new EmptySubscription();

    /**
     * Return a new {@link BooleanSubscription} without an action.
     *
     * @return a new {@link Subscription}
     */
    public static Subscription unsubscribed() {
        // Each call returns a fresh instance that is not yet unsubscribed and has no action,
        // despite the method name.
        return BooleanSubscription.createUnsubscribed();
    }

    /**
     * Creates a {@link Subscription} that calls the given action the first time it is unsubscribed.
     *
     * @param action action to run only once on unsubscribe()
     * @return {@link Subscription}
     */
    public static Subscription create(Action0 action) {
        // A null action is accepted and simply runs nothing on unsubscribe.
        return BooleanSubscription.create(action);
    }

    /**
     * Returns a {@link Subscription} that does nothing and is always unsubscribed.
     *
     * @return a {@link Subscription} that does nothing
     */
    public static Subscription empty() {
        // One shared instance; it has no state, so sharing it is harmless.
        return EMPTY;
    }

    /**
     * Unsubscribing does nothing, and it always reports itself unsubscribed.
     */
    static final class EmptySubscription implements Subscription {

        @Override
        public void unsubscribe() {

        }

        @Override
        public boolean isUnsubscribed() {
            return true;
        }
    }


}
