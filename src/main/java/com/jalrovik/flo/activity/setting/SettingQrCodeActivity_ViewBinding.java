/*
 * Binds SettingQrCodeActivity to its layout. It stores the title and list views in the activity,
 * sends row taps to onItemClick and sends debounced back taps to onBack. unbind nulls both fields
 * and removes the two listeners, and throws if called a second time.
 */
package com.jalrovik.flo.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class SettingQrCodeActivity_ViewBinding implements Unbinder {
  private SettingQrCodeActivity target;

  private View viewSettingListview;

  private View viewBack;

  public SettingQrCodeActivity_ViewBinding(final SettingQrCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // A layout without this id makes binding fail with an exception that quotes this description.
    view = Utils.findRequiredView(source, R.id.setting_listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.setting_listview, "field 'mListView'", ListView.class);
    viewSettingListview = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    viewBack = view;
    // Debounced, so a burst of taps finishes the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    SettingQrCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns any repeated unbind into the exception above.
    this.target = null;

    target.mTitle = null;
    target.mListView = null;

    ((AdapterView<?>) viewSettingListview).setOnItemClickListener(null);
    viewSettingListview = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
