// Stands in for the native half of vulture.module.usb.XYUSBCameraNative (libcallmodule_dory's USB
// camera driver): jniInit opens the camera by its serial, sendDataNative writes a packet to it and the
// camera's answers come back through the Java recvData, as the driver's reader thread would send them.
// The camera itself is FakeUsbCamera; its video stream is not emulated. While the driver has a camera
// open, the library's device master lists it as a main camera (type 4) under its serial.
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(className = "vulture.module.usb.XYUSBCameraNative", isInAndroidSdk = false)
public class ShadowXYUSBCameraNative {

    @RealObject
    private Object realDevice;

    private FakeUsbCamera camera;
    private int outAddress;
    private int inAddress;
    private int handle;

    @Implementation
    protected void jniInit(String name, int outAddr, int inAddr, int sz) {
        camera = FakeUsbCamera.forSerial(name);
        outAddress = outAddr;
        inAddress = inAddr;
        handle = sz;
        ShadowDeviceManagerInternalJni.addSlave(name, "USB Camera", "", 4, "usb");
    }

    /** Returns the bytes written, or -1 when the camera is not open. */
    @Implementation
    protected int sendDataNative(byte[] data, int length) {
        FakeUsbCamera open = camera;
        if (open == null || data == null || length < 0 || length > data.length) {
            return -1;
        }
        List<byte[]> replies = open.receive(data, length);
        for (byte[] reply : replies) {
            ReflectionHelpers.callInstanceMethod(realDevice, "recvData",
                    ClassParameter.from(byte[].class, reply),
                    ClassParameter.from(int.class, reply.length));
        }
        return length;
    }

    @Implementation
    protected void jniunInit(String name) {
        camera = null;
        ShadowDeviceManagerInternalJni.removeSlave(name);
    }

    /** The camera this driver has open, or null. */
    public FakeUsbCamera getCamera() {
        return camera;
    }

    public int getOutAddress() {
        return outAddress;
    }

    public int getInAddress() {
        return inAddress;
    }

    public int getHandle() {
        return handle;
    }
}
