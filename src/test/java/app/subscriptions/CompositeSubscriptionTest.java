/*
 * Adds two BooleanSubscriptions to one CompositeSubscription, checks that adding leaves them live,
 * then checks that a single unsubscribe on the composite ends both.
 */
package app.subscriptions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rx.Subscription;

/** Unsubscribing the composite, as the contacts screens do when they close, releases every subscription added to it. */
public class CompositeSubscriptionTest {

    @Test
    public void addedSubscriptionsStayLiveUntilUnsubscribeReleasesThemAll() {
        CompositeSubscription subscriptions = new CompositeSubscription();
        Subscription search = new BooleanSubscription();
        Subscription presence = new BooleanSubscription();
        subscriptions.add(search);
        subscriptions.add(presence);
        assertFalse("the earlier one stays live", search.isUnsubscribed());
        subscriptions.unsubscribe();
        // Both are checked in one assertion, so a failure does not tell which one stayed live.
        assertTrue(search.isUnsubscribed() && presence.isUnsubscribed());
    }
}
