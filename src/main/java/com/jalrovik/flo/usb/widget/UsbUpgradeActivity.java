/*
 * Shows one of four upgrade dialogs for a USB device, chosen by the upgrade state in the launching
 * intent or any later one, with titles and tips picked by the device pid. Confirm buttons send
 * event bus messages: the start prompt asks for the upgrade, while success or failure acknowledges
 * it and finishes. An event bus subscription finishes the activity when an event's arg1 equals the
 * pid from the first intent. Each state change dismisses all four dialogs first, so at most one is
 * shown.
 */
package com.jalrovik.flo.usb.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.dialog.ConfirmDialog;
import com.jalrovik.flo.dialog.LoadingDialog;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import app.subscriptions.CompositeSubscription;

import java.util.Locale;

public class UsbUpgradeActivity extends Activity {

    private static final Logger2 LOG = LoggerManager.getLogger("UsbUpgradeActivity");
    private ConfirmDialog startUpgradeDialog;
    private ConfirmDialog upgradeFailedDialog;
    private ConfirmDialog upgradeSuccessDialog;
    private LoadingDialog upgradingDialog;

    @BindString(R.string.usb_upgrade)
    String mUpgrade;
    @BindString(R.string.usb_upgrade_failed)
    String mUpgradeFailed;
    @BindString(R.string.usb_upgrading)
    String mUpgrading;
    @BindString(R.string.usb_upgrade_successful)
    String mUpgradeSuccess;
    @BindString(R.string.usb_upgrade_know)
    String mKnow;
    @BindString(R.string.dialog_complete)
    String mSuccess;
    @BindString(R.string.usb_np30_upgrade_failed_tip)
    String mNp30UpgradeFailedTip;

    private Unbinder unbinder;
    private CompositeSubscription subscription;

    EventBus presenter;
    private int currentUpgradeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the dialogs appear over the lock screen and turn the screen on and keep
        // it on while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        subscription = new CompositeSubscription();
        // Injection and binding must come before the lines below: the subscription needs presenter
        // and the loading dialog reads mUpgrading.
        ComponentLocator.getAppComponent(this).inject(this);
        unbinder = ButterKnife.bind(this);
        int devicePid = getIntent().getIntExtra("USB_DEVICE_PID", 0);
        // Missing extras default to 0, which shows the start prompt; a pid of 0 matches neither
        // known device, so its title and tip stay null.
        int upgradeState = getIntent().getIntExtra("USB_DEVICE_UPGRADE_STATE", 0);
        LOG.debug(String.format(Locale.US, "onCreate ,pid:%d, upgrade state:%d", devicePid, upgradeState));

        startUpgradeDialog = new ConfirmDialog();
        upgradeFailedDialog = new ConfirmDialog();
        upgradeSuccessDialog = new ConfirmDialog();
        upgradingDialog = LoadingDialog.newInstance(mUpgrading, getString(R.string.usb_upgrading_tip));
        // The lambda reads currentUpgradeState when clicked, not when created, so it sees the
        // state from the latest handleUpgradeState.
        startUpgradeDialog.setOnConfirmListener(view -> onStartUpgradeConfirmed(currentUpgradeState, view));
        upgradeSuccessDialog.setOnConfirmListener(this::onUpgradeSuccessClick);
        upgradeFailedDialog.setOnConfirmListener(this::onUpgradeErrorClick);

        // devicePid is captured from the first intent, so pids arriving through onNewIntent do not
        // change which event closes the activity.
        subscription.add(presenter.observe(11010)
                .map(Message2::getArg1)
                .subscribe(arg -> onUsbDeviceEvent(devicePid, arg)));

        handleUpgradeState(devicePid, upgradeState);
    }

    /**
     * Confirming does nothing unless the current state is 0.
     */
    private void onStartUpgradeConfirmed(int upgradeState, View ui) {
        // only the initial "new version" prompt starts the upgrade
        if (upgradeState == 0) {
            onStartUpgradeClick();
        }
    }

    private void onUpgradeErrorClick(View ui) {
        exitUpgrade();
    }

    private void onUpgradeSuccessClick(View ui) {
        exitUpgrade();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps event bus callbacks from reaching a destroyed activity.
        subscription.unsubscribe();
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * arg1 becomes removePid and must be non-null, since it is unboxed to int.
     */
    private void onUsbDeviceEvent(int devicePid, Integer arg) {
        onDeviceRemoved(arg, devicePid);
    }

    private void onDeviceRemoved(int removePid, int devicePid) {
        if (removePid == devicePid) {
            LOG.warn("UsbDevice [" + removePid + "] removed, upgrade should finish.");
            finish();
        }
    }

    private void onStartUpgradeClick() {
        presenter.sendMessage(Message2.obtain(11005));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int devicePid = intent.getIntExtra("USB_DEVICE_PID", 0);
        int upgradeState = intent.getIntExtra("USB_DEVICE_UPGRADE_STATE", 0);
        LOG.debug(String.format(Locale.US, "onNewIntent ,pid:%d, upgrade state:%d", devicePid, upgradeState));
        handleUpgradeState(devicePid, upgradeState);
    }

    private void handleUpgradeState(int devicePid, int upgradeState) {
        // States outside 0 to 3 only dismiss, leaving no dialog on screen.
        dismissDialogs();
        // Stored before the switch so the start dialog's confirm listener checks the newest state.
        currentUpgradeState = upgradeState;
        switch (upgradeState) {
            case 0:
                showStartUpgradeDialog(devicePid);
                break;
            case 1:
                showUpgradingDialog(devicePid);
                break;
            case 2:
                showUpgradeFailedDialog(devicePid);
                break;
            case 3:
                showUpgradeSuccessDialog(devicePid);
                break;
        }
    }

    /**
     * Only dialogs currently attached are dismissed; those never shown are skipped.
     */
    private void dismissDialogs() {
        if (startUpgradeDialog.isAdded()) {
            startUpgradeDialog.dismiss();
        }
        if (upgradingDialog.isAdded()) {
            upgradingDialog.dismiss();
        }
        if (upgradeFailedDialog.isAdded()) {
            upgradeFailedDialog.dismiss();
        }
        if (upgradeSuccessDialog.isAdded()) {
            upgradeSuccessDialog.dismiss();
        }
    }

    private void showUpgradeFailedDialog(int pid) {
        String title = mUpgradeFailed;
        String tip = null;
        // For a pid neither check accepts, the dialog gets a title and a null message. Example:
        // pid 17717 fails isCameraDevice and passes isNp30Device, so the np30 failure tip is used.
        if (isCameraDevice(pid)) {
            tip = getString(R.string.usb_camera_upgrade_failed_tip);
        } else if (isNp30Device(pid)) {
            tip = getString(R.string.usb_np30_upgrade_failed_tip);
        }
        upgradeFailedDialog.setTitle(title).setMessage(tip).setButtonText(mKnow).show(getFragmentManager(), "upgrade_error");
    }

    private void showUpgradeSuccessDialog(int pid) {
        String title = mUpgradeSuccess;
        String tip = null;
        String btnText = mSuccess;
        if (isCameraDevice(pid)) {
            tip = getString(R.string.usb_camera_upgrade_successful_tip);
        } else if (isNp30Device(pid)) {
            tip = getString(R.string.usb_np30_successful_tip);
        }
        upgradeSuccessDialog.setTitle(title).setMessage(tip).setButtonText(btnText).show(getFragmentManager(), "upgrade_success");
    }

    /**
     * The loading dialog got a default tip in onCreate, but this method sets title and message
     * again, passing null as the message for an unknown pid.
     */
    private void showUpgradingDialog(int pid) {
        String title = getString(R.string.usb_upgrading);
        String tip = null;
        if (isCameraDevice(pid)) {
            tip = getString(R.string.usb_upgrading_tip);
        } else if (isNp30Device(pid)) {
            tip = getString(R.string.usb_np30_upgrading_tip);
        }
        // No confirm listener is attached to this dialog; leaving the upgrading state relies on a
        // later intent or a matching device event.
        upgradingDialog.setTitle(title).setMessage(tip).show(getFragmentManager(), "upgrading");
    }

    /**
     * Unlike the other dialogs, the title here also depends on the pid, so an unknown pid gets
     * neither title nor tip, only the upgrade button.
     */
    private void showStartUpgradeDialog(int pid) {
        String btnText = mUpgrade;
        String title = null;
        String tip = null;
        if (isCameraDevice(pid)) {
            title = getString(R.string.usb_camera_upgrade);
            tip = getString(R.string.usb_camera_has_new_version);
        } else if (isNp30Device(pid)) {
            title = getString(R.string.usb_np30_upgrade);
            tip = getString(R.string.usb_np30_has_new_version);
        }
        startUpgradeDialog.setTitle(title).setMessage(tip).setButtonText(btnText).show(getFragmentManager(), "start_upgrade");
    }

    /**
     * Both acknowledgement buttons end here, and the message is sent before finish while the
     * activity is still alive.
     */
    private void exitUpgrade() {
        presenter.sendMessage(Message2.obtain(11006));
        finish();
    }

    /**
     * Device kind is a plain pid comparison against a fixed value; the default pid 0 matches
     * neither check.
     */
    private boolean isCameraDevice(int pid) {
        return pid == 18917;
    }

    private boolean isNp30Device(int pid) {
        return pid == 17717;
    }

}
