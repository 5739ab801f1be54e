package app.subscriptions;

import reactive.Disposable;
import reactive.functions.Action;

/**
 * Utility class to return useful {@link Disposable} instances.
 */
public final class Subscriptions {
    /**
     * An unsubscribed {@link Disposable}. No operation will be performed.
     */
    private static final EmptySubscription EMPTY = new EmptySubscription();

    /**
     * Return a new {@link BooleanSubscription} without an action.
     *
     * @return a new {@link Disposable}
     */
    public static Disposable unsubscribed() {
        // Each call returns a fresh instance that is not yet unsubscribed and has no action,
        // despite the method name.
        return BooleanSubscription.createUnsubscribed();
    }

    /**
     * Creates a {@link Disposable} that calls the given action the first time it is unsubscribed.
     *
     * @param action action to run only once on unsubscribe()
     * @return {@link Disposable}
     */
    public static Disposable create(Action action) {
        // A null action is accepted and simply runs nothing on unsubscribe.
        return BooleanSubscription.create(action);
    }

    /**
     * Returns a {@link Disposable} that does nothing and is always unsubscribed.
     *
     * @return a {@link Disposable} that does nothing
     */
    public static Disposable empty() {
        // One shared instance; it has no state, so sharing it is harmless.
        return EMPTY;
    }

    /**
     * Unsubscribing does nothing, and it always reports itself unsubscribed.
     */
    static final class EmptySubscription implements Disposable {

        @Override
        public void unsubscribe() {

        }

        @Override
        public boolean isUnsubscribed() {
            return true;
        }
    }


}
