/*
 * Keeps the last mute state the engine reported and writes a log line only when it changes, so a
 * steady stream of statistics yields one line per transition; init resets the state to unknown and
 * marks the controller enabled.
 */
package com.valvirex.module.call;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Map;

/**
 * Follows the microphone mute state the call engine reports in its audio statistics and logs each
 * change, so mute complaints can be traced in the log.
 */
public class MuteController {

    private static final Logger2 log = LoggerManager.getLogger("MuteController");

    /**
     * Key of the engine's audio statistics holding "true" while the microphone is muted.
     */
    static final String KEY_MIC_MUTED = "micMuted";

    private boolean enabled;
    /**
     * Boxed so null can mean no report seen since init; the comparison in onAudioInfo unboxes it
     * only after the null check.
     */
    private Boolean micMuted;

    /**
     * Starts following; the first statistics after this are logged whatever they say.
     */
    public void init() {
        micMuted = null;
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAudioInfo(Map<String, String> audioInfo) {
        String value = audioInfo.get(KEY_MIC_MUTED);
        // Statistics without the key leave the remembered state unchanged and log nothing.
        if (value == null) {
            return;
        }
        // parseBoolean ignores case and treats anything other than "true" as false, so an
        // unexpected value counts as unmuted.
        boolean muted = Boolean.parseBoolean(value);
        // Example: after init, reports of true, true, false log "muted" once and then "unmuted".
        if (micMuted == null || micMuted != muted) {
            micMuted = muted;
            log.info("engine reports microphone " + (muted ? "muted" : "unmuted"));
        }
    }
}
