/*
 * Lists the engine operations, grouped into setup, calls, media, layout, audio and statistics.
 * Almost every method returns void, so its outcome is seen only through the listener;
 * generateCallIndex, calcAudio, getStatistics and getAudioInfo are the only ones that hand a value
 * straight back. Call-scoped methods take the index first, while setMuted, setVideoSending,
 * requestStream and the audio routing methods act without one.
 */
package vulture.module.call.sdk;

import com.valvirex.module.call.data.CustomLayout;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.UILayoutResource;
import com.jalrovik.network.NetworkState;

import java.util.List;
import java.util.Map;

import vulture.module.audio.AudioCalcResult;

/**
 * The requests CallModuleProcessor makes to the call engine. Calls are named by call index, the
 * id the engine hands out in generateCallIndex. The engine answers through
 * CallSdkJniListener.
 */
public interface CallSdk {

    // ---- engine setup

    /**
     * Starts the engine with its JSON configuration (folders, log level, device model...).
     */
    void init(String config);

    /**
     * Merges a JSON object of configuration values into the engine's configuration.
     */
    void updateConfig(String config);

    void reset(int mode);

    /**
     * Makes the engine apply the current layout and stream settings again.
     */
    void refresh();

    void setIntParam(String key, int value);

    void setBoolParam(String key, boolean value);

    void setFlag(boolean value);

    /**
     * The flag comes before the feature id, the reverse of setIntParam and setBoolParam, which put
     * the key first.
     */
    void setFeature(boolean enabled, int feature);

    void setNetworkConfig(NetworkState state);

    void reportEvent(String event);

    void sendCommand(String command, int code);

    // ---- calls

    int generateCallIndex();

    /**
     * Fourteen positional parameters, many of them Strings, so a swapped argument still compiles;
     * the index must come from generateCallIndex.
     */
    void makeCall(int callIndex, String uri, String[] asrUris, String[] uris, String peerType,
                  String callMode, String meetingId, String source, String displayName,
                  String localName, String pairedUri, boolean observer, String extendedInfo,
                  String cameraId);

    /**
     * Unlike makeCall, it takes a boardId and a config string but no peer type, display name or
     * observer flag.
     */
    void startGroupCall(int callIndex, String boardId, String[] asrUris, String[] uris,
                        String callMode, String config, String source, String pairedUri,
                        String cameraId);

    void answerCall(int callIndex, String remoteUri, String peerType, String callMode,
                    boolean observer, String localName, String pairedUri, boolean pairing,
                    String extendedInfo, String cameraId);

    void dropCall(int callIndex, String reason);

    void changeCallMode(int callIndex, String callMode);

    void sendDtmf(int callIndex, String remoteUri, String tone);

    void sendCallUris(int callIndex, String[] uris, String error);

    void setSessionParam(int callIndex, String key, int value);

    void setSessionMode(int callIndex, String mode);

    void setSessionOption(int callIndex, String option);

    // ---- media

    void setMediaMute(int callIndex, String mediaType, boolean mute);

    /**
     * Takes no call index, unlike setMediaMute, which mutes one media type of one call.
     */
    void setMuted(boolean muted);

    void setVideoSending(boolean send);

    void setMediaOption(int option);

    void setMediaParams(int width, int height);

    void requestStream(RequestStream stream);

    void startStream(int callIndex, int streamType, int mediaType);

    /**
     * Takes the same index, stream type and media type triple as startStream.
     */
    void stopStream(int callIndex, int streamType, int mediaType);

    void resetContent();

    void stopSharing();

    void startWhiteboard(int callIndex);

    void stopWhiteboard(int callIndex);

    void setVideoInputCheck(boolean enabled);

    // ---- layout

    void setLayoutResources(String layoutMode, List<UILayoutResource> resources);

    /**
     * Unlike setLayoutResources, it takes no layout mode string.
     */
    void setDynamicLayoutResources(List<UILayoutResource> resources);

    void setCustomLayout(CustomLayout layout);

    void subscribeUris(List<String> uris);

    // ---- audio

    void setAudioMode(int mode, int value, int option);

    void setAudioDataPath(String path);

    void setAudioDumpPath(String path);

    void setAudioRoute(String route);

    /**
     * Returns its result directly, so the caller waits for the engine's calculation instead of a
     * listener event.
     */
    AudioCalcResult calcAudio(String mode, boolean vbcEnabled, boolean measure);

    // ---- statistics

    /**
     * Null when the engine has none.
     */
    StatisticsInfo getStatistics();

    /**
     * Null when the engine has none.
     */
    Map<String, String> getAudioInfo();
}
