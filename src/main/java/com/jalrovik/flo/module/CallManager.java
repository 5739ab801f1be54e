/*
 * Hands the event bus, board callback, layout source, camera control and audio module unchanged to
 * CallSession and adds no behaviour of its own.
 */
package com.jalrovik.flo.module;

import com.valvirex.message.EventBus;
import com.valvirex.module.call.board.BoardCallback;
import com.valvirex.module.call.camera.CameraControl;
import com.valvirex.module.call.control.CallSession;
import com.valvirex.module.call.layout.LayoutSource;
import vulture.module.audio.AudioModule;

/**
 * 呼叫管理器
 */
public class CallManager extends CallSession {
    public CallManager(EventBus eventBus, BoardCallback boardCallback, LayoutSource layoutSource, CameraControl cameraControl, AudioModule audioModule) {
        super(eventBus, boardCallback, layoutSource, cameraControl, audioModule);
    }
}
