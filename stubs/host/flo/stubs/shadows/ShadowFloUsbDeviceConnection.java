// Stands in for the kernel side of android.hardware.usb.UsbDeviceConnection (usbfs, reached through
// libandroid_runtime's native_* methods) for the devices UsbDevices presents: the file descriptor the
// native drivers are handed, and the HID control channel of the USB audio device (SET_REPORT output
// reports go to its FakeUsbAudio, interrupt IN reads return its answers). Everything else is left to
// Robolectric's own ShadowUsbDeviceConnection.
package flo.stubs.shadows;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(UsbDeviceConnection.class)
public class ShadowFloUsbDeviceConnection extends ShadowUsbDeviceConnection {

    private static final int SET_REPORT_REQUEST_TYPE = 0x21;
    private static final int SET_REPORT = 0x09;

    private static int nextHandle = 100;
    private static final Map<Integer, String> serialsByHandle = new HashMap<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    private int handle;
    private volatile boolean closed;

    /** The serial of the device whose connection got this file descriptor, or null. */
    public static synchronized String serialOf(int handle) {
        return serialsByHandle.get(handle);
    }

    @Resetter
    public static synchronized void reset() {
        serialsByHandle.clear();
        FakeUsbCamera.reset();
        FakeUsbAudio.reset();
    }

    private String serial() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return device == null ? null : device.getSerialNumber();
    }

    private FakeUsbAudio audio() {
        String serial = serial();
        return serial == null ? null : FakeUsbAudio.find(serial);
    }

    /** A small number of its own per connection, standing for the usbfs file descriptor. */
    @Implementation
    public int getFileDescriptor() {
        // The number is fixed at the first call and is still given after close, whereas Android's
        // connection gives -1 once it is closed; nextHandle is not reset, so numbers are not
        // reused across tests.
        synchronized (ShadowFloUsbDeviceConnection.class) {
            if (handle == 0) {
                handle = nextHandle++;
                serialsByHandle.put(handle, serial());
            }
            return handle;
        }
    }

    @Implementation
    public void close() {
        closed = true;
    }

    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        super.claimInterface(intf, force);
        return !closed;
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        if (closed) {
            return -1;
        }
        FakeUsbAudio audio = audio();
        // A HID SET_REPORT for the audio device never reaches a bus: its FakeUsbAudio takes the
        // report and the full length is answered, where Android sends it to the device and returns
        // what was transferred.
        if (audio != null && requestType == SET_REPORT_REQUEST_TYPE && request == SET_REPORT && buffer != null) {
            byte[] report = new byte[length];
            // A range outside the buffer throws from arraycopy here, where Android checks the
            // bounds first and throws IllegalArgumentException.
            System.arraycopy(buffer, offset, report, 0, length);
            audio.onOutputReport(report, length);
            return length;
        }
        return super.controlTransfer(requestType, request, value, index, buffer, offset, length, timeout);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * An interrupt IN read of the audio device waits up to timeout ms for its next answer. A read that
     * times out gives 0 rather than the -1 a device gives, as Robolectric's clock stands still and
     * EndpointChecker would take a few quiet seconds for a dead endpoint; a closed connection gives -1.
     */
    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (closed) {
            return -1;
        }
        FakeUsbAudio audio = audio();
        if (audio != null && endpoint != null && endpoint.getDirection() == UsbConstants.USB_DIR_IN
                && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
            long deadline = System.currentTimeMillis() + (timeout <= 0 ? Long.MAX_VALUE / 2 : timeout);
            try {
                // Short waits, so that a close is seen soon.
                while (!closed) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return 0;
                    }
                    byte[] report = audio.nextInputReport(Math.min(left, 50));
                    if (report != null) {
                        int n = Math.min(length, report.length);
                        System.arraycopy(report, 0, buffer, offset, n);
                        return n;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
        return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
    }
}
