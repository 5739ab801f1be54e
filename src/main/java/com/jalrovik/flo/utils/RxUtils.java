/*
 * Holds a helper that ends an rx subscription only when one is present and still active, so
 * callers can call it repeatedly.
 */
package com.jalrovik.flo.utils;

public class RxUtils {

    /**
     * Unsubscribe from a Subscription if it is not null and still subscribed.
     */
    public static void unsubscribe(rx.Subscription disposable) {
        if (disposable != null && !disposable.isUnsubscribed()) {
            disposable.unsubscribe();
        }
    }
}
