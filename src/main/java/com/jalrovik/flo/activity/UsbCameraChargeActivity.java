/*
 * Asks the user to confirm a license charge for a USB camera. On confirmation it posts message
 * code 14 on the injected event bus, carrying the camera serial from the intent's sn extra. The
 * confirmation dialog is the only UI, and its message shows the device number from config.
 */
package com.jalrovik.flo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.dialog.ConfirmDialog;

public class UsbCameraChargeActivity extends Activity {

    EventBus callSession;

    AppConfig config;

    private String deviceSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing sn extra leaves deviceSn null, and that null is posted unchanged if the user
        // confirms.
        deviceSn = getIntent().getStringExtra("sn");

        // Inject dependencies
        ComponentLocator.getAppComponent(this).inject(this);

        ConfirmDialog dialog = new ConfirmDialog();
        // Back can cancel the dialog, but touching outside it cannot.
        dialog.setTitle(getString(R.string.license_charge_title))
                .setMessage(String.format(getString(R.string.license_charge_message), config.getDeviceNumber()))
                .setDialogCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setFinishOnDismiss()
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton(getString(R.string.sure), this::onConfirmClicked);
        if (!dialog.isAdded()) {
            dialog.show(getFragmentManager(), "charge");
        }
    }

    private void onConfirmClicked(View view) {
        sendChargeCommand();
    }

    /**
     * Notify usb camera charge license.
     */
    void sendChargeCommand() {
        callSession.post(Message2.obtain(14, deviceSn));
    }
}
