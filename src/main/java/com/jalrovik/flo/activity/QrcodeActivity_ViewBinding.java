/*
 * Connects QrcodeActivity's two annotated view fields to views found in a source view, and clears
 * them again on unbind.
 */
package com.jalrovik.flo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class QrcodeActivity_ViewBinding implements Unbinder {

  private QrcodeActivity activity;

  public QrcodeActivity_ViewBinding(QrcodeActivity activity, View source) {
    this.activity = activity;
    activity.mQrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQrcode'", ImageView.class);
    activity.mDeviceNumber = Utils.findRequiredViewAsType(source, R.id.device_number, "field 'mDeviceNumber'", TextView.class);
  }

  @Override public void unbind() {
    QrcodeActivity target = this.activity;
    // A second unbind throws, because the first one cleared the activity reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mQrcode = null;
    target.mDeviceNumber = null;
  }
}
