/*
 * Camera device driven by the callmodule_dory native library: the constructor initialises the
 * native side with both endpoint addresses and the config handle, then writes an initial packet
 * through writeBytes, sendData and sendDataNative. Native code returns data through recvData;
 * start, readPacket and stopThreads do nothing, and stop un-initialises the native side.
 */
package vulture.module.usb;

import android.hardware.usb.UsbEndpoint;
import android.support.annotation.Keep;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class XYUSBCameraNative extends AbstractUsbDevice {

    private static final Logger2 LOG = LoggerManager.getLogger("XYUSBCameraNative");

    @Keep
    protected void recvData(byte[] data, int length) {
        if(null != listener){
            listener.onData(name, getIndex(), 2, data, length);
        }
    }

    static {
        System.loadLibrary("callmodule_dory");
    }

    private native void jniInit(String name, int outAddr, int inAddr, int sz);
    private native int sendDataNative(byte[] data, int length);
    private native void jniunInit(String name);

    public XYUSBCameraNative(String name, int index, UsbConfigs.DeviceConfig config, UsbEndpoint out, UsbEndpoint in, DataListener listener){
        super(name, index, config, out, in, listener);

        jniInit(name, out.getAddress(), in.getAddress(), config.getHandle());
        // The packet goes out after jniInit, so the native side has the endpoints before it
        // arrives.
        byte[] ret = buildInitPacket();
        writeBytes(ret);
    }

    // Packet written once right after the device is created.
    private byte[] buildInitPacket() {
        // Only the first eight bytes are set and the rest stay zero, so maxPacketSize must be at
        // least 8 or these writes throw ArrayIndexOutOfBoundsException.
        byte[] data = new byte[maxPacketSize];
        data[0] = 0x05;
        data[1] = 0x06;
        data[2] = 0x00;
        data[3] = 0x01;
        data[4] = -4;
        data[5] = 0x00;
        data[6] = 0x00;
        data[7] = 0x00;
        return data;
    }

    /**
     * The native result is discarded and 0 is always returned.
     */
    @Override
    protected int writeBytes(byte[] data) {
        if(null != data){
            sendData(data, data.length);
        }
        return 0;
    }

    public int sendData(byte[] data, int length) {
        return sendDataNative(data, length);
    }

    public boolean startThreads() {
        return true;
    }

    public void stopThreads() {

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
