/*
 * Opens the box's bulk endpoints when UsbDeviceManager reports it connected, and tears it down
 * when it goes. Opening registers an AccessoryDevice in activeDevices under the device name,
 * starts it and posts 11001; closing stops it, posts 11002 and removes it. Outgoing packets arrive
 * through onPacket and are looked up by that same name, so only a device between those two calls
 * receives them. Each device runs its own writer and reader threads, and what it reads goes to the
 * DataListener passed at construction, which here is this channel.
 */
package vulture.module.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Arrays;

import vulture.module.update.callback.PacketListener;

/**
 * Singleton for the USB screen-sharing box (product id 0x4535, index 17717). It opens the box's
 * bulk endpoints, posts 11001 and 11002 like the camera and audio managers, writes the packets of
 * the screen updater and hands what the box sends to the listeners registered under mode 3.
 */
public class UsbAccessoryChannel extends UsbDeviceManager implements PacketListener {

    /**
     * Set once by init and never cleared here, so every later getInstance returns the same object.
     */
    private static UsbAccessoryChannel instance;
    private static final Logger2 LOG = LoggerManager.getLogger("USBAccessoryChannel");

    private final EventBus eventBus;

    private UsbAccessoryChannel(Context ctx, EventBus eventBus) {
        super(ctx, 0x18d6, 0x4535);

        this.eventBus = eventBus;
    }

    /**
     * Returns null until init has been called.
     */
    public static UsbAccessoryChannel getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the channel; later calls keep it and ignore their context and
     * event bus.
     */
    public static void init(Context ctx, EventBus eventBus) {
        if (null == instance) {
            instance = new UsbAccessoryChannel(ctx, eventBus);
        }
    }

    @Override
    public void onPacket(String name, int index, byte[] data, int len) {
        // A name with no open device, or one already closed, drops the packet silently.
        AccessoryDevice accessory = (AccessoryDevice) activeDevices.get(name);
        if (null != accessory) {
            accessory.sendData(data, len);
        }
    }

    @Override
    protected void closeDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config) {
        AbstractUsbDevice accessory = activeDevices.get(name);
        if (null != accessory) {
            LOG.info(name + " accessory.close");

            // Stopped first, then announced with 11002, then removed, so onPacket can no longer
            // reach it afterwards.
            accessory.stop();
            eventBus.post(Message2.obtain(11002, accessory));
            activeDevices.remove(name);
        }
    }

    @Override
    protected void openDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config, UsbEndpoint in, UsbEndpoint out) {
        // A box lacking either bulk endpoint is left unopened: nothing is stored or posted, and a
        // later closeDevice for it finds nothing to do.
        if (null == in || null == out) {
            return;
        }

        AccessoryDevice accessory = new AccessoryDevice(name, 17717, config, in, out, this);
        // Stored before start, so packets from onPacket can reach the device once it is running.
        activeDevices.put(name, accessory);
        LOG.info(name + " accessory.open");

        accessory.start();
        eventBus.post(Message2.obtain(11001, accessory));
    }

    /**
     * Bulk transfers in Java: a writer thread sends the queued packets and a reader thread passes
     * each transfer read to the listener.
     */
    private static class AccessoryDevice extends AbstractUsbDevice {

        // The mode UsbUpdateManager registers under for this device.
        private static final int MODE = 3;

        AccessoryDevice(String name, int index, UsbConfigs.DeviceConfig config, UsbEndpoint in, UsbEndpoint out,
                        DataListener listener) {
            super(name, index, config, in, out, listener);
        }

        synchronized void sendData(byte[] data, int length) {
            if (running) {
                // Packets offered after the device stops are dropped; the packet copies length
                // bytes, so the caller's buffer may be reused.
                UsbAudioPacket pkg = new UsbAudioPacket();
                pkg.setData(data, length);
                sendQueue.offer(pkg);
            }
        }

        @Override
        protected int writeBytes(byte[] data) {
            int ret = 0;
            try {
                // One second timeout. A negative result is a failed transfer, and the writer ends
                // only when sendWorker.checkEndpoint also returns false, after which sendData
                // queues nothing more.
                ret = deviceInfo.getConnection().bulkTransfer(writeEndpoint, data, data.length, 1000);
                if (ret < 0 && !sendWorker.checkEndpoint()) {
                    sendStopSignal();
                    running = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void readPacket() {
            int n = 0;
            try {
                // The whole buffer is offered, so a transfer longer than one packet arrives whole.
                n = deviceInfo.getConnection().bulkTransfer(readEndpoint, readBuffer, readBuffer.length, 1000);
                // Only the reader ends here; the writer keeps its own state until stop or a failed
                // write.
                if (n < 0 && !readWorker.checkEndpoint()) {
                    reading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // n is 0 after an exception and negative after a failed transfer, so nothing is
            // delivered for that attempt.
            if (n > 0 && null != listener) {
                onBytesReceived(n);
                // A copy, as the update manager handles the data on its own thread.
                listener.onData(getName(), getIndex(), MODE, Arrays.copyOf(readBuffer, n), n);
            }
        }
    }
}
