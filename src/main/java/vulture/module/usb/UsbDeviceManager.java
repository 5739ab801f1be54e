/*
 * Base for the USB device managers: the constructor starts a UsbConfigs monitor filtered by vendor
 * and product id, with this object as its state listener. On connect it keys the device by serial
 * number, picks endpoints from interface 0 and hands them to the subclass's openDevice; on
 * disconnect it calls closeDevice with the same serial. Device data reaches onData, which fans it
 * out to the listener list chosen by direction, while outgoing data goes through send or onPacket,
 * which subclasses route.
 */
package vulture.module.usb;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UsbDeviceManager implements UsbConfigs.DeviceStateListener,
        AbstractUsbDevice.DataListener {

    private static final Logger2 LOG = LoggerManager.getLogger("USBDeviceManger");

    private UsbConfigs deviceMonitor;
    /**
     * When true, onConnect opens a device with only an in endpoint and passes null for out.
     */
    protected boolean singleEndpointOk = false;
    /**
     * Listener lists keyed by serial, playback for USB_DIR_OUT and capture for every other mode;
     * the lists are plain ArrayLists, touched only while holding this object's lock.
     */
    protected ConcurrentHashMap<String, List<DataCallback>> captureListeners = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<String, List<DataCallback>> playbackListeners = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<String, AbstractUsbDevice> activeDevices = new ConcurrentHashMap<>();

    UsbDeviceManager(Context ctx, int vid, int pid) {
        deviceMonitor = new UsbConfigs(ctx, this, vid, pid);
        deviceMonitor.start();
    }

    @Override
    public void onAttach(UsbDevice d) {

        LOG.info("onAttach");
    }

    @Override
    public void onDisconnect(UsbDevice d, UsbConfigs.DeviceConfig config) {
        // A null device or one without a serial number gives a null name, and the disconnect is
        // ignored.
        String name = getSerial(d);

        LOG.info("onDisconnect " + name);
        if(null == name){
            return;
        }

        closeDevice(name, d, config);
    }

    @Override
    public void onConnect(UsbDevice d, UsbConfigs.DeviceConfig config, boolean force) {

        String name = getSerial(d);

        LOG.debug("onConnect name=" + name  + " , pid=" + d.getProductId());
        if (null == name) {
            return;
        }

        if(d.getInterfaceCount() > 0) {
            // A second connect for a serial already open is ignored, so the open device is not
            // replaced.
            if (activeDevices.containsKey(name)) {
                LOG.warn("device open multi times pid=" + d.getProductId());
                return;
            }

            UsbInterface uif = d.getInterface(0);

            UsbEndpoint out = null;
            UsbEndpoint in = null;

            // Bulk and interrupt endpoints are sorted by direction, a later one overwriting an
            // earlier one of the same direction; the device opens as soon as both are set, e.g.
            // bulk in then bulk out opens on the second endpoint and skips the rest. Without a
            // pair there is no open and no warning.
            for(int i = 0; i < uif.getEndpointCount(); i++){
                UsbEndpoint ep = uif.getEndpoint(i);
                LOG.info("UsbEndpoint " + ep + ", type " + ep.getType() + ", Direction " + ep.getDirection());
                if(null != ep){
                    int type = ep.getType();

                    if(type == UsbConstants.USB_ENDPOINT_XFER_BULK ||
                            type == UsbConstants.USB_ENDPOINT_XFER_INT){
                        if(ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            out = ep;
                        }else {
                            in = ep;
                        }
                    }

                    if(null != in && (singleEndpointOk || null != out)){
                        // The chosen interface is recorded in config before openDevice receives
                        // it.
                        config.setInterface(uif);

                        LOG.info("create usb device and open it");
                        openDevice(name, d, config, in, out);

                        break;
                    }

                }
            }
        }
    }

    protected abstract void closeDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config);

    protected abstract void openDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config, UsbEndpoint in, UsbEndpoint out);

    /**
     * Mode USB_DIR_OUT selects the playback list and any other value, such as the 2 the device
     * classes pass, the capture list. Callbacks run while holding the lock, so a slow callback
     * delays other dispatches and listener changes.
     */
    @Override
    public void onData(String name, int index, int mode, byte[] data, int datalen) {
        synchronized(this) {
            List<DataCallback> listeners = (mode == UsbConstants.USB_DIR_OUT ? playbackListeners
                    : captureListeners).get(name);

            if (null != listeners && !listeners.isEmpty()) {
                for (DataCallback callback : listeners) {
                    callback.onData(name, index, data, datalen);
                }
            }
        }
    }

    @Override
    public void onDetach(UsbDevice d) {
        LOG.info("onDettach");
    }

    /**
     * Callbacks are matched with equals, one occurrence per call; an emptied or missing list
     * removes the serial's entry so a later addListener starts a new list.
     */
    public void removeListener(String id, int mode, DataCallback callback){

        synchronized(this) {
            List<DataCallback> listeners = (mode == UsbConstants.USB_DIR_OUT ? playbackListeners
                    : captureListeners).get(id);

            if (null != listeners) {
                listeners.remove(callback);
            }

            if (null == listeners || listeners.isEmpty()) {
                (mode == UsbConstants.USB_DIR_OUT ? playbackListeners
                        : captureListeners).remove(id);
            }
        }
    }

    @Override
    public void onCancel(UsbDevice d) {
        LOG.info("onCancel");
    }

    /**
     * A null callback is ignored; duplicates are kept, so a callback added twice is called twice
     * per packet and needs two removals.
     */
    public void addListener(String id, int mode, DataCallback callback) {

        synchronized(this) {
            if (null != callback) {
                List<DataCallback> listeners = (mode == UsbConstants.USB_DIR_OUT ? playbackListeners
                        : captureListeners).get(id);

                if (null == listeners) {
                    listeners = new ArrayList<>();
                }

                listeners.add(callback);

                (mode == UsbConstants.USB_DIR_OUT ? playbackListeners
                        : captureListeners).put(id, listeners);
            }
        }
    }

    /**
     * Same as addListener; the update manager registers its sessions through it.
     */
    public void register(String id, int mode, DataCallback callback) {
        addListener(id, mode, callback);
    }

    public void unregister(String id, int mode, DataCallback callback) {
        removeListener(id, mode, callback);
    }

    /**
     * The callbacks that registerListener added, so that unregisterListener can remove them.
     */
    private ConcurrentHashMap<UsbMessageListener, DataCallback> messageListeners = new ConcurrentHashMap<>();

    /**
     * Each call wraps the listener in a new method reference, a distinct object, so storing it
     * lets removeListener find it later; registering the same listener again replaces the stored
     * wrapper.
     */
    public void registerListener(String id, int mode, UsbMessageListener listener) {
        DataCallback callback = listener::onMessage;
        messageListeners.put(listener, callback);
        addListener(id, mode, callback);
    }

    public void unregisterListener(String id, int mode, UsbMessageListener listener) {
        DataCallback callback = messageListeners.remove(listener);
        if (null != callback) {
            removeListener(id, mode, callback);
        }
    }

    /**
     * Sends data to the device with this serial; index picks the channel as in onPacket.
     */
    public void send(String name, int index, byte[] data, int len) {
        onPacket(name, index, data, len);
    }

    public abstract void onPacket(String name, int index, byte[] data, int len);

    /**
     * The camera manager, which the video controllers talk to; null until it is initialised.
     */
    public static UsbDeviceManager getInstance() {
        return UsbCameraManager.getInstance();
    }

    /**
     * getSerialNumber needs API 21 and may return null, which the callers here treat as a device
     * to ignore.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected String getSerial(UsbDevice device) {
        if(null == device){
            LOG.info("device is null");
            return null;
        }
        String name = device.getSerialNumber();
        return name;
    }
}
