/*
 * Remembers the last list of URIs handed on and calls the subscriber only when a new list differs
 * from it element by element.
 */
package vulture.module.call.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * Passes the URIs to subscribe to on to the engine only when they differ from the last ones
 * passed, so repeated layouts do not resubscribe the same streams.
 */
public class LayoutSubscriber {

    /**
     * Starts empty, so a first update with an empty or null list calls nothing.
     */
    private List<String> subscribed = Collections.emptyList();

    /**
     * A null list counts as empty. The list is copied, so later changes to it are not seen.
     */
    public synchronized void update(List<String> uris, Action1<List<String>> subscriber) {
        List<String> next = uris == null ? Collections.<String>emptyList() : new ArrayList<>(uris);
        // List equality compares size, order and elements, so the same URIs in a different order
        // count as a change.
        if (!next.equals(subscribed)) {
            subscribed = next;
            subscriber.call(next);
        }
    }
}
