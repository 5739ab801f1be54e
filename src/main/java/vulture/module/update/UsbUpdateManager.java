/*
 * Keeps a queue of per-device update sessions and runs them one at a time, with the head of the
 * tasks list as the only active session. Bus messages 11001 and 11002 add or drop a session as
 * devices attach or detach, and 11005 and 11006 toggle the updating flag and prompt the head
 * session. Each updater reports back through the MessageListener methods. These remove the head,
 * unregister it from its USB manager, then either post a result message or start the next head.
 * Bus handlers and incoming USB data are both handled on one single-thread executor.
 */
package vulture.module.update;

import android.content.Context;
import android.text.TextUtils;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vulture.module.update.callback.MessageListener;
import vulture.module.update.model.HidSession;
import vulture.module.usb.AbstractUsbDevice;
import vulture.module.usb.DataCallback;
import vulture.module.usb.UsbAccessoryChannel;
import vulture.module.usb.UsbAudioManager;
import vulture.module.usb.UsbCameraManager;

public class UsbUpdateManager implements MessageListener, DataCallback {

    private static final Logger2 LOG = LoggerManager.getLogger("USBUpdateManager");

    private static UsbUpdateManager instance = null;
    /**
     * One thread delivers all four bus subscriptions and onData work, so those handlers never run
     * at the same time. It is also handed to the camera and audio updaters as their scheduler.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final EventBus client;

    /**
     * Pending error to report, with empty meaning none. It is set by onWarning, onFailure or a
     * head disconnect, and reset to empty once it is posted.
     */
    private String errorCode = "";
    /**
     * True from a 11005 message until the next 11006. It decides whether a device's last finished
     * session posts 11008/11009 or nothing.
     */
    private boolean updating = false;
    /**
     * FIFO of sessions keyed by device name plus vid_pid, and hasTask keeps those pairs unique.
     * Only index 0 is active, and it is started through its listener's onStart when it reaches the
     * head.
     */
    private ArrayList<HidSession> tasks = new ArrayList<>();

    private UsbUpdateManager(Context context, EventBus client) {
        this.context = context;
        this.client = client;
        // Each subscription casts the payload to a device where needed and moves delivery onto the
        // executor before the handler runs.
        client.observe(11001)
                .map(UsbUpdateManager::extractConnect)
                .observeOn(rx.schedulers.Schedulers.from(executor))
                .subscribe(this::handleConnect);
        client.observe(11002)
                .map(UsbUpdateManager::extractDevice)
                .observeOn(rx.schedulers.Schedulers.from(executor))
                .subscribe(this::handleDisconnect);
        client.observe(11005)
                .observeOn(rx.schedulers.Schedulers.from(executor))
                .subscribe(this::handleStart);
        client.observe(11006)
                .observeOn(rx.schedulers.Schedulers.from(executor))
                .subscribe(this::handleEnd);
    }

    /**
     * Creates the single instance on the first call; later calls return without using their
     * arguments.
     */
    public static void init(Context context, EventBus messenger) {
        if (instance == null) {
            synchronized (UsbUpdateManager.class) {
                if (instance == null) {
                    instance = new UsbUpdateManager(context, messenger);
                }
            }
        }
    }

    /**
     * Queues a session only for a name/vid_pid pair not yet present, and only for vid_pid 18917,
     * 17717 or 18918, each with its own updater and manager registration. The new session starts
     * at once only when it is the sole entry; otherwise it waits behind the head.
     */
    private void onConnect(AbstractUsbDevice device) {
        String name = device.getName();
        int vid_pid = device.getIndex();
        LOG.debug("onConnect device name=" + String.format("%s_%d", name, vid_pid));
        if (!hasTask(name, vid_pid)) {
            if (vid_pid == 18917) {
                UsbCameraUpdater camera = new UsbCameraUpdater(context,
                        name, UsbCameraManager.getInstance(), rx.schedulers.Schedulers.from(executor), this);
                tasks.add(new HidSession(camera, name, vid_pid));
                UsbCameraManager.getInstance().register(name, 2, this);
            } else if (vid_pid == 17717) {
                ScreenUpdater screen = new ScreenUpdater(context, name, UsbAccessoryChannel.getInstance(), this);
                tasks.add(new HidSession(screen, name, vid_pid));
                UsbAccessoryChannel.getInstance().register(name, 3, this);
            } else if (vid_pid == 18918) {
                UsbAudioUpdater audio = new UsbAudioUpdater(context,
                        name, UsbAudioManager.getInstance(), rx.schedulers.Schedulers.from(executor), this);
                tasks.add(new HidSession(audio, name, vid_pid));
                UsbAudioManager.getInstance().register(name, 0, this);
            } else {
                return;
            }
            if (tasks.size() == 1) {
                tasks.get(0).getListener().onStart();
            }
        }
    }

    /**
     * Posts 11010 for every detach, even one with no session. Dropping a waiting session needs
     * nothing more. Dropping the head calls its onError and records 0x0040.
     */
    private void onDisconnect(AbstractUsbDevice device) {
        String name = device.getName();
        int vid_pid = device.getIndex();
        LOG.debug("onDisconnect device name=" + String.format("%s_%d", name, vid_pid));
        client.post(Message2.obtain(11010, vid_pid));
        if (!tasks.isEmpty()) {
            int index = indexOf(name, vid_pid);
            if (index != -1) {
                if (vid_pid == 18917) {
                    UsbCameraManager.getInstance().unregister(name, 2, this);
                } else if (vid_pid == 17717) {
                    UsbAccessoryChannel.getInstance().unregister(name, 3, this);
                } else if (vid_pid == 18918) {
                    UsbAudioManager.getInstance().unregister(name, 0, this);
                }
                HidSession task = tasks.remove(index);
                // If no remaining session shares the name, 0x0040 is posted as 11009 only while
                // updating, then cleared, and nothing is started even if other devices wait.
                // Otherwise the next head starts and 0x0040 stays pending for that device's later
                // finish.
                if (index == 0) {
                    task.getListener().onError();
                    errorCode = "0x0040";
                    if (isDeviceIdle(name)) {
                        if (updating) {
                            client.post(Message2.obtain(11009, vid_pid, errorCode));
                        }
                        errorCode = "";
                    } else {
                        if (!tasks.isEmpty()) {
                            tasks.get(0).getListener().onStart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handler for 11005: sets the flag, posts 11007 with the head's channel and calls the head
     * listener's onEnd. With an empty queue it only sets the flag.
     */
    private void onStart() {
        LOG.debug("onStart");
        updating = true;
        if (!tasks.isEmpty()) {
            client.post(Message2.obtain(11007, tasks.get(0).getChannel()));
            tasks.get(0).getListener().onEnd();
        }
    }

    /**
     * Handler for 11006: clears the flag and calls the head listener's onStart again.
     */
    private void onEnd() {
        LOG.debug("onEnd");
        updating = false;
        if (!tasks.isEmpty()) {
            tasks.get(0).getListener().onStart();
        }
    }

    private boolean hasTask(String name, int vid_pid) {
        for (HidSession task : tasks) {
            if (task.matches(name, vid_pid)) {
                return true;
            }
        }
        return false;
    }

    private int indexOf(String name, int vid_pid) {
        for (int i = 0; i < tasks.size(); ++i) {
            if (tasks.get(i).matches(name, vid_pid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when no queued session has this name, whatever its vid_pid. A device with several
     * sessions stays busy until its last one leaves. TextUtils.equals treats two nulls as equal.
     */
    private boolean isDeviceIdle(String name) {
        for (HidSession task : tasks) {
            if (TextUtils.equals(name, task.getName())) {
                return false;
            }
        }
        return true;
    }

    private void handleConnect(AbstractUsbDevice device) {
        onConnect(device);
    }

    private void handleDisconnect(AbstractUsbDevice device) {
        onDisconnect(device);
    }

    private void handleStart(Message2 message) {
        onStart();
    }

    private void handleEnd(Message2 message) {
        onEnd();
    }

    /**
     * On channel 18918 the head's onEnd is called at once. Any other channel is announced with
     * 11004, and onEnd is left to the 11005 handler.
     */
    @Override
    public void onOpen() {
        LOG.debug("updateStart");
        if (!tasks.isEmpty()) {
            int channel = tasks.get(0).getChannel();
            if (channel == 18918) {
                tasks.get(0).getListener().onEnd();
            } else {
                client.post(Message2.obtain(11004, channel));
            }
        }
    }

    /**
     * Removes and unregisters the head, publishing a non-empty result from channel 18917 as 11014.
     * When this was the device's last session, a running update posts 11009 with any pending
     * errorCode or else 11008, and a stopped one posts 11012 only for 17717. Example: a name with
     * sessions 18917 then 18918 starts the second after the first finishes, and only the second
     * posts 11008. Channel 18917 always ends with 11016.
     */
    @Override
    public void onMessage(String result) {
        LOG.debug("updateDone");
        if (!tasks.isEmpty()) {
            HidSession task = tasks.remove(0);
            String name = task.getName();
            int channel = task.getChannel();
            if (channel == 18917) {
                UsbCameraManager.getInstance().unregister(name, 2, this);
                if (!TextUtils.isEmpty(result)) {
                    client.publish(Message2.obtain(11014, result));
                }
            } else if (channel == 17717) {
                UsbAccessoryChannel.getInstance().unregister(name, 3, this);
            } else if (channel == 18918) {
                UsbAudioManager.getInstance().unregister(name, 0, this);
            }
            if (isDeviceIdle(name)) {
                if (updating) {
                    if (!TextUtils.isEmpty(errorCode)) {
                        client.post(Message2.obtain(11009, channel, errorCode));
                        errorCode = "";
                    } else {
                        client.post(Message2.obtain(11008, channel));
                    }
                } else {
                    if (channel == 17717) {
                        client.post(Message2.obtain(11012, channel));
                    }
                }
            } else {
                if (!tasks.isEmpty()) {
                    tasks.get(0).getListener().onStart();
                }
            }
            if (channel == 18917) {
                client.post(Message2.obtain(11016));
            }
        }
    }

    @Override
    public void onData(String device, int vidpid, byte[] data, int len) {
        executor.submit(() -> dispatchData(device, vidpid, data, len));
    }

    /**
     * Data for a pair no longer queued is dropped. A queued session receives it even when it is
     * not the head.
     */
    private void dispatchData(String device, int vidpid, byte[] data, int len) {
        int index = indexOf(device, vidpid);
        if (index != -1) {
            tasks.get(index).getListener().onData(data, len);
        }
    }

    @Override
    public void onClose() {
        if (!tasks.isEmpty()) {
            HidSession task = tasks.remove(0);
            String name = task.getName();
            int channel = task.getChannel();
            if (channel == 18917) {
                UsbCameraManager.getInstance().unregister(name, 2, this);
            } else if (channel == 17717) {
                UsbAccessoryChannel.getInstance().unregister(name, 3, this);
            } else if (channel == 18918) {
                UsbAudioManager.getInstance().unregister(name, 0, this);
            }
            if (isDeviceIdle(name)) {
                client.post(Message2.obtain(11003, channel, errorCode));
                errorCode = "";
            } else {
                if (!tasks.isEmpty()) {
                    tasks.get(0).getListener().onStart();
                }
            }
        }
    }

    @Override
    public void onWarning(String errorCode) {
        LOG.debug("updateError errorCode=" + errorCode);
        this.errorCode = errorCode;
        if (!tasks.isEmpty()) {
            HidSession task = tasks.remove(0);
            String name = task.getName();
            int channel = task.getChannel();
            if (channel == 18917) {
                UsbCameraManager.getInstance().unregister(name, 2, this);
            } else if (channel == 17717) {
                UsbAccessoryChannel.getInstance().unregister(name, 3, this);
            } else if (channel == 18918) {
                UsbAudioManager.getInstance().unregister(name, 0, this);
            }
            if (isDeviceIdle(name)) {
                client.post(Message2.obtain(11009, channel, this.errorCode));
                this.errorCode = "";
            } else {
                if (!tasks.isEmpty()) {
                    tasks.get(0).getListener().onStart();
                }
            }
        }
    }

    @Override
    public void onFailure(String errorCode) {
        LOG.debug("updateTimeout errorCode=" + errorCode);
        this.errorCode = errorCode;
        if (!tasks.isEmpty()) {
            HidSession task = tasks.remove(0);
            String name = task.getName();
            int channel = task.getChannel();
            if (channel == 18917) {
                UsbCameraManager.getInstance().unregister(name, 2, this);
            } else if (channel == 17717) {
                UsbAccessoryChannel.getInstance().unregister(name, 3, this);
            } else if (channel == 18918) {
                UsbAudioManager.getInstance().unregister(name, 0, this);
            }
            if (isDeviceIdle(name)) {
                client.post(Message2.obtain(11009, channel, this.errorCode));
                this.errorCode = "";
            } else {
                if (!tasks.isEmpty()) {
                    tasks.get(0).getListener().onStart();
                }
            }
        }
    }

    /**
     * Casts the bus payload; any other payload type throws ClassCastException inside the stream.
     */
    private static AbstractUsbDevice extractConnect(Message2 message) {
        return (AbstractUsbDevice) message.getObj();
    }

    private static AbstractUsbDevice extractDevice(Message2 message) {
        return (AbstractUsbDevice) message.getObj();
    }
}
