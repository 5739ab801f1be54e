package com.jalrovik.flo.utils;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrefObserver<T, Config extends PrefListenerRegistry>
        implements SharedPreferences.OnSharedPreferenceChangeListener, f.c.b_2 {
    private static class UnsubscribeOnce implements f.m {
        private final AtomicBoolean unsubscribed = new AtomicBoolean();
        private final Runnable action;

        private UnsubscribeOnce(Runnable action) {
            this.action = action;
        }

        @Override
        public void a_() {
            if (unsubscribed.compareAndSet(false, true)) {
                action.run();
            }
        }

        @Override
        public boolean b_() {
            return unsubscribed.get();
        }
    }

    private final Config config;

    private final f.c.g_2<Config, String, T> getter;
    private final Set<String> keys;
    private f.d_2<T> subscriber;

    public PrefObserver(Config config, f.c.g_2<Config, String, T> getter, String key) {
        this(config, getter, Collections.singleton(key));
    }

    public PrefObserver(Config config, f.c.g_2<Config, String, T> getter, Set<String> keys) {
        this.config = config;
        this.getter = getter;
        this.keys = keys;
    }

    private void emitValue(String key) {
        T value = getter.call(config, key);
        subscriber.a(value);
    }

    public T readValue(Config config, String key) {
        return getter.call(config, key);
    }

    void unregister() {
        config.removeListener(this);
    }

    public void subscribe(f.d_2<T> subscriber) {
        this.subscriber = subscriber;
        config.addListener(this);
        subscriber.a(new UnsubscribeOnce(this::unregister));
        f.f_2.a(keys)
                .d(this::emitValue);
    }

    @Override
    public void call(Object subscriber) {
        subscribe((f.d_2) subscriber);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        if (keys.contains(key)) {
            subscriber.a(readValue(config, key));
        }
    }

}
