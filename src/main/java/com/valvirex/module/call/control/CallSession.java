/*
 * Holds the layout source, camera control, audio module and board manager together so callers
 * reach them through one object; the first three are passed in by the caller, and only the board
 * manager is created here.
 */
package com.valvirex.module.call.control;

import com.valvirex.message.EventBus;
import com.valvirex.module.call.board.BoardCallback;
import com.valvirex.module.call.board.BoardManager;
import com.valvirex.module.call.camera.CameraControl;
import com.valvirex.module.call.layout.LayoutSource;

import vulture.module.audio.AudioModule;

public class CallSession {

    private final LayoutSource callState;
    private final CameraControl layoutController;
    private final AudioModule audioModule;
    private final BoardManager boardSession;

    public CallSession(EventBus eventBus, BoardCallback boardCallback, LayoutSource callState, CameraControl layoutController, AudioModule audioModule) {
        this.callState = callState;
        this.layoutController = layoutController;
        this.audioModule = audioModule;
        this.boardSession = new BoardManager(eventBus, boardCallback);
        // The manager is built from the bus and the callback and is then registered as that
        // callback's listener, so callback events reach this session's board manager.
        boardCallback.setListener(boardSession);
    }

    public LayoutSource getCallState() {
        return callState;
    }

    public CameraControl getLayoutController() {
        return layoutController;
    }

    public BoardManager getBoardSession() {
        return boardSession;
    }

    public AudioModule getAudioModule() {
        return audioModule;
    }
}
