/*
 * Routes Message2 objects from posters to subscribers through one serialized publish subject, and
 * keeps the latest sticky message for each what value. post and postSticky push into the subject.
 * observe and observeMatching build streams that first replay stored sticky messages and then
 * filter the live stream by what. The nested builder collects a sorted set of ids whose messages
 * are logged in short form, and it picks a default scheduler and a no-op logger before calling the
 * private constructor.
 */
package com.valvirex.message;

import rx.functions.Action1;
import rx.Observable;
import rx.Observer;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.Scheduler;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {
    /**
     * Live stream that subscribers filter: the subject behind a backpressure buffer, so a slow
     * subscriber such as one behind observeOn queues messages instead of failing with a
     * missing-backpressure error.
     */
    private final Observable<Message2> observable;
    /**
     * Typed as Observer so posting only needs onNext. The SerializedSubject makes onNext calls
     * from several threads reach subscribers one at a time, and the PublishSubject hands each
     * message only to subscribers present when it is posted.
     */
    private final Observer<Message2> subject;
    private final boolean logEvents;
    private final Action1<String> logger;
    private final Scheduler scheduler;
    private final boolean checkOrder;
    /**
     * Sorted ascending, because describe looks ids up in it with binarySearch.
     */
    private final int[] eventInterests;

    /**
     * Latest sticky message per what value; a later postSticky with the same what replaces the
     * earlier one.
     */
    private final Map<Integer, Message2> stickyEvents;

    private EventBus(Scheduler scheduler, boolean checkOrder, boolean logEvents, Action1<String> logger, int[] eventInterests) {
        this.scheduler = scheduler;
        this.logEvents = logEvents;
        this.checkOrder = checkOrder;
        this.eventInterests = eventInterests;

        subject = new SerializedSubject<>(rx.subjects.PublishSubject.create());
        // The cast is needed because the field's Observer type has no onBackpressureBuffer.
        observable = ((Subject) subject).onBackpressureBuffer();
        stickyEvents = new ConcurrentHashMap<>();
        this.logger = logger;
    }

    private Action1<Message2> wrapAction(final Action1<Message2> action) {
        // The returned action only logs; subscribeWith subscribes the real action separately.
        return msg -> logDispatchTo(action, msg);
    }

    private Subscription subscribeWith(Action1<Message2> action, Observable<Message2> observable) {
        if (logEvents) {
            // doOnNext runs before the subscriber, so each dispatch line is logged ahead of the
            // call to action.
            return observable.doOnNext(wrapAction(action)).subscribe(action);
        } else {
            return observable.subscribe(action);
        }
    }

    private static Boolean matchesWhat(Integer what, Message2 msg) {
        // what is unboxed here, so ids compare by value rather than by Integer identity.
        return what == msg.getWhat();
    }

    private static Boolean matchesAny(Integer[] interests, Message2 msg) {
        // binarySearch needs interests sorted ascending. For {1, 5, 9}, what 5 gives index 1 and
        // matches, while 6 gives -3 and does not; unsorted input can miss matches.
        return Arrays.binarySearch(interests, msg.getWhat()) >= 0;
    }

    private void logDispatchTo(Action1 action, Message2 msg) {
        logger.call(String.format("dispatch event %s to %s", describe(msg), action));
    }

    private void checkInterestOrder(Integer[] interests) {
        // Sorting a copy leaves the caller's array untouched. {3, 1} sorts to {1, 3}, differs from
        // the input and throws, while duplicates such as {2, 2} pass.
        Integer[] clone = Arrays.copyOf(interests, interests.length);
        Arrays.sort(clone);
        if (!Arrays.equals(clone, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

    // Messages registered as interests are logged in short form, others in full.
    private String describe(Message2 msg) {
        // With no builder interests the array is empty and every message is logged in full; with
        // interests {10, 20}, a message with what 20 gets the short form.
        boolean interested = Arrays.binarySearch(eventInterests, msg.getWhat()) >= 0;
        return interested ? msg.toShortString() : msg.toString();
    }

    private void logDispatch(Message2 msg) {
        logger.call(String.format("dispatch event %s", describe(msg)));
    }

    private static Boolean isNotNull(Message2 msg) {
        return msg != null;
    }

    private static Boolean isPresent(Message2 msg) {
        return msg != null;
    }

    // Emits the sticky message for this id first, if any, then the live ones.
    public Observable<Message2> observe(final Integer what) {
        Observable<Message2> result;
        // The sticky lookup runs when the stream is subscribed, not when observe is called, and
        // the filter drops the null from a missing entry. concatWith subscribes to the live stream
        // only after the one-item part completes, so messages posted before that point are not
        // seen. No observeOn is applied, so live messages arrive on the posting thread.
        result = Observable.just(what)
                .map(stickyEvents::get)
                .filter(msg -> {
                    return isNotNull(msg);
                })
                .concatWith(observable.filter(msg -> {
                    return matchesWhat(what, msg);
                }));
        if (logEvents) {
            return result.doOnNext((Action1<Message2>) msg -> logDispatch(msg));
        } else {
            return result;
        }
    }

    /**
     * checkOrder validates only these interests, since builder interests are already sorted. A
     * null block falls back to the builder's scheduler.
     */
    public Subscription observeMatching(Integer[] interests, Action1<Message2> action, Scheduler block) {
        if (checkOrder) {
            checkInterestOrder(interests);
        }
        Scheduler scheduler = block != null ? block : this.scheduler;
        // Replays stored sticky messages in interest order and skips ids with none. This
        // Subscription is not kept, so the returned one covers only the live part. Each observeOn
        // chain takes its own worker from the scheduler, so replayed and live messages can run on
        // different threads.
        subscribeWith(action,
                Observable.from(interests)
                        .observeOn(scheduler)
                        .map(stickyEvents::get)
                        .filter(msg -> {
                            return isPresent(msg);
                        }));
        return subscribeWith(action,
                observable
                        .observeOn(scheduler)
                        .filter(msg -> {
                            return matchesAny(interests, msg);
                        })
        );
    }

    public void post(Message2 msg) {
        // logPost calls the logger whether or not logEvents is set; logEvents only adds the
        // dispatch lines.
        logPost("post", msg);
        subject.onNext(msg);
    }

    /**
     * send, publish and sendMessage all forward to post unchanged.
     */
    public void send(Message2 msg) {
        post(msg);
    }

    public void publish(Message2 msg) {
        post(msg);
    }

    public void sendMessage(Message2 msg) {
        post(msg);
    }

    void logPost(String prefix, Message2 msg) {
        String desc = describe(msg);
        logger.call(String.format("%s: %s", prefix, desc));
    }

    public void postSticky(Message2 msg) {
        logPost("postSticky", msg);
        // Replaces any stored message with the same what, then also emits it live to current
        // subscribers.
        stickyEvents.put(msg.getWhat(), msg);
        subject.onNext(msg);
    }

    public void removeSticky(Integer what) {
        logger.call("removeSticky: " + what);
        // Clears only the stored copy; messages already delivered are unaffected.
        stickyEvents.remove(what);
    }

    public static class EventBusBuilder {
        /**
         * TreeSet keeps ids sorted and drops duplicates, so adding 7, 3, 7 yields [3, 7], which
         * build copies into the array that describe searches.
         */
        private Set<Integer> interests = new TreeSet<>();

        private Scheduler scheduler;
        private boolean checkOrder;
        private boolean logEvents;
        private Action1<String> logger;

        /**
         * Default logger that discards every line; build uses it when no logger or a null logger
         * was set.
         */
        private static void printLog(String log) {
        }

        public EventBusBuilder addInterest(final int what) {
            interests.add(what);
            return this;
        }

        public EventBusBuilder setLogger(Action1<String> logger) {
            this.logger = logger;
            return this;
        }

        public EventBusBuilder setScheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public EventBusBuilder setCheckOrder(boolean checkOrder) {
            this.checkOrder = checkOrder;
            return this;
        }

        public EventBusBuilder setLogEvents(boolean logEvents) {
            this.logEvents = logEvents;
            return this;
        }

        /**
         * When no scheduler is set, Schedulers.newThread() is used.
         */
        public EventBus build() {
            Scheduler scheduler = this.scheduler == null
                    ? rx.schedulers.Schedulers.newThread() : this.scheduler;

            // Copies the set in ascending order, then unboxes each id into the int array.
            List<Integer> list = new ArrayList<>(interests);

            int[] eventInterests = new int[list.size()];
            for (int i = 0; i < eventInterests.length; i++) {
                eventInterests[i] = list.get(i);
            }
            Action1<String> logger = this.logger != null ? this.logger : EventBusBuilder::printLog;
            return new EventBus(scheduler, checkOrder, logEvents, logger, eventInterests);
        }
    }
}
