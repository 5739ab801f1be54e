/*
 * Menu screen with two entries, a full network diagnosis and a ping tool. Choosing diagnosis first
 * asks the REST service for the net-tool server token. A non-empty token is posted sticky on the
 * event bus as message 13 and RealDiagnoseActivity is then started, while an empty one only shows
 * a toast. The REST client, event bus and config are filled in by the inject call in onCreate,
 * before any request can be made.
 */
package com.jalrovik.flo.netdiagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.Token;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.SettingAdapter;
import com.jalrovik.flo.activity.setting.SettingItem;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NetDiagnoseActivity extends Activity {

  /** rest 服务 */
  DeviceApi restClient;

  /** 消息订阅 */
  EventBus messageClient;

  /** 配置信息 */
  AppConfig appConfig;

  /**
   * Holds the pending token request so that onDestroy can cancel it.
   */
  private rx.subscriptions.CompositeSubscription disposables;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    disposables = new rx.subscriptions.CompositeSubscription();
    // Must run before startDiagnose can be reached, since restClient, messageClient and appConfig
    // stay null until they are injected.
    FloApplication.getComponent(this).inject(this);
    setContentView(R.layout.activity_general_setting);
    findViewById(R.id.back).setOnClickListener(this::close);
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.net_diagnose));
    ListView listView = (ListView) findViewById(R.id.setting_listview);

    // item ids: 19 = network diagnose, 20 = ping
    final List<SettingItem> items = new ArrayList<>(2);
    SettingItem netDiagnose = new SettingItem(getString(R.string.net_diagnose), true, 19);
    SettingItem netPing = new SettingItem(getString(R.string.net_ping), true, 20);
    items.add(netDiagnose);
    items.add(netPing);
    listView.setAdapter(new SettingAdapter(this, items));
    // Dispatch goes by item id, 19 or 20, not by row position, so reordering the list keeps each
    // entry's action.
    listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(items, parent, view, position, id));
  }

  private void onItemClick(final List<SettingItem> items, AdapterView parent, View view, int position, long id) {
    if (19 == items.get(position).getId()) {
      startDiagnose();
    } else if (20 == items.get(position).getId()) {
      Intent intent = new Intent(this, PingActivity.class);
      startActivity(intent);
    }
  }

  /**
   * A failed request reaches only logError: the user gets no toast and no screen is started.
   */
  private void startDiagnose() {
    // The token is posted sticky as message 13 before the intent is built, so the address is on the bus
    // before RealDiagnoseActivity subscribes.
    disposables.add(restClient.getNetToolServer(appConfig.getSecurity())
      .doOnSuccess((rx.functions.Action1<Token>) this::sendServerAddress)
      .map(this::buildRealDiagnoseIntent)
      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(this::startOrShowEmpty, NetDiagnoseActivity::logError));
  }

  /**
   * A null intent means the token was empty, so no sticky message was posted either.
   */
  private void startOrShowEmpty(Intent intent) {
    if (intent != null) {
      startActivity(intent);
    } else {
      ToastUtil.show(getApplicationContext(), getString(R.string.net_nettool_server_empty));
    }
  }

  private static void logError(Throwable error) {
    Log.e("NetDiagnoseActivity", "Start diagnose error", error);
  }

  /**
   * Returns null for an empty token; the intent carries no extras because the address travels on
   * the event bus instead.
   */
  private Intent buildRealDiagnoseIntent(Token token) {
    if (!TextUtils.isEmpty(token.token())) {
      Intent intent = new Intent(this, RealDiagnoseActivity.class);
      return intent;
    }

    return null;
  }

  private void sendServerAddress(Token token) {
    // Uses the same emptiness test as buildRealDiagnoseIntent, so a message is posted exactly when
    // an intent is built.
    if (!TextUtils.isEmpty(token.token())) {
      messageClient.postSticky(Message2.obtain(13, token.token()));
    }
  }

  private void close(View view) {
    finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cancels an in-flight token request so that its callback cannot start an activity after this
    // one is gone.
    disposables.unsubscribe();
  }
}
