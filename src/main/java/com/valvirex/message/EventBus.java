package com.valvirex.message;

import f.c.b_2;
import f.f_2;
import f.g_2;
import f.i.c_2;
import f.i.d_2;
import f.i_2;
import f.m;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message bus keyed by Message2.getWhat(), with sticky messages replayed to new subscribers before
 * live ones.
 */
public class EventBus {
    private final f_2<Message2> observable;
    private final g_2<Message2> subject;
    private final boolean logEvents;
    private final b_2<String> logger;
    private final i_2 scheduler;
    private final boolean checkOrder;
    private final int[] eventInterests;

    /**
     * Holds at most one sticky message per id; a later postSticky with the same id replaces the
     * earlier one.
     */
    private final Map<Integer, Message2> stickyEvents;

    private EventBus(i_2 scheduler, boolean checkOrder, boolean logEvents, b_2<String> logger, int[] eventInterests) {
        this.scheduler = scheduler;
        this.logEvents = logEvents;
        this.checkOrder = checkOrder;
        this.eventInterests = eventInterests;

        subject = new c_2<>(f.i.b_2.p());
        observable = ((d_2) subject).k();
        stickyEvents = new ConcurrentHashMap<>();
        this.logger = logger;
    }

    private b_2<Message2> wrapAction(final b_2<Message2> action) {
        return msg -> logDispatchTo(action, msg);
    }

    private m subscribeWith(b_2<Message2> action, f_2<Message2> observable) {
        if (logEvents) {
            return observable.b(wrapAction(action)).d(action);
        } else {
            return observable.d(action);
        }
    }

    private static Boolean matchesWhat(Integer what, Message2 msg) {
        return what == msg.getWhat();
    }

    private static Boolean matchesAny(Integer[] interests, Message2 msg) {
        // Binary search needs interests sorted ascending; with unsorted input matches are missed
        // silently unless checkOrder rejects the array first.
        return Arrays.binarySearch(interests, msg.getWhat()) >= 0;
    }

    private void logDispatchTo(b_2 action, Message2 msg) {
        logger.call(String.format("dispatch event %s to %s", describe(msg), action));
    }

    /**
     * Throws when the array differs from its sorted copy, for example {3, 1}.
     */
    private void checkInterestOrder(Integer[] interests) {
        Integer[] clone = Arrays.copyOf(interests, interests.length);
        Arrays.sort(clone);
        if (!Arrays.equals(clone, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

    // Messages registered as interests are logged in short form, others in full.
    private String describe(Message2 msg) {
        // eventInterests is sorted because the builder fills it from a TreeSet.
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
    public f_2<Message2> observe(final Integer what) {
        f_2<Message2> result;
        result = f_2.b(what)
                .e(stickyEvents::get)
                .b(msg -> {
                    return isNotNull(msg);
                })
                .c(observable.b(msg -> {
                    return matchesWhat(what, msg);
                }));
        if (logEvents) {
            return result.b((b_2<Message2>) msg -> logDispatch(msg));
        } else {
            return result;
        }
    }

    /**
     * Interests must be sorted ascending. A null block falls back to the bus scheduler.
     */
    public m observeMatching(Integer[] interests, b_2<Message2> action, i_2 block) {
        if (checkOrder) {
            checkInterestOrder(interests);
        }
        i_2 scheduler = block != null ? block : this.scheduler;
        // Replays the stored sticky message for each interest that has one; ids with no sticky
        // entry are dropped by the null filter.
        subscribeWith(action,
                f_2.a(interests)
                        .a(scheduler)
                        .e(stickyEvents::get)
                        .b(msg -> {
                            return isPresent(msg);
                        }));
        return subscribeWith(action,
                observable
                        .a(scheduler)
                        .b(msg -> {
                            return matchesAny(interests, msg);
                        })
        );
    }

    public void post(Message2 msg) {
        logPost("post", msg);
        subject.a(msg);
    }

    void logPost(String prefix, Message2 msg) {
        String desc = describe(msg);
        logger.call(String.format("%s: %s", prefix, desc));
    }

    /**
     * Stored before emitting, so a subscriber added while the message is being delivered still
     * receives it by replay.
     */
    public void postSticky(Message2 msg) {
        logPost("postSticky", msg);
        stickyEvents.put(msg.getWhat(), msg);
        subject.a(msg);
    }

    /**
     * Only stops future replay; subscribers that already received the message are not notified.
     */
    public void removeSticky(Integer what) {
        logger.call("removeSticky: " + what);
        stickyEvents.remove(what);
    }

    public static class EventBusBuilder {
        /**
         * A TreeSet keeps the ids unique and ascending, which the binary searches rely on.
         */
        private Set<Integer> interests = new TreeSet<>();

        private i_2 scheduler;
        private boolean checkOrder;
        private boolean logEvents;
        private b_2<String> logger;

        /**
         * Default logger that discards every line.
         */
        private static void printLog(String log) {
        }

        public EventBusBuilder addInterest(final int what) {
            interests.add(what);
            return this;
        }

        public EventBusBuilder setLogger(b_2<String> logger) {
            this.logger = logger;
            return this;
        }

        public EventBusBuilder setScheduler(i_2 scheduler) {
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
         * When no scheduler is set, f.h.a_2.c() is used.
         */
        public EventBus build() {
            i_2 scheduler = this.scheduler == null
                    ? f.h.a_2.c() : this.scheduler;

            List<Integer> list = new ArrayList<>(interests);

            int[] eventInterests = new int[list.size()];
            for (int i = 0; i < eventInterests.length; i++) {
                eventInterests[i] = list.get(i);
            }
            b_2<String> logger = this.logger != null ? this.logger : EventBusBuilder::printLog;
            return new EventBus(scheduler, checkOrder, logEvents, logger, eventInterests);
        }
    }
}
