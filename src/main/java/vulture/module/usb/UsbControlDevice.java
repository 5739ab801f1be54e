/*
 * Finds the device's first HID interface and that interface's first interrupt IN endpoint, claims
 * the interface and starts; without such an endpoint it logs and never starts. Outgoing frames are
 * 72-byte buffers built by sendData and written by the writer thread as control transfers on
 * endpoint 0, so no OUT endpoint is needed. Incoming reports are copied out of the read buffer and
 * handed on with the device's name and index.
 */
package vulture.module.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Arrays;

/**
 * Control channel of a USB audio device, on its HID interface. Command frames go out as HID
 * output reports (SET_REPORT); the input reports read from the interface's interrupt endpoint go
 * to the listener with mode USB_DIR_OUT, the list that the control listeners register in. It
 * starts itself, and ends both threads once the device stops answering.
 */
public class UsbControlDevice extends AbstractUsbDevice {

    private static final Logger2 LOG = LoggerManager.getLogger("UsbControlDevice");

    // Report id of the frames, the first byte that HidFrame.parse checks.
    private static final int REPORT_ID = 0x1a;
    // 8-byte header followed by the 64 data bytes of a HidFrame.
    private static final int FRAME_SIZE = 72;
    private static final int HEADER_SIZE = 8;

    /**
     * HID class request to the interface, host to device, as the USB HID specification defines;
     * 0x09 is SET_REPORT and 0x02 the Output report type.
     */
    private static final int SET_REPORT_REQUEST_TYPE = 0x21;
    private static final int SET_REPORT = 0x09;
    private static final int OUTPUT_REPORT = 0x02;

    private final UsbInterface hidInterface;

    public UsbControlDevice(String name, int index, UsbConfigs.DeviceConfig config, DataListener listener) {
        // A device with no HID interface passes null on, which findInEndpoint turns into a null
        // read endpoint.
        this(name, index, config, findHidInterface(config.getDevice()), listener);
    }

    private UsbControlDevice(String name, int index, UsbConfigs.DeviceConfig config, UsbInterface hidInterface,
                             DataListener listener) {
        // The write endpoint is null because frames go out as control transfers.
        super(name, index, config, findInEndpoint(hidInterface), null, listener);
        this.hidInterface = hidInterface;

        if (null != readEndpoint) {
            // Claimed with force, so a kernel driver bound to the HID interface is detached before
            // the reader starts.
            config.getConnection().claimInterface(hidInterface, true);
            start();
        } else {
            LOG.error(name + " has no HID input endpoint");
        }
    }

    private static UsbInterface findHidInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface uif = device.getInterface(i);
            if (uif.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return uif;
            }
        }
        return null;
    }

    private static UsbEndpoint findInEndpoint(UsbInterface uif) {
        if (null != uif) {
            for (int i = 0; i < uif.getEndpointCount(); i++) {
                UsbEndpoint ep = uif.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                        && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    return ep;
                }
            }
        }
        return null;
    }

    /**
     * Queues one frame: the command of frameType (high byte) and its subtype (low byte) in the
     * header, then data, which is null for plain commands.
     */
    public synchronized void sendData(byte[] data, int frameType) {
        if (running) {
            byte[] frame = new byte[FRAME_SIZE];
            frame[0] = (byte) REPORT_ID;
            // Example: frameType 0x0203 gives byte 1 = 0x02 and byte 2 = 0x03; bytes 3 to 7 stay
            // 0.
            frame[1] = (byte) ((frameType >> 8) & 0xFF);
            frame[2] = (byte) (frameType & 0xFF);
            if (null != data) {
                // At most 64 data bytes fit: a 100-byte array is cut to its first 64, and a
                // 10-byte one leaves bytes 18 to 71 zero.
                System.arraycopy(data, 0, frame, HEADER_SIZE, Math.min(data.length, FRAME_SIZE - HEADER_SIZE));
            }

            UsbAudioPacket pkg = new UsbAudioPacket();
            pkg.setData(frame, frame.length);
            sendQueue.offer(pkg);
        }
    }

    @Override
    protected int writeBytes(byte[] data) {
        int ret = 0;
        try {
            // wValue is (2 << 8) | 0x1a = 0x021a, with the report type in the high byte and the
            // report id in the low; wIndex names the HID interface; one second timeout.
            ret = deviceInfo.getConnection().controlTransfer(SET_REPORT_REQUEST_TYPE, SET_REPORT,
                    (OUTPUT_REPORT << 8) | REPORT_ID, hidInterface.getId(), data, data.length, 1000);
            // As for reads, a failed write ends the writer only when checkEndpoint also fails.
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
            n = deviceInfo.getConnection().bulkTransfer(readEndpoint, readBuffer, readBuffer.length, 1000);
            // Failures in quick succession mean the device is gone: both threads end, as nobody
            // calls stop on this device.
            if (n < 0 && !readWorker.checkEndpoint()) {
                reading = false;
                running = false;
                sendStopSignal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed or thrown read leaves n at or below 0, so nothing reaches the listener.
        if (n > 0 && null != listener) {
            onBytesReceived(n);
            // A copy, as the listeners may hand the data to other threads.
            listener.onData(getName(), getIndex(), UsbConstants.USB_DIR_OUT, Arrays.copyOf(readBuffer, n), n);
        }
    }
}
