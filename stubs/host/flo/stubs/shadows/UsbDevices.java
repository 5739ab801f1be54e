// Stands in for plugging the USB camera and the USB audio device into the box: builds UsbDevice
// objects shaped like them and presents them through Robolectric's UsbManager (attach and detach
// broadcasts included), each backed by its FakeUsbCamera or FakeUsbAudio.
package flo.stubs.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

/**
 * The camera has one vendor interface with a bulk OUT (0x01) and a bulk IN (0x81) endpoint. The audio
 * device has the same on interface 0 (0x02, 0x82) and a HID interface 1 with an interrupt IN endpoint
 * (0x83) for its control channel.
 */
public final class UsbDevices {

    public static final int VENDOR_ID = 0x18d6;
    public static final int CAMERA_PRODUCT_ID = 0x49e5;
    public static final int AUDIO_PRODUCT_ID = 0x49e6;

    private static int nextAddress = 2;

    private UsbDevices() {
    }

    /** A camera with this serial; its firmware is FakeUsbCamera.forSerial(serial). */
    public static UsbDevice camera(String serial) {
        FakeUsbCamera.forSerial(serial);
        UsbInterface video = new UsbInterface(0, 0, "video", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        video.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        return build(serial, CAMERA_PRODUCT_ID, "USB Camera", video);
    }

    /** An audio device with this serial; its firmware is FakeUsbAudio.forSerial(serial). */
    public static UsbDevice audio(String serial) {
        FakeUsbAudio.forSerial(serial);
        UsbInterface audio = new UsbInterface(0, 0, "audio", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        audio.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbInterface hid = new UsbInterface(1, 0, "control", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, FakeUsbAudio.REPORT_SIZE, 1)});
        return build(serial, AUDIO_PRODUCT_ID, "USB Audio", audio, hid);
    }

    private static synchronized UsbDevice build(String serial, int productId, String product, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 250);
        configuration.setInterfaces(interfaces);
        String name = String.format("/dev/bus/usb/001/%03d", nextAddress++);
        IUsbSerialReader reader = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }
        };
        return new UsbDevice.Builder(name, VENDOR_ID, productId, 0, 0, 0, "stand-in", product, "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false).build(reader);
    }

    /** Presents the device with access granted and sends the attach broadcast. */
    public static UsbDevice attach(Context context, UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Sends the detach broadcast and takes the device away. */
    public static void detach(Context context, UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(manager).removeUsbDevice(device);
    }
}
