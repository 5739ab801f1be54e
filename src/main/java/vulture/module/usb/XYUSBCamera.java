/*
 * Camera device that moves data with Java bulk transfers: readPacket reads into readBuffer with a
 * one-second timeout and hands each result to onBytesReceived, the native recvData and the
 * listener, while sendData queues packets for writeBytes. When the workers' checkEndpoint returns
 * false after a failed transfer, sending or reading stops.
 */
package vulture.module.usb;

import android.support.annotation.Keep;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class XYUSBCamera extends AbstractUsbDevice {

    private static final Logger2 LOG = LoggerManager.getLogger("XYUSBCamera");
    private boolean streaming;

    static {
        System.loadLibrary("callmodule_dory");
    }

    protected XYUSBCamera(){
        super(null,0, null, null, null, null);
    }

    @Override
    protected int writeBytes(byte[] data) {
        int ret = 0;
        try {
            if (running && data != null) {
                ret = deviceInfo.getConnection().bulkTransfer(writeEndpoint, data, data.length, 1000);
            }

            // A negative write result alone is just returned; the sender shuts down only when
            // checkEndpoint also returns false.
            if (ret < 0 && !sendWorker.checkEndpoint()) {
                sendStopSignal();
                running = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void stop() {
        super.stop();
        // Native state is released only after some read succeeded, since streaming is set nowhere
        // else.
        if (streaming){
            jniunInit(name);
            streaming = false;
        }
    }

    @Override
    protected void readPacket() {
        int n = 0;
        try {
            n = deviceInfo.getConnection().bulkTransfer(
                    readEndpoint, readBuffer, maxPacketSize, 1000);
            if (n < 0 && !readWorker.checkEndpoint()) {
                reading = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A successful read marks the device as streaming, so native state is released at stop.
        if (n > 0) {
            streaming = true;
            onBytesReceived(n);
            recvData(name, readBuffer, n);

            if(null != listener){
                listener.onData(getName(), getIndex(), 2, readBuffer, n);
            }
        }
    }

    /**
     * Data is dropped while not running; the packet is queued here, not written.
     */
    @Keep
    public synchronized void sendData(byte[] data, int length) {
        if(running) {
            UsbAudioPacket pkg = new UsbAudioPacket();
            pkg.setData(data, length);
            sendQueue.offer(pkg);
        }
    }

    private native void jniunInit(String name);

    private native void recvData(String name, byte[] data, int length);
}
