package com.jalrovik.push.core;

/**
 * Listener slot of {@link com.jalrovik.push.core.impl.PushClient#setCallback}. The app hands it
 * null: messages and connection states reach PushModule through PushManager's streams instead.
 */
public interface PushCallback {
}
