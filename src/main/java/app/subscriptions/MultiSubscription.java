package app.subscriptions;

import rx.Subscription;
import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscription that can hold multiple other Subscription instances and allows atomically
 * adding/removing to/from it.
 * <p>
 * Due to release a Subscription, {@link #unsubscribe()} has to be invoked.
 * <p>
 * If this {@code Subscription} is unsubscribed, adding more {@code Subscription}s to it
 * will call their {@code unsubscribe()} right away.
 * <p>
 * The implementation synchronizes on this instance to ensure thread-safety.
 */
public final class MultiSubscription implements Subscription {
    /**
     * Created lazily on the first add and nulled on unsubscribe; guarded by this instance's
     * monitor.
     */
    private Set<Subscription> subscriptions;
    /**
     * Volatile so the fast-path checks outside the lock see a completed unsubscribe.
     */
    private volatile boolean unsubscribed;

    /**
     * Call the unsubscribe() of all Subscriptions in the collection and pass the collected errors on.
     *
     * @param subscriptions the collection of Subscriptions
     */
    private static void unsubscribeAll(Collection<Subscription> subscriptions) {
        // Null when nothing was ever added.
        if (subscriptions == null) {
            return;
        }
        // Every member is unsubscribed even if earlier ones throw; the failures are gathered and
        // handed to Exceptions.throwIfAny after the loop.
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

    /**
     * Adds a Subscription to this MultiSubscription; if the MultiSubscription is
     * unsubscribed, the Subscription will be unsubscribed immediately.
     * <p>If the Subscription is already contained in this MultiSubscription,
     * there will be no change in the state (no unsubscription either).
     * @param subscriptin the Subscription instance, not null
     */
    public void add(Subscription subscriptin) {
        // A member that is already unsubscribed is ignored and never stored.
        if (subscriptin.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                // Rechecked under the lock because unsubscribe() may have run since the unlocked
                // read.
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<Subscription>(4);
                    }
                    subscriptions.add(subscriptin);
                    return;
                }
            }
        }
        // Reached only when this instance is unsubscribed; the newcomer is released at once
        // instead of being kept.
        subscriptin.unsubscribe();
    }

    /**
     * Unsubscribes from all Subscriptions atomically and only once.
     */
    @Override
    public void unsubscribe() {
        if (!unsubscribed) {
            Collection<Subscription> s;
            synchronized (this) {
                if (unsubscribed) {
                    return;
                }
                // The flag is set and the set detached under the lock, so later adds go straight
                // to the immediate-unsubscribe path.
                unsubscribed = true;
                s = this.subscriptions;
                this.subscriptions = null;
            }
            // Members are unsubscribed outside the lock so their callbacks cannot deadlock on this
            // instance.
            unsubscribeAll(s);
        }
    }

    /**
     * Removes (and unsubscribes) the specified Subscription from this {@code MultiSubscription} instance.
     *
     * @param subscription the subscription to remove, null is ignored
     */
    public void remove(Subscription subscription) {
        if (!unsubscribed) {
            boolean unsubscribe = false;
            synchronized (this) {
                if (unsubscribed || subscriptions == null) {
                    return;
                }
                // Only a member actually held is unsubscribed; absent or null arguments leave
                // everything untouched.
                unsubscribe = subscriptions.remove(subscription);
            }
            if (unsubscribe) {
                // Done outside the lock, like unsubscribeAll.
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Indicates whether this {@code MultiSubscription} has been unsubscribed.
     *
     * @return {@code true} if this {@code MultiSubscription} has been unsubscribed
     */
    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

}
