/*
 * Defines the read-only view of a received message and the parser that builds one from a frame's
 * type and text, its type parameter letting each service return its own message class.
 */
package com.jalrovik.push.api;

/**
 * A message received on the push channel: its category (the type byte of the frame) and its text.
 */
public interface PushMessage {

    int getCategory();

    String getMessage();

    /**
     * Turns the type byte and the UTF-8 body of an incoming frame into a message.
     */
    interface MessageParser<T extends PushMessage> {
        T parse(int category, String message);
    }
}
