package com.jalrovik.push;

import c.aa;
import c.ad;
import c.ah;
import c.ai;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.push.api.PushMessage;
import com.jalrovik.push.api.PushService.ConnectionState;

import d.f_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

class PushSocketWrapper<T extends PushMessage> extends ai {
    private final PushMessage.MessageParser<T> parser;
    private CancellableListener listener;
    private boolean closing = false;

    private ah webSocket;
    private final f.i.a_2<ConnectionState> stateSubject;
    private final f.i.b_2<T> messageSubject;
    private static final Logger2 logger = LoggerManager.getLogger("PushSocketWrapper");
    private final aa sessionInfo;

    PushSocketWrapper(f.i.a_2<ConnectionState> stateSubject, PushMessage.MessageParser<T> messageParser) {
        this.stateSubject = stateSubject;
        parser = messageParser;
        messageSubject = f.i.b_2.p();
        sessionInfo = new aa();
    }

    public ai createListener() {
        closing = false;
        if (listener != null) {
            listener.cancel();
        }
        listener = new CancellableListener(this);
        return listener;
    }

    @Override
    public void a(ah webSocket, int code, String reason) {
        super.a(webSocket, code, reason);
        logger.debug(String.format(Locale.US, "ws closing code=%d, reason=%s", code, reason));

        webSocket.a();
        ConnectionState state = ConnectionState.disconnected;
        state.setData(code);
        stateSubject.a(state);
        listener.detach();
    }

    @Override
    public void a(ah webSocket, ad response) {
        super.a(webSocket, response);
        if (closing) {
            webSocket.a();
        } else {
            this.webSocket = webSocket;
            ConnectionState state = ConnectionState.connected;
            state.setData(sessionInfo.a());
            stateSubject.a(state);
        }
    }

    @Override
    public void a(ah webSocket, f_2 bytes) {
        super.a(webSocket, bytes);
        logger.info("received msg length=" + bytes.h());

        byte type = bytes.b(0);
        if (bytes.b(1) == 0) {
            String message = bytes.a(2).a();
            messageSubject.a(parser.parse(type, message));
        }
    }

    @Override
    public void a(ah webSocket, Throwable t, ad response) {
        super.a(webSocket, t, response);
        logger.debug("catch exception: ", t);
        if (stateSubject.q() != ConnectionState.disconnected) {
            ConnectionState state = ConnectionState.disconnected;
            state.setData(0);
            stateSubject.a(state);
            webSocket.a();
            listener.detach();
        }
    }

    public boolean sendMessage(int type, String msg) {
        if (webSocket != null) {
            byte[] body = msg.getBytes();
            ByteBuffer data = ByteBuffer.allocate(body.length + 2);
            data.put((byte) type);
            data.put((byte) 0);
            data.put(body);
            ((Buffer) data).flip();

            f_2 pack = f_2.a(data);

            webSocket.a(pack);
            logger.info("send msg length=" + pack.h());
            return true;
        }
        return false;
    }


    public void close() {
        closing = true;
        if (webSocket != null) {
            webSocket.a();
        } else {
            logger.debug("ignore close since web socket is null");
        }
    }

    @Override
    public void b(ah webSocket, int code, String reason) {
        super.b(webSocket, code, reason);
        logger.debug(String.format(Locale.US, "ws closed code=%d, reason=%s", code, reason));
        ConnectionState state = ConnectionState.disconnected;
        state.setData(code);
        stateSubject.a(state);
        listener.detach();
    }

    public f.f_2<T> messages() {
        return messageSubject;
    }

    public f.f_2<ConnectionState> connectionStates() {
        return stateSubject;
    }

    public boolean isClosing() {
        return closing;
    }

    public aa getSessionInfo() {
        return sessionInfo;
    }
}
