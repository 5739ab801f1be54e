/*
 * Binds and unbinds VolumeBar's three view fields. The constructor looks up each id in the source
 * view and fails if a view is missing or has the wrong type, and unbind nulls the fields.
 */
package com.jalrovik.flo.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class VolumeBar_ViewBinding implements Unbinder {
  private VolumeBar target;

  public VolumeBar_ViewBinding(VolumeBar target, View source) {
    this.target = target;

    target.mVolumeStrength = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.volume_status, "field 'mVolumeStrength'", ImageView.class);
    target.mVolumeProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.volume_progress, "field 'mVolumeProgress'", ProgressBar.class);
    target.mThumb = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    VolumeBar target = this.target;
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVolumeStrength = null;
    target.mVolumeProgress = null;
    target.mThumb = null;
  }
}
