/*
 * Coordinates capture, playback and routing for the audio module. A source request restarts the
 * capture engine with settings from AudioConfig. A sink request registers the source with
 * AudioPlay and, on first use, sets the audio mode, registers headset events, takes audio focus
 * and starts playback. The handler reacts to three kinds of events: focus changes mute and restore
 * output, headset changes reroute between Bluetooth SCO, a wired headset and the speaker, and
 * capture levels are posted on the EventBus. focusLost and wasPlaying carry state from a focus
 * loss to the next gain.
 */
package vulture.module.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class AudioHandler implements AudioFocusManager.FocusListener, HeadsetManager.HeadsetListener, LevelListener {
    private static final Logger2 log = LoggerManager.getLogger("AudioHandler");
    private final AudioPlay player;
    private AudioCapture engine;
    private boolean playing = false;

    private AudioConfig config;
    private Context context;
    private AudioManager audioManager;
    private EventBus messageSender;
    private boolean wasPlaying = false;
    private boolean focusLost = false;

    private HeadsetManager headsetManager;
    private AudioFocusManager focusManager;

    /**
     * Picks NullAudioEngine when the config asks for it and AudioRecorder otherwise, then
     * registers itself as level, headset and focus listener. Both managers are process singletons,
     * so a newer handler replaces an older one as their listener.
     */
    public AudioHandler(Context context, AudioConfig config, final AudioPlay player,
            EventBus messageSender) {
        this.context = context;
        if (config.usesNullEngine()) {
            engine = new NullAudioEngine();
        } else {
            engine = new AudioRecorder();
        }
        engine.setLevelCallback(this);
        this.player = player;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.config = config;
        this.messageSender = messageSender;

        log.debug("AudioHandler Constructor: manufacture = " + Build.MANUFACTURER + ", model = "
            + Build.MODEL + ", version = " + Build.VERSION.RELEASE + " ,AE = "
            + this.config.isNewAlignMode());

        headsetManager = HeadsetManager.getInstance(context);
        headsetManager.setListener(this);
        focusManager = AudioFocusManager.getInstance(context);
        focusManager.setFocusListener(this);
    }

    public void close() {
        log.debug("AudioHandler close");

        // The mode returns to normal before capture and playback stop. Output is unmuted so the
        // next session does not start silent, and headset events stop once the receiver is
        // unregistered.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        engine.stopCapture();
        player.stopPlay();
        setMute(false);
        headsetManager.unregister();
    }

    @Override
    public void onFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                log.debug("onAudioFocusChange: gain focus!");
                // Only a gain that follows a loss recorded here has any effect; a stray gain is
                // ignored. Output is unmuted only when isPlaying was false at the time of the
                // loss, and routing is then applied again.
                if (focusLost) {
                    focusLost = false;
                    if (!wasPlaying) {
                        setMute(false);
                    }
                    resumeAudioState();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                log.debug("onAudioFocusChange: loss transient can duck! do nothing");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                log.debug("onAudioFocusChange: loss transient!");
                // A second loss while focus is already lost is ignored, so wasPlaying keeps the
                // value from before the first loss.
                if (focusLost) {
                    break;
                }
                focusLost = true;
                wasPlaying = isPlaying();
                setMute(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                log.debug("onAudioFocusChange: loss focus!");
                if (focusLost) {
                    break;
                }
                focusLost = true;
                wasPlaying = isPlaying();
                setMute(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLevelChanged(int level, int peak) {
        // Only the smoothed level is forwarded, as message 3129; the peak is dropped.
        messageSender.post(Message2.obtain(3129, level));
    }

    public void onAudioSourceRequested(String sourceId) {
        log.debug("AudioHandler onAudioSourceRequested sourceId=" + sourceId);

        // Capture is stopped before initRecorder, so the engine is rebuilt from a stopped state.
        engine.stopCapture();
        int speakerRate = 0;
        // The HDMI speaker rate is passed only when this system setting names hdmi, in any case,
        // and the config has a positive rate. For example, the setting "HDMI" with a rate of 48000
        // passes 48000, and any other output passes 0.
        String audioOutPutDevice = Settings.System.getString(context.getContentResolver(),
            "audiooutperferred");
        if (audioOutPutDevice != null) {
            if (audioOutPutDevice.equalsIgnoreCase("hdmi")) {
                if (config.isSpeakerRateSet() && config.getSpeakerRate() > 0) {
                    log.debug("audioDiagnoseProcess set speaker rate" + config.getSpeakerRate());
                    speakerRate = config.getSpeakerRate();
                } else {
                    log.debug("Not set audio param:" + config.isSpeakerRateSet() + " rate"
                        + config.getSpeakerRate());
                }
            }
        } else {
            log.debug("Not set audio param:" + audioOutPutDevice);
        }
        engine.initRecorder(config.getAudioSource(), config.getSampleRate(),
            config.usesEmbeddedAec(), speakerRate, config.isNewAlignMode(), config.isAgcEnabled());

        engine.startCaptureWithSource(sourceId);
        // Without the embedded canceler, the player is given the captured source id as its
        // loopback reference.
        if (!config.usesEmbeddedAec())
            player.setLoopbackSourceId(sourceId);

    }

    public void onAudioSinkRequested(String sourceId, int key) {
        log.debug("onAudioSinkRequested sourceId = " + sourceId + ", sourceKey = " + key);

        // Key 2 marks a content source, which is added to the player's content registry; any other
        // key replaces the single people source.
        if (key == 2) {
            player.registerContentSourceID(sourceId);
        } else {
            player.setPeopleSourceId(sourceId);
        }

        // Once the player is initialized, a further sink only records its source id. Mode, headset
        // events, focus and playback are set up only for the first sink.
        if (player.isInit()) {
            return;
        }
        /* 设置mode类型 */
        audioManager.setMode(config.getAudioMode());
        headsetManager.register();
        if (focusManager != null) {
            focusManager.requestFocus();
            // focusLost is reset so that the next loss callback is recorded.
            focusLost = false;
        }
        // The player is stopped before initPlay, so it restarts with the configured channel count
        // and rate.
        player.stopPlay();
        player.initPlay(config.getPlaybackChannels(), config.getPlaybackRate());
        player.startPlay();
    }

    public void setMute(boolean isMute) {
        player.setMute(isMute);
    }

    public void setGain(int gain) {
        engine.setInDRCParam(gain);
    }

    @Override
    public void onHeadsetChanged(int type, int state) {
        log.debug("onHeadsetStateChanged type: " + type + ", state: " + state);
        resumeAudioState();
    }

    public void onAudioSourceReleased(String sourceId) {
        log.debug("AudioHandler onAudioSourceReleased sourceId = " + sourceId);

        player.setLoopbackSourceId(null);
        engine.stopCapture();
    }

    public void onAudioSinkReleased(String sourceId, int key) {
        log.debug("onAudioSinkReleased sourceId = " + sourceId + ", sourceKey = " + key);
        if (key == 2) {
            player.unregisterContentSourceID(sourceId);
        } else {
            player.setPeopleSourceId(null);
        }
        // Playback and focus are kept until neither a people nor a content source is left. Then
        // both are released and focusLost is set, as after a loss.
        if (player.hasNoSource()) {
            log.debug("onAudioSinkReleased: stop play");
            player.stopPlay();
            if (focusManager != null) {
                focusManager.releaseFocus();
                focusLost = true;
            }
            playing = false;
        }
    }

    public void setLoopback(boolean isMute) {
        // Mutes or unmutes the capture engine through its inherited setMute; AudioModule.setMute
        // routes here.
        engine.setMute(isMute);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Synchronized so that calls from the headset and focus callbacks do not interleave their mode
     * and routing changes.
     */
    public synchronized void resumeAudioState() {
        log.debug("resumeAudioState: bluetooth: " + headsetManager.isBluetoothConnected() + ", a2dp: "
            + headsetManager.isA2dpConnected() + ", wired headset: "
            + headsetManager.isWiredConnected());
        log.debug("resumeAudioState: before setMode, mode: " + audioManager.getMode());
        // A connected Bluetooth headset profile wins: the mode is set to normal, SCO is requested
        // on and the speakerphone is turned off. Otherwise SCO is turned off, the speakerphone is
        // on unless a wired headset is plugged in, and the configured mode is restored.
        if (headsetManager.isBluetoothConnected()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            log.debug("resumeAudioState: before setBluetoothOn, bluetoothScoOn: "
                + audioManager.isBluetoothScoOn());
            headsetManager.setBluetoothOn(true);
            log.debug("resumeAudioState: before setSpeakerphoneOn, speakerOn: "
                + audioManager.isSpeakerphoneOn());
            audioManager.setSpeakerphoneOn(false);
        } else {
            headsetManager.setBluetoothOn(false);
            log.debug("resumeAudioState: before setSpeakerphoneOn, speakerOn: "
                + audioManager.isSpeakerphoneOn());
            if (headsetManager.isWiredConnected()) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
            }
            log.debug("resumeAudioState: before setMode, mode: " + audioManager.getMode());
            /* 设置mode类型 */
            audioManager.setMode(config.getAudioMode());
        }
        log.debug("resumeAudioState: after setMode, mode: " + audioManager.getMode());
    }

    public void setSourceType(int type) {
        engine.setSpkSampleRate(type);
    }

    public void setSourceId(String sourceId) {
        engine.setSourceId(sourceId);
    }

    public void setAecEnabled(boolean enable) {
        log.debug("enableAEC: enable: " + enable);
        // The boolean is passed on as aecType 1 or 0.
        engine.setEnableAec(enable ? 1 : 0);
    }

}
