/*
 * Turns event-bus messages into camera-mode messages posted back on the same bus. Messages 3030
 * and 3031 set or clear a shared active flag. Messages 8 and 7 feed a combineLatest whose result
 * is posted as message 11013. Messages 6007 and 6008 lead to posts of message 8, built from a set
 * of devices or from a single device. Nothing is posted until start has subscribed.
 */
package com.jalrovik.flo.module;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import rx.Observable;
import app.subscriptions.CompositeSubscription;

import java.util.Set;

public class UsbCameraManager implements ModuleLifecycle {

    private static final Logger2 log
            = LoggerManager.getLogger("UsbCameraManager");

    private EventBus messenger;
    /**
     * Set by message 3030 and cleared by 3031; volatile so a write from one bus callback is
     * visible when isReady runs on another thread.
     */
    private volatile boolean active;
    private final CompositeSubscription subscriptions;

    public UsbCameraManager(final EventBus eventBus) {
        this.messenger = eventBus;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void start() {
        subscriptions.add(
                messenger.observe(3030)
                        .subscribe(this::markActive));
        subscriptions.add(
                messenger.observe(3031)
                        .subscribe(this::markInactive));
        // Mule camera mode is on while multi-stream is on and either
        // a camera exists or the USB camera is active.
        final Observable<Boolean> multiStreams = messenger
                .observe(8)
                .map(UsbCameraManager::parseFlag);
        // Repeated equal values from message 7 are dropped, so combineLatest recomputes only when
        // camera presence flips or message 8 emits.
        final Observable<Boolean> cameraExists = messenger
                .observe(7)
                .map(UsbCameraManager::extractFlag)
                .distinctUntilChanged();
        // Emits nothing until both streams have produced a value; after that, each new value from
        // either side re-evaluates isReady with the latest value of the other.
        subscriptions.add(
                Observable.combineLatest(
                        multiStreams,
                        cameraExists,
                        this::isReady)
                        .subscribe(this::sendMode));
        // Disable the mode when no rescanned device is of type four.
        messenger.observe(6007)
                .map(UsbCameraManager::extractDevices)
                .map(this::hasActiveDevice)
                .subscribe(this::sendDisabled);
        // The mode follows the type of the plugged device.
        messenger.observe(6008)
                .map(UsbCameraManager::extractDevice)
                .map(CameraInfo::isDeviceTypeFour)
                .subscribe(this::sendEnabled);
    }

    @Override
    public void stop() {
        subscriptions.unsubscribe();
    }

    /**
     * The active flag is read only when a combination happens, so 3030 or 3031 alone posts nothing
     * until message 8 or a changed message 7 arrives. Example: multi-stream false gives false
     * whatever else holds; multi-stream true, no camera and active true gives true.
     */
    private boolean isReady(
            final boolean multiStreams,
            final boolean cameraExists) {
        return multiStreams && (cameraExists || active);
    }

    /**
     * Posts 11013 with arg 1 for on and 2 for off; the parameter shadows the active field.
     */
    private void sendMode(final boolean active) {
        messenger.post(Message2.obtain(
                11013,
                active ? 1 : 2, 1));
    }

    private boolean hasActiveDevice(
            final Set<CameraInfo> list) {
        // Returns on the first device of type four; an empty set yields false.
        for (final CameraInfo device : list) {
            if (device.isDeviceTypeFour()) {
                return true;
            }
        }
        return false;
    }

    private void sendDisabled(final boolean ok) {
        // A match posts nothing; only a set with no type-four device posts message 8 with 0.
        if (!ok) {
            messenger.post(Message2.obtain(8, 0));
        }
    }

    private void sendEnabled(final Boolean enabled) {
        // Posts for every plugged device, so unlike sendDisabled this path can also turn the mode
        // on with 1.
        messenger.post(Message2.obtain(8, enabled ? 1 : 0));
    }

    private void markInactive(final Message2 unused) {
        active = false;
    }

    private void markActive(final Message2 unused) {
        active = true;
    }

    private static Boolean parseFlag(final Message2 msg) {
        return BooleanConverter.toBoolean(msg.getArg1());
    }

    private static CameraInfo extractDevice(final Message2 msg) {
        return (CameraInfo) msg.getObj();
    }

    private static Set extractDevices(final Message2 msg) {
        // The set is raw, and hasActiveDevice treats its elements as CameraInfo, so any other
        // element type fails with ClassCastException in that loop.
        return (Set) msg.getObj();
    }

    private static Boolean extractFlag(final Message2 msg) {
        // A payload that is not a Boolean throws ClassCastException inside map, which ends the
        // stream with an error.
        return (Boolean) msg.getObj();
    }
}
