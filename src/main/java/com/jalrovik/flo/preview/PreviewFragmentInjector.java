/*
 * Sets the event bus, camera control and config on a PreviewFragment by writing its
 * package-private fields directly.
 */
package com.jalrovik.flo.preview;

import com.valvirex.message.EventBus;
import com.valvirex.module.call.camera.CameraControl;
import com.jalrovik.flo.config.AppConfig;

public final class PreviewFragmentInjector {

    public static void setCallSession(PreviewFragment fragment, EventBus callSession) {
        fragment.callSession = callSession;
    }

    public static void setCallModule(PreviewFragment fragment, CameraControl videoController) {
        fragment.videoController = videoController;
    }

    public static void setConfig(PreviewFragment fragment, AppConfig config) {
        fragment.config = config;
    }

}
