/*
 * Receive-stream request: width, height, frame rate, bandwidth and a resolution index label, with
 * five presets ranging from an all-zero clear request up to 1080P.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class RequestStream {

    public final int width;
    public final int height;
    public final int framerate;
    public final int bandwidth;
    public final String resolutionIndex;

    /**
     * Every number is 0, and it carries the 180P index label.
     */
    public static final RequestStream REQUEST_CLEAR = new RequestStream(0, 0, 0, 0, "ResolutionIndex_180P");
    /**
     * The presets step up: 320x180 at bandwidth 256, 640x360 at 512, 1280x720 at 1536 and
     * 1920x1080 at 2048; framerate is 1500 for 180P and 3000 for the others.
     */
    public static final RequestStream REQUEST_180P = new RequestStream(320, 180, 1500, 256, "ResolutionIndex_180P");
    public static final RequestStream REQUEST_360P = new RequestStream(640, 360, 3000, 512, "ResolutionIndex_360P");
    public static final RequestStream REQUEST_720P = new RequestStream(1280, 720, 3000, 1536, "ResolutionIndex_720P");
    public static final RequestStream REQUEST_1080P = new RequestStream(1920, 1080, 3000, 2048, "ResolutionIndex_1080P");

    public RequestStream(int width, int height, int framerate, int bandwidth, String resolutionIndex) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            this.bandwidth = bandwidth;
            this.resolutionIndex = resolutionIndex;
    }
	
	@Override
    public String toString() {
        // Leaves out resolutionIndex.
        return "RequestStream{" +
                "width=" + width +
                ", height=" + height +
                ", framerate=" + framerate +
                ", bandwidth=" + bandwidth +
                '}';
    }
}
