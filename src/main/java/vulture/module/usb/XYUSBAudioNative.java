/*
 * Audio device whose transfers happen in the callmodule_dory native library: the constructor
 * initialises the native side with both endpoint addresses and the device handle, start with a
 * sample rate starts the stream, startThreads stops it and stop un-initialises it. The Java-side
 * start, readPacket, writeBytes and sendData do nothing, and data comes back only when native code
 * calls recvData.
 */
package vulture.module.usb;

import android.hardware.usb.UsbEndpoint;
import android.support.annotation.Keep;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class XYUSBAudioNative extends AbstractUsbDevice {

    private static final Logger2 LOG = LoggerManager.getLogger("XYUSBCameraNative");

    @Keep
    protected void recvData(byte[] data, int length) {
        if(null != listener && null != data){
            listener.onData(getName(), getIndex(), 2, data, length);
        }
    }

    static {
        System.loadLibrary("callmodule_dory");
    }

    private native void jniInit(String name, int outAddr, int inAddr, int sz);
    private native int jniStart(String name, int sampleRate, int audio_source);
    private native int jniStop();
    private native void jniunInit(String name);

    public XYUSBAudioNative(String name, int index, UsbConfigs.DeviceConfig config, UsbEndpoint out, UsbEndpoint in, DataListener listener){
        super(name, index, config, out, in, listener);

        jniInit(name, out.getAddress(), in.getAddress(), deviceInfo.getHandle());
    }


    @Override
    protected int writeBytes(byte[] data) {
        return 0;
    }

    public int sendData(byte[] data, int length) {
        return 0;
    }

    // Stops the native audio stream.
    public int startThreads() {

        return jniStop();
    }

    public int start(String name, int sampleRate, int audio_source) {
        return jniStart(name, sampleRate, audio_source);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        jniunInit(name);
    }

    @Override
    protected void readPacket() {

    }
}
