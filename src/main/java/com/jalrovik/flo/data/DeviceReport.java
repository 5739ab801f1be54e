/*
 * Builds a device report filed under the collection "android_touch_device". The constructor takes
 * the serial, the chosen camera, the full camera set and a DeviceInfo. Content then turns the
 * chosen camera and each camera in the set into a CameraReport copy and stores them with brand,
 * model, decoder name and two timestamps.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.device.DeviceInfo;
import com.jalrovik.flo.utils.NetworkState;
import com.jalrovik.flo.util.TimeUtils;

import java.util.HashSet;
import java.util.Set;

@Keep
public class DeviceReport {

    public final Content content;
    public final String collection;

    public DeviceReport(String deviceSn, CameraInfo chosenCamera, Set<CameraInfo> cameras, DeviceInfo deviceInfo) {
        // deviceInfo must be non-null, since brand and model are read from it here. The decoder
        // value is read from the static NetworkState.codecName at construction time.
        this.content = new Content(deviceSn, chosenCamera, cameras, System.currentTimeMillis(), TimeUtils.currentTimeString(), deviceInfo.getBrand(), NetworkState.codecName, deviceInfo.getModel());
        this.collection = "android_touch_device";
    }

    @Keep
    static class Content {

        public final String deviceSn;

        public final CameraReport chosenCamera;

        public final Set<CameraReport> cameras;

        public final String decoder;

        public final String brand;

        public final String model;

        public final long timestamp;

        /**
         * Gson writes this field under the key create_time.
         */
        @SerializedName("create_time")
        public final String createTime;

        /**
         * cameras must be non-null or the loop throws. Null elements collapse into one null entry.
         * CameraReport keeps Object's identity-based equals, so two cameras with equal fields stay
         * as separate entries.
         */
        public Content(String deviceSn, CameraInfo chosenCamera, Set<CameraInfo> cameras, long timestamp, String createTime, String brand, String decoder,
                String model) {
            this.deviceSn = deviceSn;
            this.chosenCamera = CameraReport.copy(chosenCamera);
            // timestamp holds epoch milliseconds and createTime the formatted string; the outer
            // constructor reads both at the same moment.
            this.timestamp = timestamp;
            this.createTime = createTime;
            this.brand = brand;
            this.cameras = new HashSet<>();
            for (CameraInfo camera : cameras) {
                this.cameras.add(CameraReport.copy(camera));
            }
            this.decoder = decoder;
            this.model = model;
        }
    }

}
