package com.jalrovik.flo.module.board;

import android.text.TextUtils;

import c.ad;
import c.ah;
import c.ai;

import com.valvirex.module.call.board.BoardCallback;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import d.f_2;

/**
 * Listener shared across connections. The socket field is set only on open and cleared on close or
 * failure.
 */
public class WebSocketWrapper extends ai {

    private static final Logger2 log
            = LoggerManager.getLogger("WebSocketWrapper");

    private BoardCallback.BoardListener listener;

    private ah socket;

    public ah getSocket() {
        return socket;
    }

    @Override
    public void a(ah webSocket, int code, String reason) {
        if (socket != null) {
            socket.a(code, reason);
            socket.a();
            socket = null;
        }
    }

    @Override
    public void a(ah webSocket, ad response) {
        socket = webSocket;
        // The listener must be set before any socket opens, or this throws NullPointerException.
        listener.onOpen();
    }

    @Override
    public void a(ah webSocket, f_2 bytes) {
        log.error("onMessage: no implementation");
    }

    @Override
    public void a(ah webSocket, String s) {
        // Null and empty text frames are dropped without reaching the listener.
        if (!TextUtils.isEmpty(s)) {
            listener.onMessage(s);
        }
    }

    @Override
    public void a(ah webSocket, Throwable t, ad response) {
        // The listener hears the failure before either socket is released.
        listener.onFailure(t);
        webSocket.a();
        if (socket != null) {
            socket.a();
            socket = null;
        }
    }

    public void setListener(BoardCallback.BoardListener listener) {
        this.listener = listener;
    }

    public void sendText(String content) {
        // Text sent before open or after close is dropped without error.
        if (socket != null) {
            log.debug("sendText:" + content);
            socket.a(content);
        }
    }

    @Override
    public void b(ah webSocket, int code, String reason) {
        if (socket != null) {
            socket.a(code, reason);
            socket.a();
            socket = null;
        }
    }

    // Cancels the given socket while one is held, otherwise closes it with the given code.
    public void closePending(ah socket,
                             int code, String reason) {
        if (this.socket != null) {
            socket.a();
        } else {
            if (!socket.equals(this.socket)) {
                log.error("ClosePending: we have two different web socket");
            }
            socket.a(code, reason);
        }
    }
}
