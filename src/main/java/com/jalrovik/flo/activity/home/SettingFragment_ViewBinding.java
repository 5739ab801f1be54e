/*
 * Binds SettingFragment's list view into its mListView field and forwards each item click's
 * position to the fragment's onItemClick; unbind reverses both and throws if called a second time.
 */
package com.jalrovik.flo.activity.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  private View settingListView;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setting_listview, "field 'mListView' and method 'onItemClick'");
    // The same view is both cast into the field and kept here so unbind can remove its item click
    // listener after the fragment field is cleared.
    target.mListView = Utils.castView(view, R.id.setting_listview, "field 'mListView'", ListView.class);
    settingListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) settingListView).setOnItemClickListener(null);
    settingListView = null;
  }
}
