/*
 * Lets the user edit the server host and the HTTP and HTTPS ports as list rows, then either save
 * them or restore the defaults, after which the app process is restarted. Row subtitles hold the
 * pending values: the edit dialogs write into them through itemMap, and saveServer reads them
 * back. Changes to the stored preferences reach onSharedPreferenceChanged and refresh the matching
 * subtitle. Saving and restoring both clear the config, write a batch of server keys with isLogin
 * set to false, then schedule a relaunch and kill the process.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.SettingAdapter;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.dialog.EditDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class SettingAddressActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private EditDialog httpPortDialog;
    private EditDialog hostDialog;
    private EditDialog httpsPortDialog;
    /**
     * Row ids are 25 for the host, 26 for the HTTP port and 27 for the HTTPS port. loadItems fills
     * the map, and it must run before any dialog callback or preference change looks a row up.
     */
    private SparseArray<SettingItem> itemMap = new SparseArray<>(3);

    @Inject
    AppConfig config;

    private Unbinder unbinder;

    @BindView(R.id.setting_listview)
    ListView mListView;

    private SettingAdapter adapter;

    private List<SettingItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentLocator.getAppComponent(this).inject(this);
        setContentView(R.layout.activity_general_setting);
        unbinder = ButterKnife.bind(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.set_server_address));
        ViewStub viewStub = (ViewStub) findViewById(R.id.set_server);
        View contentView = viewStub.inflate();

        contentView.findViewById(R.id.recover).setOnClickListener(this::onRecoverClick);
        contentView.findViewById(R.id.save).setOnClickListener(this::onSaveClick);

        String sure = getString(R.string.sure);
        String cancel = getString(R.string.cancel);
        // Each dialog is created once, with the value from config at that moment as its initial
        // text.
        hostDialog = EditDialog.newInstance(getString(R.string.set_host), config.getServerHost(), sure, cancel);
        hostDialog.setOnConfirmListener(this::setHost);

        httpPortDialog = EditDialog.newInstance(getString(R.string.set_http_port), String.valueOf(config.getServerHttpPort()), sure, cancel);
        httpPortDialog.setOnConfirmListener(this::setHttpPort);

        httpsPortDialog = EditDialog.newInstance(getString(R.string.set_https_port), String.valueOf(config.getServerHttpsPort()), sure, cancel);
        httpsPortDialog.setOnConfirmListener(this::setHttpsPort);

        adapter = new SettingAdapter(this, items);
        mListView.setAdapter(adapter);

        loadItems();
        // The listener is registered after loadItems so that onSharedPreferenceChanged always
        // finds the rows; onDestroy unregisters it.
        config.registerListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        config.unregisterListener(this);
    }

    /**
     * The back button is bound to this method in the view binding, and only that id finishes the
     * activity.
     */
    @OnClick void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    private void loadItems() {
        SettingItem host = new SettingItem(getString(R.string.set_host), config.getServerHost(), true, 25);
        SettingItem httpPort = new SettingItem(getString(R.string.set_http_port), String.valueOf(config.getServerHttpPort()), true, 26);
        SettingItem httpsPort = new SettingItem(getString(R.string.set_https_port), String.valueOf(config.getServerHttpsPort()), true, 27);

        items.clear();
        items.addAll(Arrays.asList(host, httpPort, httpsPort));
        adapter.notifyDataSetChanged();

        itemMap.put(host.getId(), host);
        itemMap.put(httpPort.getId(), httpPort);
        itemMap.put(httpsPort.getId(), httpsPort);
    }

    /**
     * Changes only the row text; nothing is stored until the user presses save.
     */
    private void setHost(String host) {
        itemMap.get(25).setSubtitle(host);
        adapter.notifyDataSetChanged();
    }

    private void setHttpPort(String port) {
        itemMap.get(26).setSubtitle(port);
        adapter.notifyDataSetChanged();
    }

    private void setHttpsPort(String port) {
        itemMap.get(27).setSubtitle(port);
        adapter.notifyDataSetChanged();
    }

    @OnItemClick void onItemClick(int position) {
        SettingItem item = items.get(position);
        handleItemAction(item.getId());
    }

    private void handleItemAction(int id) {
        switch (id) {
            case 25: //服务器地址
                showHostDialog();
                break;
            case 26: //http 端口
                showHttpPortDialog();
                break;
            case 27: //https 端口
                showHttpsPortDialog();
                break;
        }
    }

    private void showHostDialog() {
        if (!hostDialog.isAdded()) {
            hostDialog.show(getFragmentManager(), "host");
        }
    }

    private void showHttpPortDialog() {
        if (!httpPortDialog.isAdded()) {
            httpPortDialog.show(getFragmentManager(), "port");
        }
    }

    private void showHttpsPortDialog() {
        if (!httpsPortDialog.isAdded()) {
            httpsPortDialog.show(getFragmentManager(), "ports");
        }
    }

    /**
     * The HTTPS port comes before the HTTP port in the parameters, so callers must pass them in
     * that order. The login flag is written as false together with the server values.
     */
    private static void saveServerSettings(String host, int httpsPort, int httpPort, boolean privateServerCloudMode, SharedPreferences.Editor editor) {
        editor
                .putString("serverHost", host)
                .putInt("serverHttpsPort", httpsPort)
                .putInt("serverHttpPort", httpPort)
                .putBoolean("privateServerCloudMode", privateServerCloudMode)
                .putBoolean("isLogin", false);
    }

    /**
     * Writes the built-in host with HTTPS 443 and HTTP 80, and turns private cloud mode off.
     */
    private static void resetServerDefaults(SharedPreferences.Editor editor) {
        editor
                .putString("serverHost", "cloud.service.example")
                .putInt("serverHttpsPort", 443) //https
                .putInt("serverHttpPort", 80) //http
                .putBoolean("isLogin", false)
                .putBoolean("privateServerCloudMode", false);
    }

    private void onSaveClick(View view) {
        saveServer();
    }

    /**
     * Ports are parsed from subtitles; a non-numeric entry saves nothing and leaves the page as it
     * is.
     */
    private void saveServer() {
        // The subtitles hold the values from the dialogs or from config. For example, "8443"
        // parses to 8443, while "abc" throws and the method returns before anything is cleared.
        String host = itemMap.get(25).getSubtitle();
        int httpsPort;
        int httpPort;
        try {
            // The HTTPS port is parsed first. Any int is accepted, so for example "70000" or "-1"
            // passes.
            httpsPort = Integer.valueOf(itemMap.get(27).getSubtitle());
            httpPort = Integer.valueOf(itemMap.get(26).getSubtitle());
        } catch (NumberFormatException e) {
            return;
        }

        // True unless the host matches one of the two built-in hostnames, ignoring case.
        boolean privateServerCloudMode = !"testdev.service.example".equalsIgnoreCase(host)
            && !"cloud.service.example".equalsIgnoreCase(host);

        // Clearing runs before the batch, so the batch writes the last values.
        config.clearAll();

        config.applyBatch(editor -> saveServerSettings(host, httpsPort, httpPort, privateServerCloudMode, editor));

        restartApp(getApplicationContext());
    }

    private void onRecoverClick(View view) {
        recoverServer();
    }

    private void recoverServer() {
        config.clearAll();

        config.applyBatch(SettingAddressActivity::resetServerDefaults);

        restartApp(getApplicationContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // The subtitle changes on whatever thread calls the listener, and only the adapter refresh
        // is posted to the UI thread. Keys other than the three server keys return without posting
        // anything.
        Runnable action;
        if ("serverHost".equals(key)) {
            itemMap.get(25).setSubtitle(config.getServerHost());
            action = this::refreshHostView;
        }
        else if ("serverHttpsPort".equals(key)) {
            itemMap.get(27).setSubtitle(String.valueOf(config.getServerHttpsPort()));
            action = this::refreshHttpsPortView;
        }
        else if ("serverHttpPort".equals(key)) {
            itemMap.get(26).setSubtitle(String.valueOf(config.getServerHttpPort()));
            action = this::refreshHttpPortView;
        }
        else {
            return;
        }
        runOnUiThread(action);
    }

    private void refreshHostView() {
        adapter.notifyDataSetChanged();
    }

    private void refreshHttpsPortView() {
        adapter.notifyDataSetChanged();
    }

    private void refreshHttpPortView() {
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds a one-shot pending intent for the package's launch activity and sets an alarm for it
     * about 100 ms ahead. After a 100 ms sleep it kills its own process, so the app comes back
     * only through that alarm. The method does not return normally.
     */
    public void restartApp(Context context) {

        String pkgName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        PendingIntent restartIntent = PendingIntent.getActivity(
            getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT
        );

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, SystemClock.elapsedRealtime() + 100, restartIntent);

        try {
            // The pause gives the alarm time to be registered. If the sleep is interrupted, the
            // stack trace is printed and the process is killed anyway.
            Thread.sleep(100);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
