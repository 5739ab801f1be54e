package com.jalrovik.flo.utils;

public class RxUtils {

    /**
     * Unsubscribe from a Subscription if it is not null and still subscribed.
     */
    public static void unsubscribeQuietly(f.m disposable) {
        if (disposable != null && !disposable.b_()) {
            disposable.a_();
        }
    }
}
