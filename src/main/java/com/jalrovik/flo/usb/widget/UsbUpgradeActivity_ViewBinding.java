/*
 * Resolves the seven strings the activity binds from resources and writes them into its fields,
 * which the activity reads when it builds its dialogs.
 */
package com.jalrovik.flo.usb.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class UsbUpgradeActivity_ViewBinding implements Unbinder {

    public UsbUpgradeActivity_ViewBinding(UsbUpgradeActivity target, Context context) {
        Resources res = context.getResources();
        target.mUpgrade = res.getString(R.string.usb_upgrade);
        target.mUpgrading = res.getString(R.string.usb_upgrading);
        target.mUpgradeSuccess = res.getString(R.string.usb_upgrade_successful);
        target.mUpgradeFailed = res.getString(R.string.usb_upgrade_failed);
        target.mKnow = res.getString(R.string.usb_upgrade_know);
        target.mSuccess = res.getString(R.string.dialog_complete);
        target.mNp30UpgradeFailedTip = res.getString(R.string.usb_np30_upgrade_failed_tip);
    }

    /**
     * Kept for callers that pass a view; it only takes the view's context.
     */
    @Deprecated
    public UsbUpgradeActivity_ViewBinding(UsbUpgradeActivity target, View view) {
        this(target, view.getContext());
    }

    /**
     * Nothing to release, since only strings were assigned and no views or listeners were bound.
     */
    @Override
    public void unbind() {
    }
}
