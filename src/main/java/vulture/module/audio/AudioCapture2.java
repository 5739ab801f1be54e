/*
 * Records 16-bit mono PCM from the platform AudioRecord on a dedicated thread, reading about 20 ms
 * at a time, and turns each chunk into a smoothed level and a held peak for the registered
 * LevelListener. initRecorder has to run first. It creates the recording flag and the level meter,
 * builds the recorder through createRecorder, and attaches an AcousticEchoCanceler to the
 * recorder's session when embedded echo cancel is requested. startCaptureWithSource then starts
 * the reader thread. stopCapture clears the shared flag, waits for that thread to stop the
 * recorder, and releases the recorder and the canceler.
 */
package vulture.module.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.SystemClock;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频捕捉类
 *
 */
public class AudioCapture2 extends AudioCapture {
    protected static final Logger2 log = LoggerManager.getLogger("CheckAudioCapture");
    /**
     * Shared between the caller and the reader thread. startCaptureWithSource sets it only through
     * compareAndSet from false, and the reader loop exits once stopCapture clears it. It stays
     * null until initRecorder runs.
     */
    private AtomicBoolean recording = null;
    /**
     * Size of one read in bytes, computed in createRecorder. The reader thread allocates its
     * buffer with this size and requests exactly this many bytes on each read.
     */
    private int bufferBytes;
    private AudioRecord recorder;
    private Thread captureThread;

    private AcousticEchoCanceler echoCanceler;
    /**
     * Copied from usingEmbedAE in initRecorder; it decides whether a platform echo canceler is
     * attached to the recorder session.
     */
    private boolean embeddedAec = false;
    private LevelListener levelListener;
    private AudioLevelMeter levelMeter = null;

    /**
     * Returns a ready recorder or null. It also stores the recorder in the recorder field, and it
     * sets bufferBytes once the minimum buffer size is known, even if the recorder then fails to
     * initialize.
     */
    private AudioRecord createRecorder(int audioSource, int sampleRate) {

        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize reports an unsupported rate or format as ERROR_BAD_VALUE, so no
            // recorder is built for that combination.
            if (AudioRecord.ERROR_BAD_VALUE == minBufferSize) {
                log.warn("getAudioRecord: getMinBufferSize failed, audioSource=" + audioSource
                    + ", sampleRate = " + sampleRate);
                return null;
            }
            // At 16000 Hz this is 16000 * 16 / 8 * 20 / 1000 = 640 bytes, which is 320 samples; at
            // 44100 Hz it is 1764 bytes.
            this.bufferBytes = sampleRate * Short.SIZE / 8 * 20 / 1000; // read
                                                                        // 20ms
                                                                        // data;
            int bufferSize;

            // The internal buffer must hold at least the platform minimum and more than one read.
            // With a 640-byte read and a minimum of, say, 1280, the else branch gives 2560; when
            // the read is larger than the minimum, the two are added.
            if (bufferBytes > minBufferSize) {
                bufferSize = bufferBytes + minBufferSize;
            } else {
                bufferSize = 2 * minBufferSize;
            }
            this.recorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            // A constructor that does not throw can still leave the recorder uninitialized, so the
            // unusable object is released here before null is returned.
            if (this.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                log.warn("getAudioRecord: try audioSource (" + audioSource + "),  sampleRate ("
                    + sampleRate + ") failed.");
                this.recorder.release();
                this.recorder = null;

                return null;
            }

            log.debug("getAudioRecord successful, sampleRate = " + sampleRate + ", audioSource = "
                + audioSource + ", bufferSize = " + bufferSize);

            return this.recorder;
        } catch (Exception e) {
            log.warn("getAudioRecord failed, sampleRate = " + sampleRate + ", audioSource = "
                + audioSource + ", error: " + e.getMessage());
            return null;
        }
    }

    private void onAecUnavailable() {

    }

    /**
     * Returns false when no canceler exists, so it can be called after initAec failed or was
     * skipped.
     */
    private boolean releaseAec() {
        if (null == echoCanceler) {
            return false;
        }
        log.debug("releaseAEC");

        echoCanceler.setEnabled(false);
        echoCanceler.release();
        echoCanceler = null;

        return true;
    }

    /**
     * Treats a positive read count as working capture and anything else, including zero and
     * negative error codes, as not working. It forwards that result to the inherited setEnabled on
     * every read.
     */
    private boolean updateAecState(int bytesCnt) {

        boolean isEnabled = bytesCnt > 0;

        setEnabled(isEnabled);

        if (!isEnabled) {
            onAecUnavailable();
        }

        return isEnabled;
    }

    /**
     * A negative session id, or a device without AcousticEchoCanceler support, is rejected before
     * create is tried; create can also return null or throw. The method returns what the effect
     * reports after being enabled, which can be false even when creation succeeded.
     */
    private boolean initAec(int audioSession) {
        if (audioSession < 0) {
            log.warn("initAEC: bad audioSession " + audioSession);
            return false;
        }

        if (!AcousticEchoCanceler.isAvailable()) {
            log.warn("initAEC: AcousticEchoCanceler.isAvailable() false");
            return false;
        }

        try {
            this.echoCanceler = AcousticEchoCanceler.create(audioSession);
            if (this.echoCanceler == null) {
                log.warn("initAEC: canceler create fail");
                return false;
            }
        } catch (Exception e) {
            log.warn("initAEC: create aec exception, " + e.getMessage());
            return false;
        }
        this.echoCanceler.setEnabled(true);
        log.debug("initAEC: canceler Enabled = " + this.echoCanceler.getEnabled());

        return this.echoCanceler.getEnabled();
    }

    /**
     * Stops capture: it clears the flag, joins the thread, releases the recorder and the echo
     * canceler. It returns early if no recorder exists.
     */
    @Override
    public void stopCapture() {
        log.debug("stopCapture enter");

        if (this.recorder == null) {
            log.warn("stopCapture failed: recorder is null");
            return;
        }
        // Clearing the flag first lets the reader loop finish its current read and exit. join then
        // waits for the thread to call stop on the recorder, so the release below never overlaps a
        // running read.
        this.recording.set(false);

        try {
            if (this.captureThread != null) {
                this.captureThread.join();
            }
        } catch (InterruptedException e) {
            log.warn("stopCapture: recordingThread join failed, message is " + e.getMessage());
        } finally {
            // The thread reference is dropped even when join is interrupted.
            this.captureThread = null;
        }

        try {
            this.recorder.release();
        } catch (Exception e) {
            log.warn("stopCapture: release recorder failed, message is " + e.getMessage());
        } finally {
            this.recorder = null;
        }

        releaseAec();

        log.debug("stopCapture exit");
    }

    @Override
    public void setInDRCParam(int gain) {

    }

    @Override
    public void initRecorder(int audioSource, int sampleRate, boolean usingEmbedAE,
        int hdmiSampleRate, boolean enableNewAlignMode, boolean statusOfAGC) {

        // A fresh flag and meter on every init reset the running state and the level smoothing
        // history of any earlier capture.
        this.recording = new AtomicBoolean(false);
        this.levelMeter = new AudioLevelMeter();

        this.embeddedAec = usingEmbedAE;

        log.debug("initRecorder: audioSource=" + audioSource + ", sampleRate=" + sampleRate
            + ", usingEmbedAE=" + usingEmbedAE + ", enableNewAlignMode=" + enableNewAlignMode
            + "，statusOfAGC" + statusOfAGC);

        this.recorder = createRecorder(audioSource, sampleRate);
        if (this.recorder == null) {
            log.debug("initRecorder: getAudioRecord failed");
            return;
        }

        // A canceler failure is only logged; capture still goes ahead without it.
        if (this.embeddedAec) {
            initAec(this.recorder.getAudioSessionId());
        }
    }

    @Override
    public void startCaptureWithSource(String sourceId) {
        // A null recorder means initRecorder was not called or could not create one, so no thread
        // is started.
        if (this.recorder == null) {
            onAecUnavailable();
            log.warn("startCapture failed: recorder is null");
            return;
        }

        int sampleRate = this.recorder.getSampleRate();
        log.debug("startCapture: state: " + this.recorder.getState() + ", sampleRate: "
            + sampleRate + ", audioSource: " + this.recorder.getAudioSource());

        // Prevents a second reader thread while capture is already running.
        if (!this.recording.compareAndSet(false, true)) {
            log.warn("startCapture: isRecording value is not expected");
            return;
        }

        this.captureThread = new Thread(new Runnable() {
            public void run() {
                log.debug("startCapture: Recorder Thread Enter, id: " + captureThread.getId());
                // Raises the reader thread's scheduling priority so that reads keep pace with the
                // audio stream.
                android.os.Process.setThreadPriority(-19);

                try {
                    // If startRecording throws, the thread calls setEnabled(false) and ends
                    // without reading.
                    recorder.startRecording();
                } catch (Exception e) {
                    log.warn("startCapture: startRecording failed, message is " + e.getMessage());
                    setEnabled(false);
                    onAecUnavailable();
                    return;
                }

                log.debug("startCapture: recoder is started");

                // One buffer is reused for every read, and AudioLevelMeter scans it in place.
                byte[] readBuf = new byte[bufferBytes];

                while (recording.get()) {
                    int ret = recorder.read(readBuf, 0, bufferBytes);
                    // Called before the error check, so a failed read also updates the enabled
                    // state.
                    updateAecState(ret);

                    if (AudioRecord.ERROR_INVALID_OPERATION == ret
                        || AudioRecord.ERROR_BAD_VALUE == ret) {
                        log.debug("startCapture: Recording Thread read data error, ret=" + ret);
                        // The short pause keeps a recorder that keeps failing from spinning the
                        // CPU while the flag stays set.
                        SystemClock.sleep(5);

                        continue;
                    }

                    // level is the smoothed dB value and peak is the held maximum. Both run from
                    // about -100 for silence to about 0 at full scale. The int cast truncates
                    // toward zero, so -36.7 becomes -36.
                    double level = levelMeter.computeLevel(readBuf, bufferBytes);
                    double peak = levelMeter.getPeak();

                    if (levelListener != null) {
                        levelListener.onLevelChanged((int) level, (int) peak);
                    }
                }

                try {
                    // Stopping here, on the reader thread and before stopCapture's join returns,
                    // keeps stop ahead of release.
                    recorder.stop();
                } catch (Exception e) {
                    log.warn("startCapture: stop recorder failed");
                }

                log.debug("startCapture: Recorder Thread Exit");
            }
        }, "Audio Recorder");

        this.captureThread.start();

    }

    @Override
    public void setLevelCallback(LevelListener callback) {
        // The reader thread checks this field once per chunk, so a null listener only skips
        // notification.
        levelListener = callback;
    }

    @Override
    public void setSpkSampleRate(int sr) {
    }

    @Override
    public void setEnableAec(int aecType) {
    }

}
