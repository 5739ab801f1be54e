/*
 * Reply to activation and to camera license binding, returned by both DeviceApi.renew and
 * DeviceApi.chargeCameraLicense.
 */
package com.jalrovik.api.rest.sdk.data;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RenewResponse {
    public final boolean success;

    public final String expTime;

    public final long effectiveDays;

    public final String limitTime;

    public final String conferenceNumber;

    public final String count;

    /**
     * The server's firstBind key is mapped onto this field through the SerializedName annotation,
     * so renaming the Java field does not change the JSON key.
     */
    @SerializedName("firstBind")
    public final boolean isFirstCharge;

    public RenewResponse(boolean success, String expTime, long effectiveDays,
                         String limitTime, String conferenceNumber, String count,
                         boolean isFirstCharge) {
        this.success = success;
        this.expTime = expTime;
        this.effectiveDays = effectiveDays;
        this.limitTime = limitTime;
        this.conferenceNumber = conferenceNumber;
        this.count = count;
        this.isFirstCharge = isFirstCharge;
    }
}
