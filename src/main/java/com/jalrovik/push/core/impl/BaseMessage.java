/*
 * Stores the two values behind PushMessage's getters; the fields are protected and not final, so a
 * subclass can set them again and hand out the same instance for a new frame.
 */
package com.jalrovik.push.core.impl;

import com.jalrovik.push.api.PushMessage;

/**
 * Holds the category and text of a push message; subclasses may refill the fields to reuse an
 * instance.
 */
public abstract class BaseMessage implements PushMessage {
    protected int category;
    protected String message;

    protected BaseMessage(int category, String message) {
        this.category = category;
        this.message = message;
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
