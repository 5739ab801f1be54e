/*
 * Binds SettingCallActivity to its layout. It finds the list and title views, sends row taps to
 * onItemClick and debounced back taps to onClick, and loads the two bound strings from the
 * resources of the view's context. unbind clears the view fields and both listeners, and throws if
 * the binding was already cleared.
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

public class SettingCallActivity_ViewBinding implements Unbinder {
  private SettingCallActivity target;

  private View viewSettingListview;

  private View viewBack;

  public SettingCallActivity_ViewBinding(final SettingCallActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this description when the layout has no list view, naming both the field and the
    // handler that need it.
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
    // The string fields are resolved once here; unbind leaves them set because they hold no
    // reference to a view.
    Resources resources = source.getContext().getResources();
    target.mAutoAnswer = resources.getString(R.string.setting_auto_answer);
    target.mCallSetting = resources.getString(R.string.setting_call);
  }

  @Override
  public void unbind() {
    SettingCallActivity target = this.target;
    // A second unbind throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTitle = null;

    ((AdapterView<?>) viewSettingListview).setOnItemClickListener(null);
    viewSettingListview = null;
    // Removing the listeners means the views no longer call into the activity after it is unbound.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
