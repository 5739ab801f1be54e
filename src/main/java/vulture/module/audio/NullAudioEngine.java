/*
 * Serves as the capture engine when the config requests a null engine. Every method does nothing,
 * so no audio is recorded or metered.
 */
package vulture.module.audio;

/**
 * 空的音频捕捉类
 *
 */
public class NullAudioEngine extends AudioCapture {

    @Override
    public void stopCapture() {

    }

    @Override
    public void setInDRCParam(int agc_gain) {
    }

    @Override
    public void initRecorder(int audioSource, int sampleRate, boolean usingEmbedAE,
        int hdmiSampleRate, boolean enableNewAlignMode, boolean statusOfAGC) {
    }

    @Override
    public void startCaptureWithSource(String sourceId) {

    }

    @Override
    public void setLevelCallback(LevelListener callback) {

    }

    @Override
    public void setSpkSampleRate(int sr) {
    }

    @Override
    public void setEnableAec(int aecType) {
    }

}
