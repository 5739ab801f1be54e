package com.jalrovik.flo.preview;

import com.valvirex.message.MessageBus;
import com.valvirex.module.call.camera.CameraControl;
import com.jalrovik.flo.config.AppConfig;

/**
 * Field setters used by the injection component; they reach package-private fields of the
 * fragment.
 */
public final class PreviewFragmentInjector {

    public static void setCallSession(PreviewFragment fragment, MessageBus callSession) {
        fragment.callSession = callSession;
    }

    public static void setVideoController(PreviewFragment fragment, CameraControl videoController) {
        fragment.videoController = videoController;
    }

    public static void setConfig(PreviewFragment fragment, AppConfig config) {
        fragment.config = config;
    }

}
