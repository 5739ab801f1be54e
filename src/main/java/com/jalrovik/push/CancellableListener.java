/*
 * Forwards WebSocket callbacks to a delegate listener until it is detached. After that, open and
 * message events cancel their socket instead of reaching anyone, and closing, failure and closed
 * events are dropped.
 */
package com.jalrovik.push;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class CancellableListener extends WebSocketListener {
    private WebSocketListener delegate;

    public CancellableListener(WebSocketListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Once the delegate is null, late callbacks from this socket can no longer reach
     * PushSocketWrapper, which calls this after a close or failure.
     */
    public void detach() {
        delegate = null;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (delegate != null) {
            delegate.onClosing(webSocket, code, reason);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (delegate != null) {
            delegate.onOpen(webSocket, response);
        } else {
            webSocket.cancel();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (delegate != null) {
            delegate.onMessage(webSocket, bytes);
        } else {
            webSocket.cancel();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (delegate != null) {
            delegate.onMessage(webSocket, text);
        } else {
            webSocket.cancel();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (delegate != null) {
            delegate.onFailure(webSocket, t, response);
        }
    }

    /**
     * Gives the delegate a closed event with a null socket and code 5000 before detaching, so the
     * dropped connection is still reported as disconnected. PushManager does not retry on code
     * 5000.
     */
    public void cancel() {
        if (delegate != null) {
            delegate.onClosed(null, 5000, "CANCEL PUSH");
        }
        detach();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (delegate != null) {
            delegate.onClosed(webSocket, code, reason);
        }
    }
}
