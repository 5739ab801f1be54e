/*
 * Stands in for the app's push server (the access server's /websocket/message endpoint that
 * com.jalrovik.push.PushManager connects to). Frames are binary: one category byte, a zero byte,
 * then UTF-8 JSON, both ways. Category 3 carries the notification list ({"events": [...]}) that
 * BusinessManager.handleRealNotification reads, category 2 a business message
 * ({"subType": n, "content": {"requestContent": ..., "requestId": ...}}) for handleWebSocketMessage.
 * From the device it takes the register message (RegisterVersionInfo, whose "floor" is the last
 * event time it has) and the ACK ({"subtype": "ACK", "floor": t}): on register it sends the events
 * after the floor, on ACK it drops those up to it.
 */
package flo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

final class PushHub {

    static final int CATEGORY_BUSINESS = 2;
    static final int CATEGORY_NOTIFICATION = 3;

    private final ServerData data;
    private final Map<Long, List<WebSocket>> sockets = new HashMap<>();

    PushHub(ServerData data) {
        this.data = data;
    }

    /** The listener of one device's socket, handed to MockResponse.withWebSocketUpgrade. */
    WebSocketListener listenerFor(long deviceId) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (sockets) {
                    sockets.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (bytes.size() < 2 || bytes.getByte(1) != 0) {
                    return;
                }
                handle(deviceId, webSocket, bytes.substring(2).utf8());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handle(deviceId, webSocket, text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
                forget(deviceId, webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                forget(deviceId, webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(deviceId, webSocket);
            }
        };
    }

    private void forget(long deviceId, WebSocket webSocket) {
        synchronized (sockets) {
            List<WebSocket> list = sockets.get(deviceId);
            if (list != null) {
                list.remove(webSocket);
            }
        }
    }

    private void handle(long deviceId, WebSocket webSocket, String text) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return;
        }
        if (!parsed.isJsonObject()) {
            return;
        }
        JsonObject message = parsed.getAsJsonObject();
        long floor = ServerData.longOf(message, "floor", 0);
        if ("ACK".equals(ServerData.str(message, "subtype"))) {
            data.acknowledge(deviceId, floor);
        } else if (message.has("floor")) {
            // the register message: catch the device up from its floor
            List<JsonObject> events = data.pushEventsAfter(deviceId, floor);
            if (!events.isEmpty()) {
                send(webSocket, CATEGORY_NOTIFICATION, notificationList(events));
            }
        }
    }

    private static String notificationList(List<JsonObject> events) {
        JsonArray array = new JsonArray();
        for (JsonObject e : events) {
            array.add(e);
        }
        JsonObject result = new JsonObject();
        result.add("events", array);
        return result.toString();
    }

    private static boolean send(WebSocket webSocket, int category, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[body.length + 2];
        frame[0] = (byte) category;
        frame[1] = 0;
        System.arraycopy(body, 0, frame, 2, body.length);
        return webSocket.send(ByteString.of(frame));
    }

    boolean isConnected(long deviceId) {
        synchronized (sockets) {
            List<WebSocket> list = sockets.get(deviceId);
            return list != null && !list.isEmpty();
        }
    }

    /** Records a notification for the device and delivers it now to each of its open sockets. */
    int notify(long deviceId, String type, JsonObject content) {
        JsonObject event = data.addPushEvent(deviceId, type, content);
        List<JsonObject> one = new ArrayList<>();
        one.add(event);
        return sendAll(deviceId, CATEGORY_NOTIFICATION, notificationList(one));
    }

    /** Sends a business message (a WSNotification) to the device's open sockets. */
    int sendBusiness(long deviceId, int subType, String requestContent) {
        JsonObject content = new JsonObject();
        content.addProperty("requestContent", requestContent);
        content.addProperty("requestId", Long.toString(System.nanoTime(), 36));
        JsonObject message = new JsonObject();
        message.addProperty("subType", subType);
        message.add("content", content);
        return sendAll(deviceId, CATEGORY_BUSINESS, message.toString());
    }

    /** Sends a frame as it is (no category or zero byte added) to the device's open sockets. */
    int sendFrame(long deviceId, byte[] frame) {
        List<WebSocket> targets;
        synchronized (sockets) {
            targets = new ArrayList<>(sockets.getOrDefault(deviceId, new ArrayList<>()));
        }
        int sent = 0;
        for (WebSocket s : targets) {
            if (s.send(ByteString.of(frame))) {
                sent++;
            }
        }
        return sent;
    }

    private int sendAll(long deviceId, int category, String json) {
        List<WebSocket> targets;
        synchronized (sockets) {
            targets = new ArrayList<>(sockets.getOrDefault(deviceId, new ArrayList<>()));
        }
        int sent = 0;
        for (WebSocket s : targets) {
            if (send(s, category, json)) {
                sent++;
            }
        }
        return sent;
    }

    void closeAll() {
        List<WebSocket> all = new ArrayList<>();
        synchronized (sockets) {
            for (List<WebSocket> list : sockets.values()) {
                all.addAll(list);
            }
            sockets.clear();
        }
        for (WebSocket s : all) {
            s.close(1001, "server stopping");
        }
    }
}
