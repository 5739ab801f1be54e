package com.jalrovik.push;

import c.ad;
import c.ah;
import c.ai;

import d.f_2;

public class CancellableListener extends ai {
    private ai delegate;

    public CancellableListener(ai delegate) {
        this.delegate = delegate;
    }

    public void detach() {
        delegate = null;
    }

    @Override
    public void a(ah webSocket, int code, String reason) {
        if (delegate != null) {
            delegate.a(webSocket, code, reason);
        }
    }

    @Override
    public void a(ah webSocket, ad response) {
        if (delegate != null) {
            delegate.a(webSocket, response);
        } else {
            webSocket.a();
        }
    }

    @Override
    public void a(ah webSocket, f_2 bytes) {
        if (delegate != null) {
            delegate.a(webSocket, bytes);
        } else {
            webSocket.a();
        }
    }

    @Override
    public void a(ah webSocket, String text) {
        if (delegate != null) {
            delegate.a(webSocket, text);
        } else {
            webSocket.a();
        }
    }

    @Override
    public void a(ah webSocket, Throwable t, ad response) {
        if (delegate != null) {
            delegate.a(webSocket, t, response);
        }
    }

    public void cancel() {
        if (delegate != null) {
            delegate.b(null, 5000, "CANCEL PUSH");
        }
        detach();
    }

    @Override
    public void b(ah webSocket, int code, String reason) {
        if (delegate != null) {
            delegate.b(webSocket, code, reason);
        }
    }
}
