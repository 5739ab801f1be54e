/*
 * Connects SettingAutoAnswerActivity to its layout. The constructor finds the title and list views
 * and stores them in the activity's fields. It then sends list-row taps and back-button taps to
 * the activity's handlers. unbind undoes all of this by nulling the fields and detaching both
 * listeners, and it may run only once per binding.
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

public class SettingAutoAnswerActivity_ViewBinding implements Unbinder {
  private SettingAutoAnswerActivity target;

  /**
   * Kept here so unbind can still detach the item-click listener after the activity's own field
   * has been nulled.
   */
  private View viewSettingListview;

  private View viewBack;

  public SettingAutoAnswerActivity_ViewBinding(final SettingAutoAnswerActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // findRequiredView throws an exception with this description when the id is not in the layout,
    // so binding fails instead of leaving the field null.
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
    // DebouncingOnClickListener drops rapid repeat taps, so a burst of taps calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    SettingAutoAnswerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind reach the exception above.
    this.target = null;

    target.mTitle = null;
    target.mListView = null;

    ((AdapterView<?>) viewSettingListview).setOnItemClickListener(null);
    viewSettingListview = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
