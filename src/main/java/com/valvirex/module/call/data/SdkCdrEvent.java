/*
 * Wraps an SdkCdrContent with a collection name and a numeric id, all fixed at construction.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class SdkCdrEvent {
    public final SdkCdrContent content;
    public final String collection;
    public final int id;

    public SdkCdrEvent(SdkCdrContent content, String collection, int id) {
        this.content = content;
        this.collection = collection;
        this.id = id;
    }
}
