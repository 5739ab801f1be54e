/*
 * After start, the broadcasts for attach, detach and the permission answer are received on the
 * main-looper handler. They are filtered by vendor and product id and turned into connect, open
 * and disconnect. openDevices records each opened device by name, so the look-up and a broadcast
 * cannot open the same device twice, and detach can find and close it. DeviceConfig owns the
 * opened connection and any claimed interface until disconnect closes them. start must be called
 * before anything is delivered.
 */
package vulture.module.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.HashMap;

/**
 * Watches the USB devices of one vendor and product id. A matching device is opened once the user
 * has granted access, and the listener hears of each attach, connect, refusal, disconnect and
 * detach. Every callback runs on the main thread, posted after start returns.
 */
public class UsbConfigs {

    private static final Logger2 LOG = LoggerManager.getLogger("UsbConfigs");

    /**
     * Action of the broadcast that carries the user's permission answer; it serves both as the
     * PendingIntent's action and as one the receiver listens for.
     */
    private static final String ACTION_USB_PERMISSION = "vulture.module.usb.USB_PERMISSION";

    private final Context context;
    private final UsbManager usbManager;
    private final DeviceStateListener listener;
    private final int vendorId;
    private final int productId;
    /**
     * The receiver and the look-up both run on this handler, which keeps openDevices on one
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Open devices by their USB device name; only used on the main thread.
     */
    private final HashMap<String, DeviceConfig> openDevices = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The device comes as an extra of each of the three actions; a missing one fails
            // matches and is ignored.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Every UsbConfigs gets every USB broadcast, so each keeps only its own ids.
            if (!matches(device)) {
                return;
            }

            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // onAttach runs before connect, so the listener hears of the device before any
                // onConnect.
                listener.onAttach(device);
                connect(device, false);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // disconnect runs before onDetach, so onDisconnect and the close of the connection
                // come first; a device that was never opened gets only onDetach.
                disconnect(device);
                listener.onDetach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // A missing EXTRA_PERMISSION_GRANTED counts as a refusal.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    open(device, false);
                } else {
                    LOG.info("permission denied " + device.getDeviceName());
                    listener.onCancel(device);
                }
            }
        }
    };

    public UsbConfigs(Context context, DeviceStateListener listener, int vendorId, int productId) {
        // The application context outlives any activity passed in; it is used for the receiver and
        // the permission PendingIntent.
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // Passing the handler makes onReceive run on the main looper; senders need no broadcast
        // permission.
        context.registerReceiver(receiver, filter, null, handler);

        // Devices plugged in before start get no attach broadcast, so they are looked up once. The
        // look-up is posted, so the owner's constructor has returned before the first callback.
        handler.post(this::connectAttached);
    }

    private void connectAttached() {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (matches(device)) {
                // force true marks these devices as found by the look-up; without permission they
                // go through the same request as an attached device.
                connect(device, true);
            }
        }
    }

    private boolean matches(UsbDevice device) {
        return null != device && device.getVendorId() == vendorId && device.getProductId() == productId;
    }

    /**
     * Opens the device at once when access was granted before; otherwise asks the user, and the
     * answer comes back as ACTION_USB_PERMISSION.
     */
    private void connect(UsbDevice device, boolean force) {
        if (usbManager.hasPermission(device)) {
            open(device, force);
        } else {
            // Request code 0 and the same action for every device, so each request reuses one
            // PendingIntent; the system adds the device to the answer as EXTRA_DEVICE, which the
            // receiver reads.
            PendingIntent permission = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(device, permission);
        }
    }

    /**
     * force is true for a device found by the look-up in start rather than by an attach event.
     */
    private void open(UsbDevice device, boolean force) {
        // A device both found by the look-up and announced by a broadcast is opened once.
        if (openDevices.containsKey(device.getDeviceName())) {
            return;
        }

        UsbDeviceConnection connection = usbManager.openDevice(device);
        // A failed open leaves no entry, so a later attach or permission answer can try again.
        if (null == connection) {
            LOG.error("open failed " + device.getDeviceName());
            return;
        }

        DeviceConfig config = new DeviceConfig(device, connection);
        // Recorded before onConnect, so a detach arriving later finds and closes the connection.
        openDevices.put(device.getDeviceName(), config);
        listener.onConnect(device, config, force);
    }

    private void disconnect(UsbDevice device) {
        // remove makes a second detach for the same name a no-op.
        DeviceConfig config = openDevices.remove(device.getDeviceName());
        if (null != config) {
            // The listener stops its device before the connection is closed under it.
            listener.onDisconnect(device, config);
            config.close();
        }
    }

    /**
     * One open device: its connection and the interface claimed on it.
     */
    public static class DeviceConfig {

        private final UsbDevice device;
        private final UsbDeviceConnection connection;
        private UsbInterface usbInterface;

        DeviceConfig(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }

        /**
         * Claims the interface, detaching any kernel driver from it.
         */
        public void setInterface(UsbInterface usbInterface) {
            // Stored even when the claim fails, so close still releases it.
            this.usbInterface = usbInterface;
            if (!connection.claimInterface(usbInterface, true)) {
                LOG.error("claimInterface failed " + usbInterface.getId());
            }
        }

        /**
         * The file descriptor of the connection, through which native code reaches the device.
         */
        public int getHandle() {
            return connection.getFileDescriptor();
        }

        public UsbDeviceConnection getConnection() {
            return connection;
        }

        public UsbDevice getDevice() {
            return device;
        }

        void close() {
            // Release comes before close, as the interface is claimed on this connection.
            if (null != usbInterface) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
    }

    /**
     * Device events, all delivered on the main thread.
     */
    public interface DeviceStateListener {

        void onAttach(UsbDevice device);

        void onDetach(UsbDevice device);

        /**
         * The user refused access to the device.
         */
        void onCancel(UsbDevice device);

        /**
         * force is true only when the device already had permission at the look-up in start; a
         * device that first had to ask arrives through the permission broadcast with false.
         */
        void onConnect(UsbDevice device, DeviceConfig config, boolean force);

        /**
         * Called while the connection is still open; it is closed right after this returns.
         */
        void onDisconnect(UsbDevice device, DeviceConfig config);
    }
}
