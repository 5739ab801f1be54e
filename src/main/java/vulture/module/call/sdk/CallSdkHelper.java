/*
 * Turns each typed call-control request into one native engine call. Every public method packs its
 * arguments under fixed key names with params, and call serializes that map to JSON and hands it,
 * with the function name, to CallSdkJni.call. For requestStream and setCustomLayout, call
 * serializes the data object itself instead of a map. No state is kept between calls except the
 * logger, so the methods add no ordering rules of their own. Most methods discard the engine's
 * answer; generateCallIndex, calcAudio, getStatistics and getAudioInfo decode it as an integer, a
 * JSON object or a string map.
 */
package vulture.module.call.sdk;

import com.valvirex.json.JsonUtils;
import com.valvirex.module.call.data.CustomLayout;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.UILayoutResource;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vulture.module.audio.AudioCalcResult;

/**
 * CallSdk over CallSdkJni: each request is sent under its own name with its arguments as a JSON
 * object, whose keys are the parameter names below; results come back as JSON or plain strings.
 */
public class CallSdkHelper implements CallSdk {

    private static final Logger2 log = LoggerManager.getLogger("CallSdkHelper");

    /**
     * Builds the JSON parameter from alternating keys and values, in order.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        // A LinkedHashMap keeps the keys in the order given. A key given twice keeps its first
        // position but takes the later value.
        Map<String, Object> params = new LinkedHashMap<>();
        // Stepping by two and stopping when a pair is incomplete drops an unmatched trailing key:
        // params("a", 1, "b") yields only {a=1}, and params() yields an empty map.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Every even position must hold a String, or the cast throws ClassCastException.
            // Values may be any object, including null and arrays.
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Every request except log goes through here. It logs the function name before the native call
     * and the result after it, so a request that does not come back shows only its first line.
     */
    private static String call(String function, Object param) {
        String json = JsonUtils.toJson(param);
        log.debug("call " + function);
        // Returns only when the native call does, and the answer is handed back unchanged, null
        // included.
        String result = CallSdkJni.call(function, json);
        log.debug(String.format("call f=%s, result=%s", function, result));
        return result;
    }

    /**
     * Writes one formatted app log line into the engine's log. Not logged itself, since app log
     * lines come back here.
     */
    public void log(String line) {
        CallSdkJni.call("log", JsonUtils.toJson(params("message", line)));
    }

    @Override
    public void init(String config) {
        // The config string is sent as one JSON string value under "config", not merged into the
        // parameter object.
        call("init", params("config", config));
    }

    @Override
    public void updateConfig(String config) {
        call("updateConfig", params("config", config));
    }

    @Override
    public void reset(int mode) {
        call("reset", params("mode", mode));
    }

    @Override
    public void refresh() {
        // An empty map, so the engine still receives a JSON object, just one with no keys.
        call("refresh", params());
    }

    @Override
    public void setIntParam(String key, int value) {
        // Key and value travel as two separate entries, {"key": key, "value": value}, not as one
        // entry named by the key.
        call("setIntParam", params("key", key, "value", value));
    }

    @Override
    public void setBoolParam(String key, boolean value) {
        call("setBoolParam", params("key", key, "value", value));
    }

    @Override
    public void setFlag(boolean value) {
        call("setFlag", params("value", value));
    }

    @Override
    public void setFeature(boolean enabled, int feature) {
        call("setFeature", params("enabled", enabled, "feature", feature));
    }

    /**
     * Sends the connection type and the local address; a state without an address sends "".
     */
    @Override
    public void setNetworkConfig(NetworkState state) {
        // Both null checks run before getHostAddress is reached. For example, a state with type 1
        // and a null address sends {type: 1, address: ""}.
        String address = state == null || state.address == null ? "" : state.address.getHostAddress();
        // A null state is sent as type -1 together with the empty address.
        call("setNetworkConfig", params("type", state == null ? -1 : state.type, "address", address));
    }

    @Override
    public void reportEvent(String event) {
        call("reportEvent", params("event", event));
    }

    @Override
    public void sendCommand(String command, int code) {
        call("sendCommand", params("command", command, "code", code));
    }

    /**
     * The engine answers with the index as a decimal string.
     */
    @Override
    public int generateCallIndex() {
        // A null answer throws NullPointerException at trim, and a non-numeric one throws
        // NumberFormatException. An answer of " 7\n" trims to "7" and gives 7.
        return Integer.parseInt(call("generateCallIndex", params()).trim());
    }

    @Override
    public void makeCall(int callIndex, String uri, String[] asrUris, String[] uris, String peerType,
                         String callMode, String meetingId, String source, String displayName,
                         String localName, String pairedUri, boolean observer, String extendedInfo,
                         String cameraId) {
        // Arguments go in the order of the parameter list, each under its own parameter name. The
        // two String arrays, asrUris and uris, are values like any other and are serialized as
        // arrays.
        call("makeCall", params("callIndex", callIndex, "uri", uri, "asrUris", asrUris,
                "uris", uris, "peerType", peerType, "callMode", callMode, "meetingId", meetingId,
                "source", source, "displayName", displayName, "localName", localName,
                "pairedUri", pairedUri, "observer", observer, "extendedInfo", extendedInfo,
                "cameraId", cameraId));
    }

    @Override
    public void startGroupCall(int callIndex, String boardId, String[] asrUris, String[] uris,
                               String callMode, String config, String source, String pairedUri,
                               String cameraId) {
        // Same shape as makeCall, with boardId and config in place of the single-peer fields, and
        // without observer, displayName, localName or extendedInfo.
        call("startGroupCall", params("callIndex", callIndex, "boardId", boardId,
                "asrUris", asrUris, "uris", uris, "callMode", callMode, "config", config,
                "source", source, "pairedUri", pairedUri, "cameraId", cameraId));
    }

    @Override
    public void answerCall(int callIndex, String remoteUri, String peerType, String callMode,
                           boolean observer, String localName, String pairedUri, boolean pairing,
                           String extendedInfo, String cameraId) {
        // Mirrors makeCall, with remoteUri in place of uri and an extra pairing flag; callIndex
        // names the call to answer.
        call("answerCall", params("callIndex", callIndex, "remoteUri", remoteUri,
                "peerType", peerType, "callMode", callMode, "observer", observer,
                "localName", localName, "pairedUri", pairedUri, "pairing", pairing,
                "extendedInfo", extendedInfo, "cameraId", cameraId));
    }

    @Override
    public void dropCall(int callIndex, String reason) {
        // The reason string is forwarded as given, null included.
        call("dropCall", params("callIndex", callIndex, "reason", reason));
    }

    @Override
    public void changeCallMode(int callIndex, String callMode) {
        call("changeCallMode", params("callIndex", callIndex, "callMode", callMode));
    }

    @Override
    public void sendDtmf(int callIndex, String remoteUri, String tone) {
        call("sendDtmf", params("callIndex", callIndex, "remoteUri", remoteUri, "tone", tone));
    }

    @Override
    public void sendCallUris(int callIndex, String[] uris, String error) {
        call("sendCallUris", params("callIndex", callIndex, "uris", uris, "error", error));
    }

    @Override
    public void setSessionParam(int callIndex, String key, int value) {
        // Unlike setIntParam, this one is scoped to a single call by callIndex as well as a key.
        call("setSessionParam", params("callIndex", callIndex, "key", key, "value", value));
    }

    @Override
    public void setSessionMode(int callIndex, String mode) {
        call("setSessionMode", params("callIndex", callIndex, "mode", mode));
    }

    @Override
    public void setSessionOption(int callIndex, String option) {
        call("setSessionOption", params("callIndex", callIndex, "option", option));
    }

    @Override
    public void setMediaMute(int callIndex, String mediaType, boolean mute) {
        call("setMediaMute", params("callIndex", callIndex, "mediaType", mediaType, "mute", mute));
    }

    @Override
    public void setMuted(boolean muted) {
        call("setMuted", params("muted", muted));
    }

    @Override
    public void setVideoSending(boolean send) {
        call("setVideoSending", params("send", send));
    }

    @Override
    public void setMediaOption(int option) {
        // The option is a bare integer code with no key name of its own.
        call("setMediaOption", params("option", option));
    }

    @Override
    public void setMediaParams(int width, int height) {
        call("setMediaParams", params("width", width, "height", height));
    }

    /**
     * The stream goes as its own JSON object (width, height, framerate, bandwidth,
     * resolutionIndex).
     */
    @Override
    public void requestStream(RequestStream stream) {
        // The object is passed to call without being wrapped by params, so its own fields become
        // the top-level JSON keys.
        call("requestStream", stream);
    }

    @Override
    public void startStream(int callIndex, int streamType, int mediaType) {
        // startStream and stopStream send the same three keys, so a stop names the stream exactly
        // as its start did.
        call("startStream", params("callIndex", callIndex, "streamType", streamType,
                "mediaType", mediaType));
    }

    @Override
    public void stopStream(int callIndex, int streamType, int mediaType) {
        call("stopStream", params("callIndex", callIndex, "streamType", streamType,
                "mediaType", mediaType));
    }

    @Override
    public void resetContent() {
        call("resetContent", params());
    }

    @Override
    public void stopSharing() {
        call("stopSharing", params());
    }

    @Override
    public void startWhiteboard(int callIndex) {
        call("startWhiteboard", params("callIndex", callIndex));
    }

    @Override
    public void stopWhiteboard(int callIndex) {
        call("stopWhiteboard", params("callIndex", callIndex));
    }

    @Override
    public void setVideoInputCheck(boolean enabled) {
        call("setVideoInputCheck", params("enabled", enabled));
    }

    @Override
    public void setLayoutResources(String layoutMode, List<UILayoutResource> resources) {
        // The resource list is serialized as an array under "resources", next to the layout mode
        // string.
        call("setLayoutResources", params("layoutMode", layoutMode, "resources", resources));
    }

    @Override
    public void setDynamicLayoutResources(List<UILayoutResource> resources) {
        // Same resource list shape as setLayoutResources, but without a layout mode.
        call("setDynamicLayoutResources", params("resources", resources));
    }

    /**
     * The layout goes as its own JSON object (layoutMode, immediate, layoutInfos,
     * subscribeUris).
     */
    @Override
    public void setCustomLayout(CustomLayout layout) {
        // Like requestStream, the layout is sent unwrapped, so its fields are the top-level keys.
        call("setCustomLayout", layout);
    }

    @Override
    public void subscribeUris(List<String> uris) {
        call("subscribeUris", params("uris", uris));
    }

    @Override
    public void setAudioMode(int mode, int value, int option) {
        call("setAudioMode", params("mode", mode, "value", value, "option", option));
    }

    @Override
    public void setAudioDataPath(String path) {
        call("setAudioDataPath", params("path", path));
    }

    @Override
    public void setAudioDumpPath(String path) {
        call("setAudioDumpPath", params("path", path));
    }

    @Override
    public void setAudioRoute(String route) {
        call("setAudioRoute", params("route", route));
    }

    /**
     * The engine answers with an AudioCalcResult JSON object.
     */
    @Override
    public AudioCalcResult calcAudio(String mode, boolean vbcEnabled, boolean measure) {
        // The three flags go under mode, vbcEnabled and measure, and the answer is decoded by
        // JsonUtils.fromJson into AudioCalcResult.
        return JsonUtils.fromJson(call("calcAudio", params("mode", mode, "vbcEnabled", vbcEnabled,
                "measure", measure)), AudioCalcResult.class);
    }

    /**
     * An empty or null answer gives null.
     */
    @Override
    public StatisticsInfo getStatistics() {
        return JsonUtils.fromJson(call("getStatistics", params()), StatisticsInfo.class);
    }

    /**
     * A JSON object of strings; an empty or null answer gives null.
     */
    @Override
    public Map<String, String> getAudioInfo() {
        return JsonUtils.parseStringMap(call("getAudioInfo", params()));
    }
}
