/*
 * Chooses between two capture paths by sourceId. A non-empty id sends initRecorder,
 * startCaptureWithSource and stopCapture to a UsbAudioRecorder, while an empty one uses a platform
 * AudioRecord with an optional AudioEnhancement attached to its session. The built-in path needs
 * initRecorder before startCaptureWithSource: initRecorder creates the recorder and level meter,
 * start spawns a thread that reads 20 ms frames, measures their level and pushes them out with
 * timestamps, and stopBuiltInCapture ends that thread and releases the recorder and enhancement.
 * The speaker-rate, DRC and AEC setters reach the enhancement only when it exists.
 */
package vulture.module.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Captures audio from the microphone and feeds it to NativeDataSourceManager.
 */
public class AudioRecorder extends AudioCapture{
    private LevelListener levelCallback = null;
    private int sampleRate;
    private int bufferSize;
    private AudioRecord audioRecord = null;
    private Thread recordingThread;
    private AudioEnhancement audioEnhancement = null;
    /**
     * Guards against a second recording thread: start flips it with compareAndSet, and the loop
     * runs only while it stays true.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private boolean usingEmbedAE = false;
    private boolean alignMode = false;
    private boolean paused = false;
    private AudioLevelMeter levelMeter = null;
    /**
     * The level callback fires on every 25th frame, which with 20 ms frames is about every 500 ms.
     */
    private static int callbackInterval = 25;
    private int callbackCounter = 0;
    private UsbAudioRecorder usbRecorder;

    /**
     * Creates an AudioRecord for the given audio source and sampling rate,
     * or returns null if that fails.
     */
    private AudioRecord createAudioRecord(int audioSource, int sampleRate) {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                logger.warn("getAudioRecord: getMinBufferSize failed, audioSource=" + audioSource + ", sampleRate = " + sampleRate);
                return null;
            }
            // For example, at 48000 Hz this gives 2 * 48000 * 20 / 1000 = 1920 bytes per read.
            bufferSize = (2 * sampleRate * 20) / 1000; // 20ms of 16-bit mono audio
            // If getMinBufferSize returned 3840, the 1920-byte frame is not larger, so 2 * 3840 =
            // 7680 is used; a frame larger than the minimum gets frame plus minimum.
            int recordBufferSize = bufferSize > minBufferSize ? (bufferSize + minBufferSize) : 2 * minBufferSize;
            audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
            // A recorder that did not initialize is released and cleared so that no half-built
            // instance stays in the field.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                logger.warn("getAudioRecord: try audioSource (" + audioSource + "), "
                        + " sampleRate (" + sampleRate
                        + ") failed.");
                audioRecord.release();
                audioRecord = null;
                return null;
            }
            logger.debug("getAudioRecord successful, sampleRate = " + sampleRate+ ", audioSource = " + audioSource + ", bufferSize = " + recordBufferSize);
            return audioRecord;
        } catch (Exception e) {
            logger.warn("getAudioRecord failed, sampleRate = " + sampleRate +  ", audioSource = " + audioSource + ", error: " + e.getMessage());
            return null;
        }
    }

    private void onCaptureFailed() {
    }

    /**
     * Sets enabled from the latest read, so a single failed read marks capture disabled and the
     * next successful one enables it again.
     */
    private boolean checkReadResult(int ret){
        boolean ok = (ret > 0);
        setEnabled(ok);
        if(!ok) {
            onCaptureFailed();
        }
        return ok;
    }


    @Override
    public void stopCapture() {
        // With an external source id only the USB recorder is stopped, and the built-in recorder
        // and thread are left alone.
        if(!TextUtils.isEmpty(sourceId)){
            if(null != usbRecorder)
                usbRecorder.stop();
            else
                logger.warn("stopCapture failed, usb recorder is null");

            return;
        }
        // The built-in recorder is started only by startCaptureWithSource.
        stopBuiltInCapture();
    }

    @Override
    public void setInDRCParam(int rate) {
        logger.debug("setInDRCParam: gain = " + rate);
        if (null == audioEnhancement) return;
        audioEnhancement.setInDRCParam(rate);
    }

    @Override
    public void initRecorder(int audioSource, int nSampleRate, boolean usingHardwareAEC,
                             int spkSampleRate, boolean enableNewAlignMode, boolean agcStatus) {
        // Stored before the branch so that startCaptureWithSource can reuse it if it has to create
        // the USB recorder later.
        sampleRate = nSampleRate;

        if(!TextUtils.isEmpty(sourceId)){
            usbRecorder = new UsbAudioRecorder(sourceId);

            usbRecorder.initRecorder(nSampleRate);

            return;
        }

        logger.debug("initRecorder: audioSource=" + audioSource
                + ", sampleRate=" + nSampleRate
                + ", usingEmbedAE=" + usingHardwareAEC
                + ", enableNewAlignMode=" + enableNewAlignMode
                + ",statusOfAGC=" + agcStatus);
        usingEmbedAE = usingHardwareAEC;

        levelMeter = new AudioLevelMeter();

        // If this returns null, audioRecord stays null and a later startRecordingThread refuses to
        // start.
        audioRecord = createAudioRecord(audioSource, nSampleRate);

        if (audioRecord == null) {
            logger.debug("initRecorder: getAudioRecord failed");
            return;
        }
        // The enhancement is attached only when hardware AEC is requested; its dump mode is 7 when
        // alignMode is set and 0 otherwise.
        if (usingEmbedAE) {
            audioEnhancement = new AudioEnhancement(audioRecord.getAudioSessionId(), enableNewAlignMode);
            if (alignMode) {
                audioEnhancement.setDumpMode(7);
            } else {
                audioEnhancement.setDumpMode(0);
            }
            audioEnhancement.setSpkSampleRate(spkSampleRate);
            audioEnhancement.setAgcStatus(agcStatus);
            audioEnhancement.setEnabled(true);
        }
    }

    @Override
    public void startCaptureWithSource(String sourceId) {
        // The path is chosen by the stored sourceId field, while the argument is what is passed on
        // to the USB recorder or the recording thread.
        if (!TextUtils.isEmpty(this.sourceId)) {
            if (null == usbRecorder){
                logger.warn("startCapture , usb recorder is null, create it, we should fix it");
                usbRecorder = new UsbAudioRecorder(this.sourceId);
                usbRecorder.initRecorder(sampleRate);
            }
            usbRecorder.startCapture(sourceId);
            return;
        }
        startRecordingThread(sourceId);
    }

    @Override
    public void setLevelCallback(LevelListener levelListener) {
        levelCallback = levelListener;
    }


    /**
     * The order matters: clearing isRecording lets the loop end, the join lets the thread call
     * audioRecord.stop, and only then is the recorder released. The recorder is still released if
     * the join is interrupted.
     */
    public void stopBuiltInCapture() {
        logger.debug("stopCapture enter");
        if (audioRecord == null) {
            logger.warn("stopCapture failed: recorder is null");
            return;
        }
        //stop recording by set isRecording false & release AudioRecord instance
        isRecording.set(false);

        try {
            // Skipped if the recording thread was never started while audioRecord exists.
            if (recordingThread != null) {
                recordingThread.join();
            }
        } catch (InterruptedException ex) {
            logger.warn("stopCapture: recordingThread join failed, message is " + ex.getMessage());
        } finally {
            recordingThread = null;
        }

        try {
            audioRecord.release();
        }catch (Exception ex) {
            logger.warn("stopCapture: release recorder failed, message is " + ex.getMessage());
        } finally {
            audioRecord = null;
        }

        if (audioEnhancement != null) {
            audioEnhancement.release();
            audioEnhancement = null;
        }

        logger.debug("stopCapture exit");
    }

    @Override
    public void setSpkSampleRate(int rate) {
        logger.debug("setSpkSampleRate: rate = " + rate);
        if (null == audioEnhancement) return;
        audioEnhancement.setSpkSampleRate(rate);
    }

    @Override
    public void setEnableAec(int value) {
        logger.debug("InspectionAction setEnableA EC: value = " + value);
        if (null == audioEnhancement) return;
        audioEnhancement.setEnableAEC(value);
    }

    public void startRecordingThread(final String sourceId) {
        if (null == audioRecord) {
            onCaptureFailed();
            logger.warn("startCapture failed: recorder is null");
            return;
        }
        // Taken from the recorder and passed with every frame to putAudioData.
        final int sampleRate = audioRecord.getSampleRate();

        AudioRecorder.logger.debug("startCapture: sourceId: "+ sourceId + ", state: " + audioRecord.getState()
                + ", sampleRate: " + sampleRate
                + ", audioSource: " + audioRecord.getAudioSource());

        // A second start while a thread is running fails here and leaves the running thread
        // untouched.
        if (!isRecording.compareAndSet(false, true)) {
            logger.warn("startCapture: isRecording value is not expected");
            return;
        }

        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.debug("startCapture: Recorder Thread Enter, id: " + recordingThread.getId());
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                try {
                    // If startRecording throws, the thread exits but isRecording stays true, so
                    // any further start is refused until stopBuiltInCapture clears it.
                    audioRecord.startRecording();
                } catch (Exception ex) {
                    logger.warn("startCapture: startRecording failed, message is " + ex.getMessage());
                    setEnabled(false);
                    onCaptureFailed();
                    return;
                }
                logger.debug("startCapture: recorder is started");
                byte[] audioBuffer = new byte[bufferSize];
                // Never written, so it stays all zeros and serves as the silent frame.
                byte mutableAudioBuffer[] = new byte[bufferSize];
                long prevTimestamp = 0;
                while (isRecording.get()) {
                    int ret = audioRecord.read(audioBuffer, 0, bufferSize);
                    // Runs before the paused check, so the enabled flag keeps tracking reads even
                    // while paused.
                    checkReadResult(ret);
                    if (paused){
                        SystemClock.sleep(5);
                        continue;
                    }

                    // These two error codes skip the frame and wait 5 ms instead of sending it.
                    if (AudioRecord.ERROR_INVALID_OPERATION == ret || AudioRecord.ERROR_BAD_VALUE == ret) {
                        logger.debug("startCapture: Recording Thread read data error, ret=" + ret);
                        SystemClock.sleep(5);
                        continue;
                    }
                    // The level is computed over the full bufferSize, whatever count the read
                    // returned.
                    double level = levelMeter.computeLevel(audioBuffer, bufferSize);
                    double peakLevel = levelMeter.getPeak();
                    callbackCounter++;
                    if (callbackCounter % callbackInterval == 0) {
                        if (levelCallback != null) {
                            levelCallback.onLevelChanged((int)level, (int)peakLevel);
                        }
                        callbackCounter = 0;
                    }

                    // timestamps are kept at least 20000 units apart
                    long timestamp = System.nanoTime() / 100;
                    if (timestamp - prevTimestamp < 20000) {
                        timestamp = prevTimestamp + 20000;
                    }

                    // a muted capture with embedded AE sends the silent buffer
                    NativeDataSourceManager.putAudioData(sourceId, !muted || !usingEmbedAE ? audioBuffer : mutableAudioBuffer, bufferSize, sampleRate, timestamp);
                    prevTimestamp = timestamp;
                }
                try {
                    audioRecord.stop();
                } catch (Exception ex) {
                    logger.warn("startCapture: stop recorder failed");
                }
                logger.debug("startCapture: Recorder Thread Exit");
            }
        }, "Audio Recorder");

        recordingThread.start();
    }

}
