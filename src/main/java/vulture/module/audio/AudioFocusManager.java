/*
 * Wraps AudioManager focus requests for the voice-call stream in one process-wide instance and
 * relays focus changes to a single FocusListener. requestFocus and releaseFocus are paired through
 * the focused flag, which changes only when the platform grants the request, so a repeated call in
 * the same state only logs. The media-button receiver is registered before each focus request and
 * unregistered before each abandon.
 */
package vulture.module.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * 音频焦点管理类
 *
 */

public class AudioFocusManager {
    private static final Logger2 log = LoggerManager.getLogger("AudioFocusManager");
    private static AudioFocusManager instance = null;
    private AudioManager audioManager = null;
    private ComponentName mediaButtonReceiver = null;
    private boolean focused = false;
    private FocusListener focusListener = null;

    /**
     * Created lazily without synchronization. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (null == instance) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    private AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(context.getPackageName(),
            BroadcastReceiver.class.getName());
    }

    /**
     * Kept as one instance because abandonAudioFocus has to be given the same listener that
     * requestAudioFocus registered.
     */
    private OnAudioFocusChangeListener audioFocusChangeListener = new OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            log.debug("audio focus changed to " + focusChange);
            if (focusListener != null) {
                focusListener.onFocusChange(focusChange);
            }
        }
    };

    public void requestFocus() {
        if (focused) {
            log.warn("requestFocus, current state is focused");
            return;
        }

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // Requests transient gain on the voice-call stream. A denied request leaves focused false,
        // so a later call tries again.
        int audioFocusResult = audioManager.requestAudioFocus(audioFocusChangeListener,
            AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            log.debug("requestFocus, request focus success");
            focused = true;
        } else {
            log.debug("requestFocus, request focus failed");
        }
    }

    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    public void releaseFocus() {
        if (!focused) {
            log.warn("releaseFocus, current state isn't focused");
            return;
        }

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        // If the abandon is not granted, focused stays true and releaseFocus can be retried.
        int audioFocusResult = audioManager.abandonAudioFocus(audioFocusChangeListener);
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            log.debug("releaseFocus, request focus success");
            focused = false;
        } else {
            log.debug("releaseFocus, request focus failed");
        }
    }

    public interface FocusListener {
        public void onFocusChange(int focusChange);
    }

}
