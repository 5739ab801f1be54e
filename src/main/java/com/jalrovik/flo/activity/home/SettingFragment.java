/*
 * Shows a fixed list of four settings entries and opens the matching settings activity when one is
 * tapped. onViewCreated binds views, attaches a SettingAdapter built on the settings list, then
 * fills that list and notifies the adapter; the adapter must exist first because populateSettings
 * calls it. A tap maps the row position to the item's id and openSettingPage maps the id to an
 * activity class, so list order and ids are independent.
 */
package com.jalrovik.flo.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.setting.SelectCameraActivity;
import com.jalrovik.flo.activity.setting.SettingAboutActivity;
import com.jalrovik.flo.activity.setting.SettingCallActivity;
import com.jalrovik.flo.activity.setting.SettingGeneralActivity;
import com.jalrovik.flo.activity.setting.SettingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingFragment extends Fragment {

  @BindView(R.id.setting_listview) ListView mListView;

  private List<SettingItem> settings = new ArrayList<>();

  private SettingAdapter adapter;

  private Unbinder unbinder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_setting, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    unbinder = ButterKnife.bind(this, view);
    adapter = new SettingAdapter(getActivity(), settings);
    mListView.setAdapter(adapter);

    populateSettings();
  }

  @OnItemClick(R.id.setting_listview)
  void onItemClick(int position) {
    int id = settings.get(position).getId();
    openSettingPage(id);
  }

  /**
   * Ids with no case, such as 2, return without launching anything.
   */
  void openSettingPage(int id) {
    Intent intent;
    switch (id) {
      case 0:
        intent = new Intent(getActivity(), SettingGeneralActivity.class);
        break;
      case 1:
        intent = new Intent(getActivity(), SelectCameraActivity.class);
        break;
      case 4:
        intent = new Intent(getActivity(), SettingAboutActivity.class);
        break;
      case 3:
        intent = new Intent(getActivity(), SettingCallActivity.class);
        break;
      default:
        return;
    }

    launchIntent(intent);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound list view and its click listener once the view is torn down; unbinding
    // twice would throw.
    unbinder.unbind();
  }

  private void populateSettings() {
    SettingItem commonSetting =
        new SettingItem(getString(R.string.general), true, 0);

    SettingItem cameraSetting =
        new SettingItem(getString(R.string.video), true, 1);

    SettingItem aboutSetting = new SettingItem(getString(R.string.about), true, 4);
    SettingItem callSetting =
        new SettingItem(getString(R.string.call_setting), true, 3);

    // Clearing first keeps repeated calls from duplicating entries. Display order is general,
    // video, call, about, while the ids run 0, 1, 3, 4.
    settings.clear();
    settings.addAll(Arrays.asList(commonSetting, cameraSetting, callSetting, aboutSetting));
    adapter.notifyDataSetChanged();
  }

  private void launchIntent(Intent i) {
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
  }
}
