/*
 * Bridges a board connection reached through BoardCallback and the app's event bus. subscribe()
 * wires two event streams: call-state changes that close sharing when the tracked call
 * disconnects, and lists from event 3095 that are serialized, stripped of default point fields and
 * sent out. As BoardListener, onOpen sends the opening request and creates a buffer; onMessage
 * routes line and clear messages into that buffer, which is delivered as event 3094, and turns op
 * and page messages into a resolution posted as event 3096. onOpen must run before line messages
 * arrive, since it creates the buffer that onFailure later completes.
 */
package com.valvirex.module.call.board;

import android.text.TextUtils;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.board.data.LineMessage;
import com.valvirex.module.call.board.data.PageListMessage;
import com.valvirex.module.call.board.data.SharingMessage;
import com.valvirex.module.call.board.data.WhiteBoardOpMessage;
import com.valvirex.module.call.data.BoardState;
import com.valvirex.module.call.data.CallInfo2;
import com.valvirex.module.call.data.Reso;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class BoardManager implements BoardCallback.BoardListener {
    private static final Logger2 LOG = LoggerManager.getLogger("BoardManager");
    private final EventBus eventBus;
    /**
     * Call whose disconnect closes sharing; set by onSharingStateChanged and 0 until then.
     */
    private int callId;
    /**
     * Last resolution posted on event 3096; set to null on every close.
     */
    private Reso resolution;
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Created in onOpen and completed and set to null in onFailure; it is null before the first
     * open.
     */
    private rx.subjects.PublishSubject<SharingMessage> pendingMessages;
    private final BoardCallback callback;
    private Pattern cleanupPattern;
    /**
     * Read by onOpen to choose between the whiteboard request and SharingMessage.DISABLED.
     */
    private boolean boardEnabled;

    public BoardManager(EventBus eventBus, BoardCallback callback2){
        this.eventBus = eventBus;
        // Removes each "w":-1, and "c":"", fragment, which are the PointInfo defaults, so only
        // points given a real color or width carry those keys on the wire.
        this.cleanupPattern = Pattern.compile("\"w\":-1,|\"c\":\"\",");
        this.callback = callback2;
    }

    private static CallInfo2 extractCallState(Message2 msg) {
        return (CallInfo2) msg.getObj();
    }

    public void subscribe() {
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // Event 3004 carries a CallInfo2, and each one is checked against the tracked call id.
        subscriptions.add(eventBus.observe(3004).map(BoardManager::extractCallState).subscribe(this::onCallStateChanged));
        // Event 3095 carries a list, and each element is sent as its own JSON message, after the
        // default-field cleanup, in list order.
        subscriptions.add(eventBus.observe(3095).map(BoardManager::extractList).flatMap(Observable::from).map(JsonUtils::toJson).map(json -> cleanupPattern.matcher(json).replaceAll("")).subscribe(this::sendRaw));
    }

    public void onSharingStateChanged(int newCallId, BoardState state) {
        callId = newCallId;
        // A null state counts as a stop, and a start with an empty url changes nothing but callId.
        boolean shareStart = state != null && state.isStart();
        if (shareStart && !TextUtils.isEmpty(state.url)) {
            callback.openUrl(state.url);
        } else if (!shareStart) {
            closeSharing(1002, "close sharing");
        }
    }

    public void onCallStateChanged(CallInfo2 callInfo) {
        // Only the call recorded by onSharingStateChanged is watched, so disconnects of other
        // calls are ignored.
        if (callId == callInfo.callId && "CALL_STATE_DISCONNECTED".equals(callInfo.getCallState())) {
            closeSharing(1001, "call disconnect");
        }
    }

    /**
     * Shared close path: it tells the connection, forgets the resolution and posts event 3096 with
     * 0, the same post onMessage makes for an op message without a url.
     */
    private void closeSharing(int reason, String message) {
        callback.notifyClosed(reason, message);
        resolution = null;
        eventBus.post(Message2.obtain(3096, 0));
    }

    public void sendRaw(String json) {
        callback.sendMessage(json);
    }

    private static List<?> extractList(Message2 msg) {
        return (List) msg.getObj();
    }

    @Override
    public void onFailure(Throwable throwable) {
        LOG.debug("onFailure: ", throwable);
        // Clearing the flag means a later onOpen sends the disabled message unless
        // setRequested(true) is called again. Completing the subject makes buffer emit what it
        // still holds before the subject is dropped.
        boardEnabled = false;
        if (pendingMessages != null) {
            pendingMessages.onCompleted();
            pendingMessages = null;
        }
    }

    public void setRequested(boolean boardEnabled) {
        this.boardEnabled = boardEnabled;
    }

    @Override
    public void onOpen() {
        LOG.debug("open");
        if (boardEnabled) {
            // Requests a board page with a fixed 1280x720 prop, the same size applyResolution
            // falls back to.
            WhiteBoardOpMessage op = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
            callback.sendMessage(JsonUtils.toJson(op));
        } else {
            callback.sendMessage(JsonUtils.toJson(SharingMessage.DISABLED));
        }
        // A new subject is made on every open, so items queued from now on go to a new buffer.
        pendingMessages = rx.subjects.PublishSubject.create();
        // Batch incoming line messages: every 200 ms or every 100 messages
        pendingMessages.buffer(200L, TimeUnit.MILLISECONDS, 100).subscribe(this::dispatchPoints);
    }

    private void dispatchPoints(List list) {
        // Timed buffers fire even when nothing arrived, and empty lists are dropped instead of
        // being sent as event 3094.
        if (!list.isEmpty()) {
            eventBus.send(Message2.obtain(3094, list));
        }
    }

    @Override
    public void onMessage(String json) {
        // The JSON is parsed once as the base class only to read type, then again as the concrete
        // class the switch picks.
        SharingMessage msg = JsonUtils.fromJson(json, SharingMessage.class);
        if (msg == null) {
            LOG.warn("handleTextMessage: parse failed: " + json);
        } else {
            LOG.debug("handleTextMessage: " + json);
            switch (msg.type) {
                case 0:
                    WhiteBoardOpMessage whiteBoardOpMessage = JsonUtils.fromJson(json, WhiteBoardOpMessage.class);
                    // An op message with a url sets the resolution from its prop and replies OPEN;
                    // one without a url clears the resolution and posts 3096 with 0.
                    if (!TextUtils.isEmpty(whiteBoardOpMessage.getUrl())) {
                        applyResolution(whiteBoardOpMessage.getProp());
                        sendRaw(JsonUtils.toJson(SharingMessage.OPEN));
                    } else {
                        resolution = null;
                        eventBus.post(Message2.obtain(3096, 0));
                    }
                    break;
                case 1:
                    LineMessage lineMessage = JsonUtils.fromJson(json, LineMessage.class);
                    pendingMessages.onNext(lineMessage);
                    break;
                case 2:
                    // The shared CLOSE constant enters the same buffer as lines, so a clear keeps
                    // its order relative to the strokes around it; line, CLOSE, line is delivered
                    // as one ordered list.
                    pendingMessages.onNext(SharingMessage.CLOSE);
                    break;
                case 7:
                    PageListMessage message = JsonUtils.fromJson(json, PageListMessage.class);
                    // Only an index inside the page list is used; for c = 2 with three pages, the
                    // third page's prop sets the resolution.
                    if (message.hasCurrentPage()) {
                        applyResolution(message.getCurrentPage().prop);
                        sendRaw(JsonUtils.toJson(SharingMessage.OPEN));
                    }
                    break;
                default:
                    LOG.warn("handleTextMessage: unhandled message: " + json);
            }
        }
    }

    public Reso getResolution() {
        return resolution;
    }

    /**
     * Parses a WIDTHxHEIGHT prop and falls back to 1280x720. "1920x1080" gives 1920 by 1080, while
     * "1920" splits into one part and "axb" fails to parse, and both keep the defaults.
     */
    private void applyResolution(String prop) {
        int width = 1280;
        int height = 720;
        if (!TextUtils.isEmpty(prop)) {
            String[] split = prop.split("x");
            if (split.length == 2) {
                try {
                    int parsedWidth = Integer.parseInt(split[0]);
                    height = Integer.parseInt(split[1]);
                    // Width is assigned only after both parts parse, so "1920xabc" cannot leave a
                    // half-applied 1920 by 720.
                    width = parsedWidth;
                } catch (NumberFormatException e) {
                    LOG.error("handleTextMessage: parse prop failed! prop=" + prop);
                }
            }
        }
        // Posts event 3096 with 1 and the new Reso, and getResolution returns that same object
        // until a close clears it.
        resolution = new Reso(width, height, "kLayoutPriorityNormal", "kVideoQualityNormal");
        eventBus.post(Message2.obtain(3096, 1, resolution));
    }

    public boolean isRequested() {
        return boardEnabled;
    }
}
