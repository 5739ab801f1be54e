/*
 * Supplies the capture and playback settings that AudioHandler reads when it initializes the
 * recorder and the player. It also has setters for mute, echo cancel, recording, volume and gain,
 * whose effect is up to the implementation.
 */
package vulture.module.audio;

/**
 * 音频配置类
 *
 */
public interface AudioConfig {
    void setSpeakerMute(boolean isMute);

    void setEchoCancel(boolean enable);

    void setRecordingEnabled(boolean enable);

    int getAudioSource();

    boolean isAgcEnabled();

    boolean usesNullEngine();

    boolean isHdmiOutput();

    boolean isLowLatency();

    boolean isSpeakerRateSet();

    int getSpeakerRate();

    int getSampleRate();

    boolean usesEmbeddedAec();

    int getAudioMode();

    int getPlaybackRate();

    int getPlaybackChannels();

    int getBufferSize();

    boolean isNewAlignMode();

    void setVolume(int volume);

    void setAutoGain(boolean agc);
}
