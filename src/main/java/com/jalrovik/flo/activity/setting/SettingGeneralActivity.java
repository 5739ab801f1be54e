/*
 * Shows the general settings list: display name, terminal number, enterprise and server rows, plus
 * an optional QR code row, each filled from AppConfig. loadItems rebuilds items and the id-indexed
 * itemMap from config. Row taps are dispatched by id to a rename dialog or to another settings
 * screen, and a submitted name is sent to DeviceApi before it is stored locally. The activity
 * listens to config preference changes and either updates the matching row's subtitle or rebuilds
 * the list; in onDestroy it stops listening, cancels pending requests and unbinds.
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

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.SettingAdapter;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.UIDisplayCustomization;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.dialog.EditDialog;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SettingGeneralActivity extends Activity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  private static final Logger2 logger = LoggerManager.getLogger("SettingGeneralActivity");
  @BindView(R.id.setting_listview)
  ListView mListView;
  @BindView(R.id.title)
  TextView mTitle;

  @BindString(R.string.sure)
  String mSure;
  @BindString(R.string.cancel)
  String mCancel;
  @BindString(R.string.terminal_name)
  String mTerminalName;

  SettingAdapter adapter;

  @Inject DeviceApi restClient;
  @Inject EventBus deviceService;
  @Inject AppConfig config;

  private Unbinder unbinder;
  private rx.subscriptions.CompositeSubscription subscriptions;
  /**
   * Looks up rows by id: 5 is the name, 6 the number, 22 the server, 23 the enterprise and 24 the
   * QR code.
   */
  private SparseArray<SettingItem> itemMap;
  private List<SettingItem> items;
  private EditDialog editDialog;

  private void loadItems() {
    SettingItem displayName =
        new SettingItem(getString(R.string.terminal_name), config.getDeviceDisplayName(), true, 5);
    SettingItem deviceNumber =
        new SettingItem(getString(R.string.terminal_num), config.getDeviceNumber(), false, 6);
    SettingItem enterprise =
        new SettingItem(getString(R.string.enterprise), config.getEnterpriseName(), false, 23);
    SettingItem servers = new SettingItem(getString(R.string.server), config.getServerName(),
        true, 22);
    String openOrCloseStatus = getString(config.isDimensionalBarcodeShown() ? R.string.open :R.string.close);
    SettingItem qrCode = new SettingItem(getString(R.string.qrcode), openOrCloseStatus, true, 24);

    items.clear();

    // Rows are shown in the order name, number, enterprise, server, so list positions do not
    // follow the ascending ids.
    items.addAll(Arrays.asList(displayName, deviceNumber, enterprise, servers));
    // itemMap is cleared together with the list, so a rebuilt set never keeps a row object that is
    // no longer shown.
    itemMap.clear();
    itemMap.put(displayName.getId(), displayName);
    itemMap.put(deviceNumber.getId(), deviceNumber);
    itemMap.put(enterprise.getId(), enterprise);
    itemMap.put(servers.getId(), servers);

    // The QR code row is appended only when the customization JSON is present, parses to a
    // non-null object and enables the barcode. Otherwise the list has four rows and itemMap has no
    // id 24.
    String customization = config.getUiDisplayCustomization();
    if (customization != null) {
      UIDisplayCustomization data = JsonUtils.fromJson(customization, UIDisplayCustomization.class);
      if (data != null&&data.isEnableShow2DimensionalBarcode()) {
        items.add(qrCode);
        itemMap.put(qrCode.getId(), qrCode);
      }
    }

    // Sent through runOnUiThread because loadItems is also called from the preference listener.
    runOnUiThread(() -> refreshItems());
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ComponentLocator.getAppComponent(this).inject(this);
    setContentView(R.layout.activity_general_setting);

    subscriptions = new rx.subscriptions.CompositeSubscription();
    itemMap = new SparseArray<>(3);
    items = new ArrayList<>();

    unbinder = ButterKnife.bind(this);
    mTitle.setText(getString(R.string.general));

    adapter = new SettingAdapter(this, items);
    mListView.setAdapter(adapter);

    loadItems();
    // The listener is registered after the first loadItems, so its itemMap lookups find the rows
    // built above.
    config.registerListener(this);

    // The dialog is created once, with the display name that is current at that moment; submitting
    // it starts renameDevice.
    editDialog = EditDialog.create(mTerminalName, config.getDeviceDisplayName(), mSure, mCancel);
    editDialog.setOnSubmitListener((String newName) -> SettingGeneralActivity.this.renameDevice(newName));
  }

  @Override
  protected void onDestroy() {
    config.unregisterListener(this);
    subscriptions.unsubscribe();
    unbinder.unbind();

    super.onDestroy();
  }

  @OnItemClick(R.id.setting_listview)
  void onItemClick(int position) {
    int id = items.get(position).getId();

    openItem(id);
  }

  /**
   * Id 5 shows the rename dialog unless it is already added, so a double tap does not show it
   * twice. Id 6 does nothing, and 23 falls to the default. Ids 22 and 24 open their own screens.
   */
  void openItem(int id) {
    switch (id) {
      case 5:
        if (!editDialog.isAdded()) {
          editDialog.show(getFragmentManager(), "EditDialog");
        }
        break;
      case 6:
        break;
      case 22:
        startActivity(new Intent(SettingGeneralActivity.this, SettingAddressActivity.class));
        break;
      case 24:
        startActivity(new Intent(SettingGeneralActivity.this, SettingQrCodeActivity.class));
        break;
      default:
    }
  }

  private void onRenameError(Throwable throwable) {

    logger.debug("Change name exception", throwable);
    ToastUtil.show(getApplicationContext(), getString(R.string.setting_rename_failed));
  }

  /**
   * Runs on the main thread after the server accepts the name. Only then is the name written to
   * config, so a failed request leaves the stored name unchanged. This method does not touch the
   * list itself.
   */
  private void onRenameSuccess(String newName, Void aVoid) {
    config.setDeviceDisplayName(newName);
    logger.debug("Change name success:" + newName);
    ToastUtil.show(getApplicationContext(), getString(R.string.setting_rename_successful));
  }

  /**
   * Sends {displayName: newName} with the device id and security value from config. The
   * subscription is added to subscriptions, so onDestroy cancels a request still in flight.
   */
  private void renameDevice(String newName) {
    Map<String, String> map = new HashMap<>(1);
    map.put("displayName", newName);
    // deliver the result on the main thread
    subscriptions.add(restClient.updateDisplayName(config.getDeviceId(), config.getSecurity(), map)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(aVoid -> onRenameSuccess(newName, aVoid),
                throwable -> onRenameError(throwable)));
  }

  /**
   * This method and the refresh methods below only tell the adapter to redraw; each caller has
   * already changed the row data.
   */
  private void refreshDisplayName() {
    adapter.notifyDataSetChanged();
  }

  private void refreshDeviceNumber() {
    adapter.notifyDataSetChanged();
  }

  private void refreshServerAddress() {
    adapter.notifyDataSetChanged();
  }

  private void refreshEnterpriseName() {
    adapter.notifyDataSetChanged();
  }

  private void refreshCustomization() {
    adapter.notifyDataSetChanged();
  }

  private void refreshItems() {
    adapter.notifyDataSetChanged();
  }

  @OnClick(R.id.back)
  void onClick() {
    finish();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    logger.debug("onSharedPreferenceChanged key="+key+",,"+config.isDimensionalBarcodeShown());
    if ("deviceDisplayName".equals(key)) {
      itemMap.get(5).setSubtitle(config.getDeviceDisplayName());
      runOnUiThread(() -> refreshDisplayName());
    } else if ("deviceNumber".equals(key)) {
      itemMap.get(6).setSubtitle(config.getDeviceNumber());
      runOnUiThread(() -> refreshDeviceNumber());
    } else if ("serverAddress".equals(key)) {
      // A server address change also sets 'isLogin' to false in a config batch through
      // setLoggedOut. The row then shows the server address, whereas loadItems filled it with the
      // server name.
      config.applyBatch(SettingGeneralActivity::setLoggedOut);
      itemMap.get(22).setSubtitle(config.getServerAddress());
      runOnUiThread(() -> refreshServerAddress());
    } else if ("enterpriseName".equals(key)) {
      itemMap.get(23).setSubtitle(config.getEnterpriseName());
      runOnUiThread(() -> refreshEnterpriseName());
    } else if ("show2DimensionalBarcode".equals(key)) {
      itemMap.get(24).setSubtitle(getString(config.isDimensionalBarcodeShown() ? R.string.open :R.string.close));
      // loadItems rebuilds every row from config and schedules its own redraw.
      loadItems();
    } else if ("UIDisplayCustomization".equals(key)) {
      // loadItems reads the customization again, so the QR code row is added or dropped to match
      // it.
      loadItems();
      runOnUiThread(() -> refreshCustomization());
    }
  }

  private static void setLoggedOut(SharedPreferences.Editor editor) {
    editor.putBoolean("isLogin", false);
  }
}
