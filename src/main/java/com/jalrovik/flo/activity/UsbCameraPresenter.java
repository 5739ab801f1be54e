/*
 * Gates a request posted on the event bus behind a readiness flag. While started, it listens for
 * 6008 messages and stores whether their CameraInfo passes isDeviceTypeFour. handleUsbUpgrade,
 * which call forwards to, reads that flag with the network state and either shows a tip dialog or
 * posts 3143 carrying the given string. start and stop, also reachable as attach and detach, add
 * and clear that one listener.
 */
package com.jalrovik.flo.activity;

import android.content.Context;
import android.view.View;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.dialog.ConfirmDialog2;
import com.jalrovik.flo.module.ModuleLifecycle;
import com.jalrovik.flo.utils.NetworkState;

public class UsbCameraPresenter implements ModuleLifecycle {

    private final Context context;
    private final EventBus messageBus;

    private final rx.subscriptions.CompositeSubscription subscriptions;

    private final ConfirmDialog2 tipDialog;
    /**
     * False until the first 6008 message arrives after start, so a request made before then shows
     * the tip whenever the network is connected.
     */
    private boolean cameraReady;

    public UsbCameraPresenter(Context context, EventBus messageBus) {
        this.context = context;
        this.messageBus = messageBus;

        subscriptions = new rx.subscriptions.CompositeSubscription();

        tipDialog = new ConfirmDialog2(context).setTitleText(context.getString(R.string.camera_tip))
                .setMessageText(context.getString(R.string.camera_advice))
                .setPositiveButton(context.getString(R.string.usb_upgrade_know), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UsbCameraPresenter.this.tipDialog.dismiss();
                    }
                });
    }

    private static CameraInfo extractDmSession(Message2 message) {
        return (CameraInfo) message.getObj();
    }

    private void setCameraReady(Boolean cameraReady) {
        this.cameraReady = cameraReady;
    }

    public void handleUsbUpgrade(String path) {
        // Example: connected with no ready camera gives true and the tip; with no connection the
        // message is posted whatever cameraReady holds.
        boolean isCameraOffline = NetworkState.isConnected() && !cameraReady;
        if (isCameraOffline) {
            tipDialog.show();
        } else {
            messageBus.post(Message2.obtain(3143, path));
        }
    }

    /**
     * Same as handleUsbUpgrade, under the name the contact screens use to dial a number.
     */
    public void call(String number) {
        handleUsbUpgrade(number);
    }

    public void attach() {
        start();
    }

    public void detach() {
        stop();
    }

    @Override
    public void start() {
        subscriptions.add(
                messageBus.observe(6008)
                        .map(UsbCameraPresenter::extractDmSession)
                        .map(CameraInfo::isDeviceTypeFour)
                        .subscribe(this::setCameraReady)
        );
    }

    @Override
    public void stop() {
        // clear() rather than unsubscribe() leaves the composite usable, so start can be called
        // again after stop.
        subscriptions.clear();
    }
}
