/*
 * Feeds captured USB audio buffers through a level meter and reports level and peak to a listener
 * on every fifth buffer.
 */
package com.jalrovik.flo.usb;

import vulture.module.audio.AudioLevelMeter;
import vulture.module.audio.LevelListener;
import vulture.module.audio.UsbAudioRecorder;
import vulture.module.usb.DataCallback;

public class UsbAudioLoopback implements DataCallback {

    private UsbAudioRecorder player;
    private AudioLevelMeter analyzer;
    private LevelListener listener;
    private int sampleCount = 0;

    /**
     * The recorder is set up and bound to this callback here; capture starts only when
     * startLoopbackTest is called.
     */
    public UsbAudioLoopback(String dev, int section) {
        player = new UsbAudioRecorder(dev);
        player.initRecorder(section);
        player.setListener(this);
        analyzer = new AudioLevelMeter();
    }

    public void startLoopbackTest() {
        if (player != null) {
            player.startCapture("loopbacktest");
        }
    }

    @Override
    public void onData(String name, int section, byte[] buffer, int size) {
        double level = analyzer.computeLevel(buffer, size);
        double peak = analyzer.getPeak();
        sampleCount++;
        // Every buffer is measured but only every fifth is reported: counts 1 to 4 just measure,
        // count 5 reports and resets to 0, so the counter never passes 5. Both values are
        // truncated to int.
        if (sampleCount % 5 == 0) {
            if (listener != null) {
                listener.onLevelChanged((int) level, (int) peak);
            }
            sampleCount = 0;
        }
    }

    public void setListener(LevelListener listener) {
        this.listener = listener;
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            // Unlike stopPlayback, release also detaches this callback from the recorder and drops
            // the level listener.
            player.setListener(null);
            player.stop();
        }
        listener = null;
    }

}
