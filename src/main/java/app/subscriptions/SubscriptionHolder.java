package app.subscriptions;

import rx.Subscription;
import rx.internal.subscriptions.SequentialSubscription;

/**
 * Subscription that hands added {@link Subscription} instances to a {@link SequentialSubscription}
 * through {@code update}.
 * <p/>
 * Calling {@link #unsubscribe()} unsubscribes the held state.
 *
 * @see Subscription
 */
public final class SubscriptionHolder implements Subscription {
    /**
     * All state lives in the SequentialSubscription; this class only adds a null check.
     */
    final SequentialSubscription subscriptions = new SequentialSubscription();

    /**
     * Add a {@link Subscription} to this holder.
     *
     * @param subscription {@link Subscription} to add
     * @throws IllegalArgumentException if the subscription is null
     */

    public void add(Subscription subscription) {
        if (subscription == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        // Hands over through update, which unsubscribes the earlier one; CompositeSubscription keeps
        // them all.
        subscriptions.update(subscription);
    }

    /**
     * Unsubscribes the held state of this {@link SubscriptionHolder}.
     */
    @Override
    public void unsubscribe() {
        // Forwards to the SequentialSubscription.
        subscriptions.unsubscribe();
    }

    /**
     * Indicates whether this {@code SubscriptionHolder} has been unsubscribed.
     *
     * @return {@code true} if this {@code SubscriptionHolder} has been unsubscribed
     */
    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
