/*
 * Serves as the entry point of the audio module: it builds one AudioHandler and forwards source,
 * sink, gain, mute and echo-cancel calls to it. Source requests and releases with key 2 are
 * ignored, while sink calls pass the key through. Releasing any other source also closes the
 * handler, which resets the mode, stops playback and unregisters headset events.
 */
package vulture.module.audio;

import android.content.Context;

import com.valvirex.message.EventBus;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class AudioModule {
    private static final Logger2 log = LoggerManager.getLogger("AudioModule");
    private final AudioConfig config;
    private AudioHandler handler;
    private Context context;

    public AudioModule(Context context, final AudioConfig config, final AudioPlay player,
        EventBus messageSender) {
        this.context = context;
        this.config = config;
        handler = new AudioHandler(this.context, this.config, player, messageSender);
    }

    protected void stopPreviousCapture() {

    }

    public void setGain(int gain) {
        handler.setGain(gain);
    }

    public void setSourceId(String sourceId) {
        handler.setSourceId(sourceId);
    }

    public void onAudioSourceRequested(String sourceId, int key) {

        if (key == 2) {
            log.debug("onAudioSourceRequested: ignore content audio source");
        } else {
            stopPreviousCapture();
            handler.onAudioSourceRequested(sourceId);
        }
    }

    public void setMute(boolean isMute) {
        // This mute affects capture, not playback: it becomes the handler's loopback setting.
        handler.setLoopback(isMute);
    }

    protected void close() {
        handler.close();
    }

    public void setSourceType(int type) {
        handler.setSourceType(type);
    }

    public void onAudioSourceReleased(String sourceId, int key) {

        if (key == 2) {
            log.debug("onAudioSourceReleased: ignore content audio source");
        } else {
            handler.onAudioSourceReleased(sourceId);
            // close stops the player even if sinks are still registered.
            close();
        }
    }

    public void setAecEnabled(boolean enable) {
        log.debug("enableAEC: enable: " + enable);
        handler.setAecEnabled(enable);
    }

    public void onAudioSinkRequested(String sourceId, int key) {
        handler.onAudioSinkRequested(sourceId, key);
    }

    public void onAudioSinkReleased(String sourceId, int key) {
        handler.onAudioSinkReleased(sourceId, key);
    }
}
