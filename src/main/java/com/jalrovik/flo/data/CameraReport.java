/*
 * Carries a camera's id, model and type as a plain value, copied out of a CameraInfo so that a
 * report keeps only these three values and not the CameraInfo itself.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

import com.jalrovik.dm.internal.impl.CameraInfo;

@Keep
public class CameraReport {

    public final String id;

    public final String model;

    public final int type;

    public CameraReport(String id, String model, int type) {
        this.id = id;
        this.model = model;
        this.type = type;
    }

    /**
     * Returns null for a null camera.
     */
    public static CameraReport copy(CameraInfo camera) {
        if (camera != null) {
            return new CameraReport(camera.getId(), camera.getModel(), camera.getType());
        }
        return null;
    }
}
