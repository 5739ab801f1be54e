/*
 * Body of the activation request that DeviceApi.renew posts, with one public final field per value
 * sent. @Keep stops shrinking from renaming the fields that reflective JSON serialization relies
 * on.
 */
package com.jalrovik.api.rest.sdk.data;

import android.support.annotation.Keep;

@Keep
public class RenewRequest {
    public final String activationCode;
    public final String machineCode;
    public final String model;
    public final String packageName;
    public final String brand;

    /**
     * Fills brand with an empty string rather than null.
     */
    public RenewRequest(String activationCode, String machineCode,
                        String packageName, String model) {
        this(activationCode, machineCode, packageName, model, "");
    }

    public RenewRequest(String activationCode, String machineCode,
                        String packageName, String model, String brand) {
        this.activationCode = activationCode;
        this.machineCode = machineCode;
        this.model = model;
        this.packageName = packageName;
        this.brand = brand;
    }
}
