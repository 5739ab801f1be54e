/*
 * Shows a one-row call settings list whose row reports the current auto-answer mode and opens
 * SettingAutoAnswerActivity when tapped. onCreate injects dependencies, binds views, attaches
 * SettingAdapter to the items list and fills it through loadItems. itemMap keeps that same row
 * object under id 16, so the preference listener can update its subtitle in place when
 * 'autoAnswerType' changes. onDestroy unregisters the listener, cancels subscriptions and unbinds
 * the views.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.SettingAdapter;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingCallActivity extends Activity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @BindView(R.id.setting_listview)
  ListView mListView;
  @BindView(R.id.title)
  TextView mTitle;

  @BindString(R.string.setting_auto_answer)
  String mAutoAnswer;
  @BindString(R.string.setting_call)
  String mCallSetting;

  SettingAdapter adapter;

  @Inject DeviceApi restClient;
  @Inject EventBus deviceService;
  @Inject AppConfig config;

  private Unbinder unbinder;
  private rx.subscriptions.CompositeSubscription subscriptions;
  /**
   * Maps row id to row object; only id 16 is ever stored here.
   */
  private SparseArray<SettingItem> itemMap = new SparseArray<>(1);
  private List<SettingItem> items = new ArrayList<>();

  /**
   * Turns config.getAutoAnswerType() into a status string: 1 gives auto_answer_all, 2 gives
   * auto_answer_enterprise, and any other value, such as 0, keeps auto_answer_close. The list is
   * refilled in place, so the list object handed to the adapter stays the same.
   */
  private void loadItems() {
    int autoAnswerType = config.getAutoAnswerType();
    String autoAnswerStatus = getString(R.string.auto_answer_close);
    switch (autoAnswerType){
      case 1:
        autoAnswerStatus = getString(R.string.auto_answer_all);
        break;
      case 2:
        autoAnswerStatus = getString(R.string.auto_answer_enterprise);
        break;
      default:
    }
    SettingItem autoAnswerItem =
            new SettingItem(mAutoAnswer, autoAnswerStatus, true, 16);
    itemMap.put(autoAnswerItem.getId(), autoAnswerItem);


    items.clear();
    items.addAll(Collections.singletonList(autoAnswerItem));
    adapter.notifyDataSetChanged();
  }

  private void refreshList() {
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ComponentLocator.getAppComponent(this).inject(this);
    setContentView(R.layout.activity_general_setting);

    config.registerListener(this);

    subscriptions = new rx.subscriptions.CompositeSubscription();

    // Binding must come before the uses of mTitle and mListView below, which are null until then.
    unbinder = ButterKnife.bind(this);
    mTitle.setText(mCallSetting);

    adapter = new SettingAdapter(this, items);
    mListView.setAdapter(adapter);

    loadItems();
  }

  @Override
  protected void onDestroy() {
    // The listener is removed before super.onDestroy, so no later preference change reaches this
    // activity.
    config.unregisterListener(this);
    subscriptions.unsubscribe();
    unbinder.unbind();

    super.onDestroy();
  }

  @OnItemClick(R.id.setting_listview)
  void onItemClick(int position) {
    // Turns the tapped position into its row id; with the single row, position 0 yields 16.
    int id = items.get(position).getId();
    handleItemAction(id);
  }

  void handleItemAction(int id) {
    switch (id) {
      case 16:
        startActivity(new Intent(SettingCallActivity.this, SettingAutoAnswerActivity.class));
        break;
      default:
    }
  }


  @OnClick(R.id.back)
  void onClick() {
    finish();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only the auto-answer key is handled. The status is recomputed with the same mapping as
    // loadItems and written into the existing row object, and then the list is redrawn.
    if ("autoAnswerType".equals(key)) {
      SettingItem autoAnswerItem = itemMap.get(16);
      int autoAnswerType = config.getAutoAnswerType();
      String autoAnswerStatus = getString(R.string.auto_answer_close);
      switch (autoAnswerType){
        case 1:
          autoAnswerStatus = getString(R.string.auto_answer_all);
          break;
        case 2:
          autoAnswerStatus = getString(R.string.auto_answer_enterprise);
          break;
        default:
      }
      autoAnswerItem.setSubtitle(autoAnswerStatus);
      // runOnUiThread runs the refresh at once when already on the UI thread and posts it
      // otherwise.
      runOnUiThread(() -> refreshList());
    }
  }
}
