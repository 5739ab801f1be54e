/*
 * One callback per delivery, carrying the device name, an endpoint number and len bytes of data.
 */
package vulture.module.usb;

/**
 * Receives the data a USB device sends, registered through UsbDeviceManager.registerListener
 * under the device serial and a mode.
 */
public interface UsbMessageListener {

    void onMessage(String devName, int endpoint, byte[] data, int len);
}
