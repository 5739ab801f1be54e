/*
 * Connects SettingAddressActivity to its views. It looks up the list and the back button inside
 * source, stores the list in mListView, forwards item clicks to onItemClick with the position, and
 * sends back clicks through a debouncing listener to onClick. unbind reverses this exactly once,
 * clearing the listeners and the references.
 */
package com.jalrovik.flo.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class SettingAddressActivity_ViewBinding implements Unbinder {
  private SettingAddressActivity target;

  private View listViewSource;

  private View backView;

  public SettingAddressActivity_ViewBinding(final SettingAddressActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setting_listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.setting_listview, "field 'mListView'", ListView.class);
    listViewSource = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive while an earlier click is
    // still being handled, so a double tap finishes the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingAddressActivity target = this.target;
    // The first call sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listViewSource).setOnItemClickListener(null);
    listViewSource = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
