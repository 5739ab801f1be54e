/*
 * One record's content: module, device, description, details, a time string and a numeric
 * timestamp.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class SdkCdrContent {
    public final String module;
    /**
     * The only non-final field, so device can be replaced after construction.
     */
    public String device;
    public final String description;
    public final String details;
    public final String time;
    public final long timestamp;
    /**
     * device is the last argument even though it is declared second, so check the order when
     * calling.
     */
    public SdkCdrContent(String module, String description, String details, String time, long timestamp, String device) {
        this.module = module;
        this.description = description;
        this.details = details;
        this.time =time;
        this.timestamp = timestamp;
        this.device = device;
    }
}
