/*
 * Receives WebSocket events through a CancellableListener and turns them into ConnectionState
 * updates on the shared subject. It also parses incoming binary frames into messages and sends
 * framed messages. A frame is one type byte, a zero byte, then UTF-8 text. The closing flag is set
 * by close() and cleared by createListener(). It tells PushManager a disconnect was requested and
 * makes a late onOpen cancel its socket.
 */
package com.jalrovik.push;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.push.api.PushMessage;
import com.jalrovik.push.api.PushService.ConnectionState;

import okio.ByteString;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

class PushSocketWrapper<T extends PushMessage> extends WebSocketListener {
    private final PushMessage.MessageParser<T> parser;
    /**
     * Only the newest listener forwards events; replaced ones are cancelled.
     */
    private CancellableListener listener;
    private boolean closing = false;

    private WebSocket webSocket;
    private final rx.subjects.BehaviorSubject<ConnectionState> stateSubject;
    private final rx.subjects.PublishSubject<T> messageSubject;
    private static final Logger2 logger = LoggerManager.getLogger("PushSocketWrapper");
    /**
     * Shared by every client PushManager builds, so lastAddress reflects the latest resolution.
     */
    private final RecordingDns sessionInfo;

    PushSocketWrapper(rx.subjects.BehaviorSubject<ConnectionState> stateSubject, PushMessage.MessageParser<T> messageParser) {
        this.stateSubject = stateSubject;
        parser = messageParser;
        messageSubject = rx.subjects.PublishSubject.create();
        sessionInfo = new RecordingDns();
    }

    public WebSocketListener createListener() {
        closing = false;
        if (listener != null) {
            // The cancelled listener sends its code-5000 closed event into this wrapper before the
            // field is replaced, so disconnected is published without a retry.
            listener.cancel();
        }
        listener = new CancellableListener(this);
        return listener;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        logger.debug(String.format(Locale.US, "ws closing code=%d, reason=%s", code, reason));

        // Cancels instead of finishing the close handshake. Detaching afterwards drops further
        // callbacks from this socket.
        webSocket.cancel();
        ConnectionState state = ConnectionState.disconnected;
        // The code is set on the disconnected constant just before publishing, and PushManager
        // reads it back through getData.
        state.setData(code);
        stateSubject.onNext(state);
        listener.detach();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        if (closing) {
            webSocket.cancel();
        } else {
            this.webSocket = webSocket;
            ConnectionState state = ConnectionState.connected;
            state.setData(sessionInfo.lastAddress());
            stateSubject.onNext(state);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        logger.info("received msg length=" + bytes.size());

        byte type = bytes.getByte(0);
        // The frame is parsed only when its second byte is zero. For example, bytes 3, 0, 'h', 'i'
        // give parse(3, "hi").
        if (bytes.getByte(1) == 0) {
            String message = bytes.substring(2).utf8();
            messageSubject.onNext(parser.parse(type, message));
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        logger.debug("catch exception: ", t);
        // Skipped if already disconnected. Otherwise code 0 is published, so PushManager retries
        // unless closing is set.
        if (stateSubject.getValue() != ConnectionState.disconnected) {
            ConnectionState state = ConnectionState.disconnected;
            state.setData(0);
            stateSubject.onNext(state);
            webSocket.cancel();
            listener.detach();
        }
    }

    public boolean sendMessage(int type, String msg) {
        if (webSocket != null) {
            // getBytes uses the platform default charset, and type keeps only its low 8 bits. For
            // example, type 3 and "hi" make a 4-byte frame.
            byte[] body = msg.getBytes();
            ByteBuffer data = ByteBuffer.allocate(body.length + 2);
            data.put((byte) type);
            data.put((byte) 0);
            data.put(body);
            ((Buffer) data).flip();

            // The flip resets the buffer position so that ByteString.of copies from the first byte
            // up to the written end.
            ByteString pack = ByteString.of(data);

            boolean sent = webSocket.send(pack);
            logger.info("send msg length=" + pack.size() + ", sent=" + sent);
            return sent;
        }
        return false;
    }


    public void close() {
        // Set before cancelling, so that onOpen and PushManager treat the disconnect that follows
        // as requested.
        closing = true;
        if (webSocket != null) {
            webSocket.cancel();
        } else {
            logger.debug("ignore close since web socket is null");
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        logger.debug(String.format(Locale.US, "ws closed code=%d, reason=%s", code, reason));
        ConnectionState state = ConnectionState.disconnected;
        state.setData(code);
        stateSubject.onNext(state);
        listener.detach();
    }

    public rx.Observable<T> messages() {
        return messageSubject;
    }

    public rx.Observable<ConnectionState> connectionStates() {
        return stateSubject;
    }

    public boolean isClosing() {
        return closing;
    }

    public RecordingDns getSessionInfo() {
        return sessionInfo;
    }
}
