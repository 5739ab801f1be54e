/*
 * Binds SettingGeneralActivity to its layout. It finds the list and title views, sends row taps to
 * onItemClick and debounced back taps to onClick, and fills mSure, mCancel and mTerminalName from
 * resources; the activity later builds its edit dialog from those strings. unbind nulls the two
 * view fields and removes both listeners, and calling it twice throws.
 */
package com.jalrovik.flo.activity.setting;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class SettingGeneralActivity_ViewBinding implements Unbinder {
  private SettingGeneralActivity target;

  private View viewSettingListview;

  private View viewBack;

  public SettingGeneralActivity_ViewBinding(final SettingGeneralActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id, naming the field and the method in the
    // message.
    view = Utils.findRequiredView(source, R.id.setting_listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.setting_listview, "field 'mListView'", ListView.class);
    viewSettingListview = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
    // The strings are read through the source view's context, so they follow that context's
    // resources and locale.
    Resources resources = source.getContext().getResources();
    target.mSure = resources.getString(R.string.sure);
    target.mCancel = resources.getString(R.string.cancel);
    target.mTerminalName = resources.getString(R.string.terminal_name);
  }

  @Override
  public void unbind() {
    // Works on a local copy because the field is nulled right below, which makes any second call
    // throw.
    SettingGeneralActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTitle = null;

    ((AdapterView<?>) viewSettingListview).setOnItemClickListener(null);
    viewSettingListview = null;
    // Detaching the listeners stops taps from reaching the activity after unbinding.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
