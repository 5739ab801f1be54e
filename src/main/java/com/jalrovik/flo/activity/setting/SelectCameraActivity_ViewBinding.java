/*
 * Wires the camera selection screen: it finds the preview frame, sends back clicks to onClick and
 * list item clicks to onItemClick with only the position, and reads the title string. unbind
 * clears the frame field and both listeners once, and a second call throws.
 */
package com.jalrovik.flo.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class SelectCameraActivity_ViewBinding implements Unbinder {
  private SelectCameraActivity target;

  private View backView;

  private View listView;

  public SelectCameraActivity_ViewBinding(final SelectCameraActivity target, View source) {
    this.target = target;

    View view;
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFrameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_listview, "method 'onItemClick'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    // The string is read while binding, so the activity can set the title right after
    // ButterKnife.bind returns.
    target.mTitleText = source.getContext().getResources().getString(R.string.video_input);
  }

  @Override
  public void unbind() {
    SelectCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameLayout = null;

    backView.setOnClickListener(null);
    backView = null;
    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
