/*
 * Turns preference keys into an rx stream: on subscription it registers itself as a change
 * listener, emits the current value of every key through the getter, and then emits a fresh value
 * whenever one of the keys changes. Unsubscribing removes the listener exactly once. Only the most
 * recent emitter is kept, so one instance serves one subscriber at a time.
 */
package com.jalrovik.flo.utils;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrefObserver<T, Config extends PrefListenerRegistry>
        implements SharedPreferences.OnSharedPreferenceChangeListener, rx.functions.Action1 {
    /**
     * compareAndSet makes repeated or concurrent unsubscribe calls run the action only once.
     */
    private static class UnsubscribeOnce implements rx.Subscription {
        private final AtomicBoolean unsubscribed = new AtomicBoolean();
        private final Runnable action;

        private UnsubscribeOnce(Runnable action) {
            this.action = action;
        }

        @Override
        public void unsubscribe() {
            if (unsubscribed.compareAndSet(false, true)) {
                action.run();
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed.get();
        }
    }

    private final Config config;

    private final rx.functions.Func2<Config, String, T> getter;
    private final Set<String> keys;
    private rx.Emitter<T> subscriber;

    public PrefObserver(Config config, rx.functions.Func2<Config, String, T> getter, String key) {
        this(config, getter, Collections.singleton(key));
    }

    public PrefObserver(Config config, rx.functions.Func2<Config, String, T> getter, Set<String> keys) {
        this.config = config;
        this.getter = getter;
        this.keys = keys;
    }

    private void emitValue(String key) {
        T value = getter.call(config, key);
        subscriber.onNext(value);
    }

    public T readValue(Config config, String key) {
        return getter.call(config, key);
    }

    void unregister() {
        config.removeListener(this);
    }

    public void subscribe(rx.Emitter<T> subscriber) {
        this.subscriber = subscriber;
        // Registered before the initial values go out, so a change made in between is delivered,
        // possibly next to the initial value, instead of being lost.
        config.addListener(this);
        subscriber.setSubscription(new UnsubscribeOnce(this::unregister));
        // Initial values go out in the key set's iteration order.
        rx.Observable.from(keys)
                .subscribe(this::emitValue);
    }

    @Override
    public void call(Object subscriber) {
        subscribe((rx.Emitter) subscriber);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // Keys outside the set are ignored.
        if (keys.contains(key)) {
            subscriber.onNext(readValue(config, key));
        }
    }

}
