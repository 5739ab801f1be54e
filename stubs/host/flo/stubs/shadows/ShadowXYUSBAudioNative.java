// Stands in for the native half of vulture.module.usb.XYUSBAudioNative (libcallmodule_dory's USB
// audio driver): jniInit opens the device by its serial; jniStart starts a reader thread that takes
// 10 ms of the device's microphone (FakeUsbAudio) at the asked rate, 16-bit PCM with the asked channel
// count, and hands each block to the Java recvData, in real time; jniStop and jniunInit end it.
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "vulture.module.usb.XYUSBAudioNative", isInAndroidSdk = false)
public class ShadowXYUSBAudioNative {

    @RealObject
    private Object realDevice;

    private FakeUsbAudio device;
    private int handle;
    private Thread reader;
    private volatile boolean streaming;
    private volatile String sourceName;
    private volatile long blocksSent;

    @Implementation
    protected void jniInit(String name, int outAddr, int inAddr, int sz) {
        device = FakeUsbAudio.forSerial(name);
        handle = sz;
    }

    /**
     * name is the capture source the data is for, audio_source the channel count (1 mono, 2 stereo).
     * Returns 0, or -1 when the device is not open or the rate or channel count is not usable.
     */
    @Implementation
    protected synchronized int jniStart(String name, int sampleRate, int audio_source) {
        FakeUsbAudio open = device;
        if (open == null || sampleRate < 100 || audio_source < 1 || audio_source > 2) {
            return -1;
        }
        stopReader();
        sourceName = name;
        streaming = true;
        final int frames = sampleRate / 100;
        final int channels = audio_source;
        reader = new Thread(() -> {
            long next = System.nanoTime();
            while (streaming) {
                byte[] pcm = open.capture(sampleRate, channels, frames);
                ReflectionHelpers.callInstanceMethod(realDevice, "recvData",
                        ClassParameter.from(byte[].class, pcm),
                        ClassParameter.from(int.class, pcm.length));
                blocksSent++;
                next += 10_000_000L;
                long sleep = (next - System.nanoTime()) / 1_000_000L;
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "usb-audio-" + open.getSerial());
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    /** Returns 0 when a stream was running, else -1. */
    @Implementation
    protected synchronized int jniStop() {
        return stopReader() ? 0 : -1;
    }

    @Implementation
    protected synchronized void jniunInit(String name) {
        stopReader();
        device = null;
    }

    private boolean stopReader() {
        Thread running = reader;
        reader = null;
        streaming = false;
        if (running == null) {
            return false;
        }
        if (running != Thread.currentThread()) {
            running.interrupt();
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    public FakeUsbAudio getDevice() {
        return device;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getBlocksSent() {
        return blocksSent;
    }

    public int getHandle() {
        return handle;
    }
}
