/*
 * Stand-in for the native call engine (libcallmodule_dory) behind vulture.module.call.sdk.CallSdkJni,
 * which can't be had here. It answers CallSdkHelper's requests from its own state and calls back the
 * registered Listener from its own thread, as the engine does, so the app runs as against a peer:
 * a placed call rings and is answered after setAnswerDelayMillis, an incoming call is raised with
 * raiseIncomingCall (optionally flagged for auto-answer or into a meeting), others join with
 * raiseParticipantJoined, an external stream with raiseExStream,
 * a drop (local or raiseRemoteHangup) disconnects, and each change sends the call state, the
 * roster (this device + the far end) and the layout (the far end on the surfaces the app offered).
 * It carries no media: the far end sends no video or audio. Like the engine, it writes its log to
 * the logPath of the config that init gives it.
 */
package flo.stubs.shadows;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.data.SdkRecordingState;
import com.valvirex.module.call.data.SdkRoster;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.data.UILayoutResource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vulture.module.audio.AudioCalcResult;
import vulture.module.call.sdk.CallSdkJni;

@Implements(className = "vulture.module.call.sdk.CallSdkJni", isInAndroidSdk = false)
public class ShadowCallSdkJni {

    private static final String PROCESSING = "CALL_STATE_PROCESSING";
    private static final String OFFERING = "CALL_STATE_OFFERING";
    private static final String CONNECTED = "CALL_STATE_CONNECTED";
    private static final String DISCONNECTED = "CALL_STATE_DISCONNECTED";

    private static final String OBSERVED = "CallMode_Observed";

    /**
     * The engine's own ids for the people audio it asks the app to capture and to play.
     */
    private static final String AUDIO_SOURCE_ID = "audio_source_people";
    private static final String AUDIO_SINK_ID = "audio_sink_people";
    private static final int PEOPLE_AUDIO = 1;

    private static final long DEFAULT_ANSWER_DELAY_MILLIS = 1000;

    private static final Gson gson = new Gson();
    private static final Object lock = new Object();

    private static volatile CallSdkJni.Listener listener;
    private static ScheduledExecutorService engine;
    private static long answerDelayMillis = DEFAULT_ANSWER_DELAY_MILLIS;

    private static JsonObject config = new JsonObject();
    private static boolean initialized;
    private static boolean faceModelLoaded;
    private static final Map<String, String> lastParams = new HashMap<>();

    private static int nextCallIndex = 1;
    private static int nextParticipantId = 1;
    private static final Map<Integer, Call> calls = new LinkedHashMap<>();
    private static boolean micMuted;
    private static boolean videoSending = true;
    private static boolean audioRequested;

    private static String layoutMode;
    private static List<Integer> layoutViewIds = new ArrayList<>();
    private static List<Integer> dynamicViewIds = new ArrayList<>();
    private static String customLayoutMode;
    private static List<Integer> customParticipantIds = new ArrayList<>();

    private static final class Participant {
        final int participantId;
        final String uri;
        final String name;

        Participant(int participantId, String uri, String name) {
            this.participantId = participantId;
            this.uri = uri;
            this.name = name;
        }
    }

    private static final class Call {
        final int callIndex;
        final boolean incoming;
        final String remoteUri;
        final String sessionKey;
        final int localParticipantId;
        final List<Participant> remotes = new ArrayList<>();
        String callMode;
        String localName = "";
        boolean observer;
        boolean audioMuted;
        boolean videoMuted;
        String state;
        String layoutJson;
        ScheduledFuture<?> answer;

        Call(int callIndex, boolean incoming, String remoteUri, String sessionKey, String callMode) {
            this.callIndex = callIndex;
            this.incoming = incoming;
            this.remoteUri = remoteUri;
            this.sessionKey = sessionKey;
            this.callMode = callMode;
            this.localParticipantId = nextParticipantId++;
        }

        void addRemote(String uri, String name) {
            remotes.add(new Participant(nextParticipantId++, uri, isEmpty(name) ? uri : name));
        }
    }

    /**
     * The real class loads the engine library here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void setListener(CallSdkJni.Listener newListener) {
        listener = newListener;
    }

    @Implementation
    protected static void initFaceDetectModel(AssetManager assetManager) {
        synchronized (lock) {
            faceModelLoaded = assetManager != null;
        }
    }

    @Implementation
    protected static String call(String function, String param) {
        JsonObject p = parseObject(param);
        synchronized (lock) {
            lastParams.put(function, param);
            switch (function) {
                case "init":
                    config = parseObject(str(p, "config"));
                    initialized = true;
                    log("init " + str(p, "config"));
                    return null;
                case "updateConfig":
                    for (Map.Entry<String, JsonElement> entry : parseObject(str(p, "config")).entrySet()) {
                        config.add(entry.getKey(), entry.getValue());
                    }
                    return null;
                case "reset":
                    for (Call call : new ArrayList<>(calls.values())) {
                        end(call, "");
                    }
                    return null;
                case "generateCallIndex":
                    return String.valueOf(nextCallIndex++);
                case "makeCall": {
                    Call call = new Call(integer(p, "callIndex"), false, str(p, "uri"),
                            orEmpty(str(p, "meetingId")), str(p, "callMode"));
                    call.addRemote(call.remoteUri, str(p, "displayName"));
                    for (String uri : strings(p, "uris")) {
                        call.addRemote(uri, null);
                    }
                    call.localName = orEmpty(str(p, "localName"));
                    call.observer = bool(p, "observer");
                    place(call);
                    return null;
                }
                case "startGroupCall": {
                    Call call = new Call(integer(p, "callIndex"), false, str(p, "boardId"), "",
                            str(p, "callMode"));
                    for (String uri : strings(p, "uris")) {
                        call.addRemote(uri, null);
                    }
                    place(call);
                    return null;
                }
                case "answerCall": {
                    Call call = calls.get(integer(p, "callIndex"));
                    if (call != null && call.incoming && OFFERING.equals(call.state)) {
                        if (str(p, "callMode") != null) {
                            call.callMode = str(p, "callMode");
                        }
                        call.localName = orEmpty(str(p, "localName"));
                        call.observer = bool(p, "observer");
                        connect(call);
                    }
                    return null;
                }
                case "dropCall": {
                    Call call = calls.get(integer(p, "callIndex"));
                    if (call != null) {
                        end(call, orEmpty(str(p, "reason")));
                    }
                    return null;
                }
                case "changeCallMode": {
                    Call call = calls.get(integer(p, "callIndex"));
                    if (call != null) {
                        call.callMode = str(p, "callMode");
                        if (CONNECTED.equals(call.state)) {
                            emitRoster();
                            emitLayout();
                        }
                    }
                    return null;
                }
                case "setMediaMute": {
                    Call call = calls.get(integer(p, "callIndex"));
                    String mediaType = orEmpty(str(p, "mediaType"));
                    if (call != null) {
                        if (mediaType.equals("MeidaType_Audio")) {
                            call.audioMuted = bool(p, "mute");
                        } else if (mediaType.equals("MeidaType_PeopleVideo")) {
                            call.videoMuted = bool(p, "mute");
                        }
                        if (CONNECTED.equals(call.state)) {
                            emitRoster();
                        }
                    }
                    return null;
                }
                case "setMuted":
                    micMuted = bool(p, "muted");
                    if (current() != null) {
                        emitRoster();
                    }
                    return null;
                case "setVideoSending":
                    videoSending = bool(p, "send");
                    if (current() != null) {
                        emitRoster();
                    }
                    return null;
                case "setLayoutResources":
                    layoutMode = str(p, "layoutMode");
                    layoutViewIds = viewIds(p.get("resources"));
                    return null;
                case "setDynamicLayoutResources":
                    dynamicViewIds = viewIds(p.get("resources"));
                    return null;
                case "setCustomLayout": {
                    customLayoutMode = str(p, "layoutMode");
                    List<Integer> ids = new ArrayList<>();
                    JsonElement infos = p.get("layoutInfos");
                    if (infos != null && infos.isJsonArray()) {
                        for (JsonElement info : infos.getAsJsonArray()) {
                            ids.add(integer(info.getAsJsonObject(), "participantId"));
                        }
                    }
                    customParticipantIds = ids;
                    return null;
                }
                case "refresh":
                    if (current() != null) {
                        emitLayout();
                    }
                    return null;
                case "calcAudio": {
                    AudioCalcResult result = new AudioCalcResult();
                    result.setClipping(ShadowNativeDataSourceManager.takeAudioPeak() >= Short.MAX_VALUE);
                    result.setSpkSampleRate(ShadowNativeDataSourceManager.lastSampleRate());
                    return gson.toJson(result);
                }
                case "getAudioInfo": {
                    Call call = current();
                    boolean muted = micMuted || call != null && call.audioMuted;
                    return gson.toJson(Collections.singletonMap("micMuted", String.valueOf(muted)));
                }
                case "getStatistics":
                    // No media flows, so the engine has no statistics.
                    return null;
                default:
                    // Settings and commands the engine only keeps (see lastParam).
                    return null;
            }
        }
    }

    // ---- calls

    private static void place(Call call) {
        if (calls.containsKey(call.callIndex)) {
            return;
        }
        calls.put(call.callIndex, call);
        setState(call, PROCESSING, "");
        setState(call, OFFERING, "");
        call.answer = engine().schedule(() -> peerAnswers(call), answerDelayMillis, TimeUnit.MILLISECONDS);
    }

    private static void peerAnswers(Call call) {
        synchronized (lock) {
            if (calls.get(call.callIndex) == call && OFFERING.equals(call.state)) {
                connect(call);
            }
        }
    }

    private static void connect(Call call) {
        setState(call, CONNECTED, "");
        if (!audioRequested) {
            audioRequested = true;
            emit("onAudioSourceRequested", params("sourceId", AUDIO_SOURCE_ID, "value", PEOPLE_AUDIO));
            emit("onAudioSinkRequested", params("sourceId", AUDIO_SINK_ID, "value", PEOPLE_AUDIO));
        }
        emitRoster();
        emitLayout();
    }

    /**
     * The call leaves the conference first (audio, roster, layout), then reports its end.
     */
    private static void end(Call call, String reason) {
        if (call.answer != null) {
            call.answer.cancel(false);
        }
        calls.remove(call.callIndex);
        if (CONNECTED.equals(call.state)) {
            if (current() == null) {
                if (audioRequested) {
                    audioRequested = false;
                    emit("onAudioSourceReleased", params("sourceId", AUDIO_SOURCE_ID, "value", PEOPLE_AUDIO));
                    emit("onAudioSinkReleased", params("sourceId", AUDIO_SINK_ID, "value", PEOPLE_AUDIO));
                }
                emitRoster();
                emit("onLayoutChanged", layoutJson(null));
            } else {
                emitRoster();
            }
        }
        setState(call, DISCONNECTED, reason);
    }

    private static void setState(Call call, String state, String reason) {
        call.state = state;
        emit("onCallStateChanged", params("callIndex", call.callIndex, "state", state,
                "reason", reason, "sessionKey", call.sessionKey, "remoteURI", call.remoteUri,
                "vcNumber", ""));
    }

    /**
     * The conference the roster and layout describe: the first connected call.
     */
    private static Call current() {
        for (Call call : calls.values()) {
            if (CONNECTED.equals(call.state)) {
                return call;
            }
        }
        return null;
    }

    // ---- roster and layout

    private static void emitRoster() {
        Call call = current();
        ArrayList<SdkRoster> elements = new ArrayList<>();
        if (call == null) {
            emit("onRosterInfo", new SdkRosterInfo(null, 0, 0, 0, false, false, false, elements));
            return;
        }
        boolean audioMute = micMuted || call.audioMuted;
        boolean videoMute = !videoSending || call.videoMuted;
        elements.add(new SdkRoster(0, call.localParticipantId, 0, null, "", call.localName, "",
                videoMute ? "MuteByUser" : "", false, call.observer, false, audioMute, videoMute,
                false, false));
        for (int i = 0; i < call.remotes.size(); i++) {
            Participant remote = call.remotes.get(i);
            elements.add(new SdkRoster(i + 1, remote.participantId, 0, null, remote.uri, remote.name,
                    "", "", false, false, false, false, false, false, false));
        }
        emit("onRosterInfo", new SdkRosterInfo(call.callMode, elements.size(), 0, 0, false, false,
                !call.remotes.isEmpty(), elements));
    }

    /**
     * Sends the current call's layout when it differs from the last one sent for that call.
     */
    private static void emitLayout() {
        Call call = current();
        String json = layoutJson(call);
        if (call != null) {
            if (json.equals(call.layoutJson)) {
                return;
            }
            call.layoutJson = json;
        }
        emit("onLayoutChanged", json);
    }

    /**
     * The far-end participants the last custom layout asked for, in its order (all of them when it
     * names none of this call's), each on the next surface of the matching resource list.
     */
    private static String layoutJson(Call call) {
        ArrayList<SDKLayoutInfo> infos = new ArrayList<>();
        if (call != null) {
            List<Participant> shown = new ArrayList<>();
            for (int id : customParticipantIds) {
                for (Participant remote : call.remotes) {
                    if (remote.participantId == id && !shown.contains(remote)) {
                        shown.add(remote);
                    }
                }
            }
            if (shown.isEmpty()) {
                shown.addAll(call.remotes);
            }
            List<Integer> pool = layoutMode != null && layoutMode.equals(customLayoutMode)
                    || dynamicViewIds.isEmpty() ? layoutViewIds : dynamicViewIds;
            for (int i = 0; i < shown.size(); i++) {
                Participant remote = shown.get(i);
                SDKLayoutInfo info = new SDKLayoutInfo();
                info.participantId = remote.participantId;
                info.remoteID = remote.uri;
                info.remoteName = Base64.getEncoder().encodeToString(
                        orEmpty(remote.name).getBytes(StandardCharsets.UTF_8));
                info.layoutVideoState = OBSERVED.equals(call.callMode)
                        ? "kLayoutStateObserving" : "kLayoutStateReceived";
                info.videoMuteReason = "";
                // 0: no surface left for this participant.
                info.layoutUIResources = new UILayoutResource(i < pool.size() ? pool.get(i) : 0);
                info.dataSourceID = "video_rx_" + remote.participantId;
                infos.add(info);
            }
        }
        return gson.toJson(params("group", call != null && call.remotes.size() > 1,
                "speech", false, "webStream", false, "layoutCount", infos.size(),
                "layoutInfos", infos));
    }

    // ---- events

    private static ScheduledExecutorService engine() {
        synchronized (lock) {
            if (engine == null) {
                engine = new ScheduledThreadPoolExecutor(1, runnable -> {
                    Thread thread = new Thread(runnable, "CallEngine");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            return engine;
        }
    }

    /**
     * Queued in order on the engine thread, which hands each event to the listener.
     */
    private static void emit(String function, Object param) {
        String json = param instanceof String ? (String) param : gson.toJson(param);
        engine().execute(() -> deliver(function, json));
    }

    private static void deliver(String function, String json) {
        CallSdkJni.Listener current = listener;
        if (current == null) {
            return;
        }
        try {
            current.onEvent(function, json);
        } catch (RuntimeException e) {
            // The executor would keep the exception to itself.
            e.printStackTrace();
        }
    }

    // ---- for the start and the tests

    /**
     * A peer calls this device: the engine announces an incoming audio-video call from number,
     * shown as displayName (number when empty), which the app may answer or drop. Returns its call
     * index.
     */
    public static int raiseIncomingCall(String number, String displayName) {
        return raiseIncomingCall(number, displayName, false);
    }

    /**
     * As above; autoAnswer is the flag the peer's side sets on the call when this device is to
     * answer it by itself (the auto-answer mode the device uploaded to the server).
     */
    public static int raiseIncomingCall(String number, String displayName, boolean autoAnswer) {
        return raiseIncomingCall(number, displayName, autoAnswer, "");
    }

    /**
     * As above, for a call into meeting meetingId: the engine reports it as the call's session key.
     */
    public static int raiseIncomingCall(String number, String displayName, boolean autoAnswer,
                                        String meetingId) {
        synchronized (lock) {
            Call call = new Call(nextCallIndex++, true, number, meetingId, "CallMode_AudioVideo");
            call.addRemote(number, displayName);
            call.state = OFFERING;
            calls.put(call.callIndex, call);
            // The peer's extended info: its number, under the key the app reads.
            String append = gson.toJson(Collections.singletonMap("caller_number", number));
            CallInfo callInfo = new CallInfo(call.remotes.get(0).name, number, "PeerType_Peer",
                    call.callMode, autoAnswer, append);
            emit("onIncomingCall", params("callIndex", call.callIndex, "isConferenceInvite", false,
                    "callInfo", callInfo));
            return call.callIndex;
        }
    }

    /**
     * An external stream source (a camera or encoder on the network) offers session sessionId,
     * named name: the engine lists it as the only external stream session and reports its video on
     * the last dynamic surface the app offered (0 when none). Returns that surface's view id.
     */
    public static int raiseExStream(int sessionId, String name) {
        synchronized (lock) {
            int viewId = dynamicViewIds.isEmpty() ? 0 : dynamicViewIds.get(dynamicViewIds.size() - 1);
            Map<String, Object> session = params("sessionId", sessionId, "sessionName", name);
            emit("onExStreamSessions", params("sessionInfos", Collections.singletonList(session)));
            emit("onExStreamVideo", params("sessionId", sessionId, "sourceId", "exstream_" + sessionId,
                    "viewId", viewId, "width", 1920, "height", 1080, "ssrc", sessionId));
            return viewId;
        }
    }

    /**
     * Another participant (uri, shown as name) joins the connected call callIndex: the engine sends
     * the new roster and layout.
     */
    public static void raiseParticipantJoined(int callIndex, String uri, String name) {
        synchronized (lock) {
            Call call = calls.get(callIndex);
            if (call != null && CONNECTED.equals(call.state)) {
                call.addRemote(uri, name);
                emitRoster();
                emitLayout();
            }
        }
    }

    /**
     * The engine reports the room's recording state (RECORDING_STATE_ACTING, _IDLE, ...) with its
     * control uri.
     */
    public static void raiseRecordingState(String state, String controlUri) {
        emit("onRecordingState", new SdkRecordingState(controlUri, state, "", false));
    }

    /**
     * The far end of callIndex hangs up (or stops ringing) with the given reason.
     */
    public static void raiseRemoteHangup(int callIndex, String reason) {
        synchronized (lock) {
            Call call = calls.get(callIndex);
            if (call != null) {
                end(call, orEmpty(reason));
            }
        }
    }

    /**
     * How long a placed call rings before the peer answers; 1000 ms until set.
     */
    public static void setAnswerDelayMillis(long millis) {
        synchronized (lock) {
            answerDelayMillis = millis;
        }
    }

    /**
     * The engine's state of callIndex (CALL_STATE_*), or null when it has no such call.
     */
    public static String callState(int callIndex) {
        synchronized (lock) {
            Call call = calls.get(callIndex);
            return call == null ? null : call.state;
        }
    }

    /**
     * The JSON parameter of the last request of that name, or null when none came.
     */
    public static String lastParam(String function) {
        synchronized (lock) {
            return lastParams.get(function);
        }
    }

    /**
     * The configuration from init and later updateConfig calls, as JSON.
     */
    public static String config() {
        synchronized (lock) {
            return config.toString();
        }
    }

    public static boolean isInitialized() {
        synchronized (lock) {
            return initialized;
        }
    }

    public static boolean isFaceModelLoaded() {
        synchronized (lock) {
            return faceModelLoaded;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (lock) {
            if (engine != null) {
                engine.shutdownNow();
                engine = null;
            }
            listener = null;
            answerDelayMillis = DEFAULT_ANSWER_DELAY_MILLIS;
            config = new JsonObject();
            initialized = false;
            faceModelLoaded = false;
            lastParams.clear();
            nextCallIndex = 1;
            nextParticipantId = 1;
            calls.clear();
            micMuted = false;
            videoSending = true;
            audioRequested = false;
            layoutMode = null;
            layoutViewIds = new ArrayList<>();
            dynamicViewIds = new ArrayList<>();
            customLayoutMode = null;
            customParticipantIds = new ArrayList<>();
        }
    }

    // ---- JSON

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static JsonObject parseObject(String json) {
        if (isEmpty(json)) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(json);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** Appends a line to the engine log at the config's logPath, if it has one. */
    private static void log(String line) {
        String path = config.has("logPath") ? str(config, "logPath") : null;
        if (path == null) {
            return;
        }
        try {
            java.nio.file.Files.write(java.nio.file.Paths.get(path), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (java.io.IOException e) {
            // the engine goes on without its log
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    private static List<Integer> viewIds(JsonElement resources) {
        List<Integer> ids = new ArrayList<>();
        if (resources != null && resources.isJsonArray()) {
            JsonArray array = resources.getAsJsonArray();
            for (JsonElement resource : array) {
                ids.add(integer(resource.getAsJsonObject(), "viewId"));
            }
        }
        return ids;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
