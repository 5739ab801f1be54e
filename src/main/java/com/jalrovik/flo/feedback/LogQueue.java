/*
 * Supplies loggers that publish every event into one PublishSubject. Each event is forwarded to
 * the emitter set by attachSink, or queued until one is attached. attachSink then replays the
 * queued events, so lines logged before the sink exists are kept.
 */
package com.jalrovik.flo.feedback;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerProvider;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class LogQueue implements LoggerProvider {
    private AtomicReference<rx.Emitter<LogEvent>> currentSink;
    private final Logger2.LoggerFactory loggerFactory;
    private final LinkedBlockingQueue<LogEvent> pendingEvents;

    public LogQueue() {
        rx.subjects.PublishSubject subject = rx.subjects.PublishSubject.create();
        // Subscribing before any logger exists means no event reaches a subject with no
        // subscriber, because PublishSubject would drop it.
        subject.subscribe((rx.functions.Action1<LogEvent>) logEvent -> dispatch(logEvent));
        currentSink = new AtomicReference<>();
        pendingEvents = new LinkedBlockingQueue<>();
        loggerFactory = new CachedLoggerFactory(subject);
    }

    /**
     * Runs on whichever thread logged the event, because PublishSubject delivers onNext
     * synchronously.
     */
    private void dispatch(LogEvent logEvent) {
        rx.Emitter<LogEvent> subscriber = currentSink.get();
        if (subscriber != null) {
            subscriber.onNext(logEvent);
        } else {
            pendingEvents.add(logEvent);
        }
    }

    @Override
    public Logger2.LoggerFactory getFactory() {
        return loggerFactory;
    }

    public void attachSink(rx.Emitter<LogEvent> subscriber) {
        currentSink.set(subscriber);
        // Replays buffered events to the new emitter in the order they were queued.
        for (LogEvent logEvent : pendingEvents) {
            subscriber.onNext(logEvent);
        }
    }
}
