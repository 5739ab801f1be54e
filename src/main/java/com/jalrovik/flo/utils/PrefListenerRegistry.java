/*
 * Lets a preferences holder add and drop change listeners, as PrefObserver needs when subscribing
 * and unsubscribing.
 */
package com.jalrovik.flo.utils;

import android.content.SharedPreferences;

public interface PrefListenerRegistry {
    void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
