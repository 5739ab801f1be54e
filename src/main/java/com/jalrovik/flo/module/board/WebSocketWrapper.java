/*
 * Acts as the OkHttp listener for board sockets, forwarding open, text and failure events to one
 * BoardListener and remembering the socket that most recently opened. The failure and close
 * callbacks clear that reference only when the event comes from the same socket. A late event from
 * a replaced socket therefore does not drop the current one. setListener must be called before a
 * socket opens, because onOpen, onMessage and onFailure call the listener without a null check.
 */
package com.jalrovik.flo.module.board;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import com.valvirex.module.call.board.BoardCallback;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import okio.ByteString;

public class WebSocketWrapper extends WebSocketListener {

    private static final Logger2 log
            = LoggerManager.getLogger("WebSocketWrapper");

    private BoardCallback.BoardListener listener;

    private WebSocket socket;

    public WebSocket getSocket() {
        return socket;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close, then cancel releases resources at once without waiting for the
        // close handshake to finish.
        webSocket.close(code, reason);
        webSocket.cancel();
        if (socket == webSocket) {
            socket = null;
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
        listener.onOpen();
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        log.error("onMessage: no implementation");
    }

    @Override
    public void onMessage(WebSocket webSocket, String s) {
        // TextUtils.isEmpty also covers null, so null and empty text frames are both dropped.
        if (!TextUtils.isEmpty(s)) {
            listener.onMessage(s);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // The listener hears the failure before the socket is cancelled and cleared.
        listener.onFailure(t);
        webSocket.cancel();
        if (socket == webSocket) {
            socket = null;
        }
    }

    public void setListener(BoardCallback.BoardListener listener) {
        this.listener = listener;
    }

    public void sendText(String content) {
        // Text sent before onOpen, or after the socket is cleared, is discarded without an error.
        if (socket != null) {
            log.debug("sendText:" + content);
            socket.send(content);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (socket == webSocket) {
            socket.close(code, reason);
            socket.cancel();
            socket = null;
        }
    }

    // Cancels the given socket while one is held, otherwise closes it with the given code.
    public void closePending(WebSocket socket,
                             int code, String reason) {
        if (this.socket != null) {
            socket.cancel();
        } else {
            if (!socket.equals(this.socket)) {
                log.error("ClosePending: we have two different web socket");
            }
            socket.close(code, reason);
        }
    }
}
