/*
 * Manages USB camera devices for the vendor and product ids given to the base class as a singleton
 * that getInstance returns as null until init runs. Each connected serial gets a native camera
 * device in activeDevices and, per device name, one UsbVideoController; closing stops the device,
 * announces it with message 11002 and destroys its controller. onPacket forwards every channel
 * index to the native device.
 */
package vulture.module.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.HashMap;

import vulture.module.update.callback.PacketListener;
import vulture.module.video.UsbVideoController;

public class UsbCameraManager extends UsbDeviceManager implements PacketListener{

    private static UsbCameraManager instance;
    private static final Logger2 LOG = LoggerManager.getLogger("USBCameraManager");;


    private HashMap<String, UsbVideoController> videoSinks = new HashMap<>();
    private final EventBus eventBus;

    private UsbCameraManager(Context ctx, EventBus eventBus) {
        super(ctx, 0x18d6, 0x49e5);

        this.eventBus = eventBus;
    }

    public static UsbCameraManager getInstance(){
        return instance;
    }

    public static void init(Context ctx, EventBus eventBus){
        if(null == instance){
            instance = new UsbCameraManager(ctx, eventBus);
        }
    }

    @Override
    public void onPacket(String name, int index, byte[] data, int len){
        XYUSBCameraNative n = (XYUSBCameraNative)activeDevices.get(name);
        if(null != n){
            n.sendData(data, len);
        }
    }

    @Override
    protected void closeDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config) {

        XYUSBCameraNative xyusbcn = (XYUSBCameraNative) activeDevices.get(name);
        if (xyusbcn != null) {
            LOG.info(name + " usbcam.close");

            // XYUSBCameraNative.startThreads always returns true, so message 11002 is posted on
            // every close, before stop.
            if (xyusbcn.startThreads()) {
                eventBus.post(Message2.obtain(11002, xyusbcn));
            }
            xyusbcn.stop();
            activeDevices.remove(name);

            String output = xyusbcn.getName();

            if (videoSinks.containsKey(output)) {
                UsbVideoController pump = videoSinks.remove(output);

                pump.destroy();
            }
        }
    }

    @Override
    protected void openDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config, UsbEndpoint in, UsbEndpoint out) {
        if(null == in || null == out){
            return;
        }

        {
            // Unlike the audio manager, no control device is created; the native device alone
            // handles both directions, and its start and stopThreads do nothing.
            XYUSBCameraNative xyusbcn = new XYUSBCameraNative(name, 18917, config, in, out, this);
            activeDevices.put(name, xyusbcn);
            LOG.info(name + " usbcam.open");

            xyusbcn.start();

            xyusbcn.stopThreads();

            // Message 11001 is posted only when the out endpoint is bulk, not interrupt.
            if(out.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                eventBus.post(Message2.obtain(11001, xyusbcn));
            }

            String output = xyusbcn.getName();

            // A controller already stored under this name is kept rather than replaced.
            if(!videoSinks.containsKey(output)) {
                UsbVideoController pump = new UsbVideoController(output, eventBus);
                videoSinks.put(output, pump);
            }
        }
    }

}
