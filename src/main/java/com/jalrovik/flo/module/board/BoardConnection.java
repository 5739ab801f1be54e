/*
 * Implements the board callback over OkHttp web sockets and hands sending, listener wiring and
 * closing to a shared WebSocketWrapper. openUrl builds a new client for each call and attaches the
 * wrapper as the socket listener. It then passes the socket from the previous call to the wrapper
 * for closing. The wrapper, not this class, records which socket has actually opened.
 */
package com.jalrovik.flo.module.board;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import com.valvirex.module.call.board.BoardCallback;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import java.util.concurrent.TimeUnit;

public class BoardConnection implements BoardCallback {

    private static final Logger2 log
            = LoggerManager.getLogger("BoardConnection");

    private final AppConfig config;

    private final WebSocketWrapper wrapper;

    /**
     * Socket from the latest openUrl call, which may still be connecting; the wrapper's socket is
     * only set once onOpen fires.
     */
    private WebSocket socket;

    public BoardConnection(
            final AppConfig config,
            final WebSocketWrapper listener) {
        this.config = config;
        this.wrapper = listener;
    }

    @Override
    public void notifyClosed(final int code, final String reason) {
        // Closes the socket the wrapper saw open, not the field here, so a socket still connecting
        // is not closed by this call.
        final WebSocket current = wrapper.getSocket();
        if (current != null) {
            current.close(code, reason);
        }
    }

    @Override
    public void setListener(BoardListener listener) {
        wrapper.setListener(listener);
    }

    @Override
    public void sendMessage(String message) {
        wrapper.sendText(message);
    }

    @Override
    public void openUrl(String url) {
        // The device id is appended with "&uid=", so url must already carry a query string.
        Request request = new Request.Builder()
                .url(url + "&uid=" + config.getDeviceUri())
                .build();
        // Keep the socket reference so the previous one can be closed
        // when a new one is opened.
        log.debug("connect server:" + request.url().toString());
        // A read timeout of 0 disables it so an idle socket stays open; each call builds a fresh
        // client and connection pool.
        final WebSocket next = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(1, 30, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true)
                .readTimeout(0, TimeUnit.HOURS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
                .newWebSocket(request, wrapper);
        if (socket != null) {
            wrapper.closePending(socket, 1000, "New connection comes.");
        }
        socket = next;
    }
}
