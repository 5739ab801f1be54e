/*
 * A mutable holder for a pushed notification batch. @Keep stops the shrinker from removing or
 * renaming the class, which mapping by field name needs.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A batch of server notifications as pushed to the device; events stays null when the JSON has
 * none.
 */
@Keep
public class NotificationResult {
    private List<Notification> events;

    public List<Notification> getEvents() {
        return events;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getEvents.
     */
    public void setEvents(List<Notification> events) {
        this.events = events;
    }
}
