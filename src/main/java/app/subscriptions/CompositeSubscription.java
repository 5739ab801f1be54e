package app.subscriptions;

import rx.Subscription;

/**
 * Subscription that hands added {@link Subscription} instances to a {@link MultiSubscription},
 * which holds them all.
 * <p/>
 * Calling {@link #unsubscribe()} unsubscribes the held state.
 *
 * @see Subscription
 */
public final class CompositeSubscription implements Subscription {

    /**
     * All state lives in the MultiSubscription; this class only adds a null check.
     */
    final MultiSubscription subscriptions = new MultiSubscription();

    /**
     * Add a {@link Subscription} to this subscription.
     *
     * @param subscription {@link Subscription} to add
     * @throws IllegalArgumentException if the subscription is null
     */

    public void add(Subscription subscription) {
        if (subscription == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        // Kept beside the earlier ones, so unsubscribe releases them all.
        subscriptions.add(subscription);
    }

    /**
     * Unsubscribes the held state of this {@link CompositeSubscription}.
     */
    @Override
    public void unsubscribe() {
        // Forwards to the MultiSubscription.
        subscriptions.unsubscribe();
    }

    /**
     * Indicates whether this {@code CompositeSubscription} has been unsubscribed.
     *
     * @return {@code true} if this {@code CompositeSubscription} has been unsubscribed
     */
    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
