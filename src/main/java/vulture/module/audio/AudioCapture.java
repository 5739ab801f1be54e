/*
 * Base class for audio capture back ends: subclasses implement recorder setup, start, stop and
 * tuning, while this class holds the mute, enabled and source-id state they share.
 */
package vulture.module.audio;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public abstract class AudioCapture {

    /**
     * Volatile because it is written through setMute on the caller's thread and read by a
     * subclass's capture thread.
     */
    protected volatile boolean muted = false;

    protected static final Logger2 logger = LoggerManager.getLogger("AudioCapture");
    private volatile boolean enabled = true;
    protected String sourceId;

    public abstract void stopCapture();
    public abstract void setInDRCParam(int rate);
    public abstract void initRecorder(int audioSource, int sampleRate, boolean usingHardwareAEC,
                             int spkSampleRate, boolean enableNewAlignMode, boolean agcStatus);
    public abstract void startCaptureWithSource(String sourceId);
    public abstract void setLevelCallback(LevelListener listener);

    public void setMute(boolean mute) {
        logger.debug("AudioCapture.setMute from " + muted + " to " + mute);
        this.muted = mute;
    }
    public abstract void setSpkSampleRate(int spkSampleRate);
    public abstract void setEnableAec(int enableAec);
    public void setSourceId(String sourceId) {
        // The two embedded camera ids are stored as null, so a subclass that checks for an empty
        // source id treats them as having no external source.
        if ("EMBEDDED_CAMERA_2".equals(sourceId)
                || "EMBEDDED_CAMERA_1".equals(sourceId)) {
            sourceId = null;
        }
        this.sourceId = sourceId;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
