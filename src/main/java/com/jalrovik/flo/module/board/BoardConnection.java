package com.jalrovik.flo.module.board;

import c.ab;
import c.ah;
import c.j;
import c.x;

import com.valvirex.module.call.board.BoardCallback;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import java.util.concurrent.TimeUnit;

/**
 * Opens board websockets and routes all socket callbacks through the shared wrapper.
 */
public class BoardConnection implements BoardCallback {

    private static final Logger2 log
            = LoggerManager.getLogger("BoardConnection");

    private final AppConfig config;

    private final WebSocketWrapper wrapper;

    private ah socket;

    public BoardConnection(
            final AppConfig config,
            final WebSocketWrapper listener) {
        this.config = config;
        this.wrapper = listener;
    }

    @Override
    public void notifyClosed(final int code, final String reason) {
        // Closes the socket the wrapper holds once opened, not the field here. The field can point
        // at a socket that has not opened yet.
        final ah current = wrapper.getSocket();
        if (current != null) {
            current.a(code, reason);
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
        ab request = new ab.a_2()
                .a(url + "&uid=" + config.getDeviceUri())
                .a();
        // Keep the socket reference so the previous one can be closed
        // when a new one is opened.
        log.debug("connect server:" + request.a().toString());
        final ah next = new x.a_2()
                .a(new j(1, 30, TimeUnit.MINUTES))
                .a(true)
                .b(0, TimeUnit.HOURS)
                .c(30, TimeUnit.SECONDS)
                .a()
                .a(request, wrapper);
        // The previous socket is handed over only after the new one is created. The field then
        // always refers to the latest attempt.
        if (socket != null) {
            wrapper.closePending(socket, 1000, "New connection comes.");
        }
        socket = next;
    }
}
