/*
 * Receives a device's bytes tagged with its serial name and channel index.
 */
package vulture.module.usb;

public interface DataCallback {

    void onData(String name, int index, byte[] data, int dataLen);
}
