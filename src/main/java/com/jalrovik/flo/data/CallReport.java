/*
 * Builds a start-call report. The constructor copies the chosen camera into a CameraReport, stamps
 * the current epoch milliseconds and a formatted time string, and files the result under the fixed
 * collection "start_call".
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.util.TimeUtils;

@Keep
public class CallReport {

    public final String collection;

    public final Content content;

    public CallReport(String deviceSn, CameraInfo chosenCamera, String meetingId) {
        // A null chosenCamera gives a null chosenCamera in the content, because CameraReport.copy
        // returns null for it.
        content = new Content(deviceSn, CameraReport.copy(chosenCamera), meetingId, System.currentTimeMillis(), TimeUtils.currentTimeString());
        collection = "start_call";
    }

    @Keep
    static class Content {
        public final String deviceSn;

        public final CameraReport chosenCamera;

        public final String meetingId;

        public final long timestamp;

        /**
         * Gson writes this field under the key create_time.
         */
        @SerializedName("create_time")
        public final String createTime;

        public Content(String deviceSn, CameraReport chosenCamera, String meetingId, long timestamp, String createTime) {
            this.deviceSn = deviceSn;
            this.chosenCamera = chosenCamera;
            this.meetingId = meetingId;
            this.timestamp = timestamp;
            this.createTime = createTime;
        }
    }
}
