/*
 * Shows a QR code built from the device id, together with a device label, and moves on to
 * MainActivity once an enterprise name is configured. onCreate injects config and the bus, binds
 * views, starts a VersionCheckPresenter, draws the label and QR code and registers for config
 * changes; onDestroy undoes each of these. Config changes drive the updates: name or number
 * changes refresh the label, a device id change rebuilds the QR code, and a non-empty enterprise
 * name opens the main screen. QR bitmaps are generated on the computation scheduler and set on the
 * main thread.
 */
package com.jalrovik.flo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.utils.QrCodeGenerator;

public class QrcodeActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    AppConfig config;

    EventBus callSession;

    @BindView(R.id.qrcode)
    ImageView mQrcode;
    @BindView(R.id.device_number)
    TextView mDeviceNumber;

    private Unbinder unbinder;
    private rx.subscriptions.CompositeSubscription subscriptions;
    private VersionCheckPresenter fragmentController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies
        ComponentLocator.getAppComponent(this).inject(this);

        // Injection must come before any use of config, and ButterKnife.bind must follow
        // setContentView so the bound views exist.
        setContentView(R.layout.activity_qrcode);
        unbinder = ButterKnife.bind(this);
        subscriptions = new rx.subscriptions.CompositeSubscription();

        fragmentController = new VersionCheckPresenter(this, callSession, getFragmentManager());
        fragmentController.start();

        // Set device number
        mDeviceNumber.setText(getDeviceLabel());

        // Load qrcode
        loadQrcode();

        // Register shared preference listener
        config.registerListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown mirrors onCreate. Unsubscribing before unbind drops any QR code still being
        // generated, so it is never set on an unbound view.
        fragmentController.stop();

        // Unregister listener
        config.unregisterListener(this);

        // Unsubscribe all subscriptions
        subscriptions.unsubscribe();

        // Call unbind
        unbinder.unbind();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are matched by exact name; any other key is ignored.
        if ("deviceNumber".equals(key) || "deviceDisplayName".equals(key)) {
            runOnUiThread(this::refreshDeviceNumber);
        }
        else if ("deviceId".equals(key)) {
            // loadQrcode may be called from any thread because its pipeline switches schedulers
            // itself. Each call adds another subscription to the composite.
            loadQrcode();
        }
        else if ("enterpriseName".equals(key)) {
            String enterpriseName = config.getEnterpriseName();
            // An empty or null enterprise name is ignored, so the QR screen stays up until a real
            // name is stored.
            if (!TextUtils.isEmpty(enterpriseName)) {
                openMain(enterpriseName);
            }
        }
    }

    private void loadQrcode() {
        subscriptions.add(rx.Observable.just(config)
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(QrcodeActivity::buildQrUrl)
                .map(this::createQrBitmap)
                .filter(QrcodeActivity::isBitmapValid)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showQrcode)
        );
    }

    static String buildQrUrl(AppConfig config) {
        // The device id goes in as the id query parameter, before a fixed t parameter. A null id
        // becomes the text null through string concatenation.
        return "http://qr16.cn/BaWkDO?id=" + config.getDeviceId() + "&t=NC20";
    }

    private void showQrcode(Bitmap bitmap) {
        mQrcode.setImageBitmap(bitmap);
    }

    private void openMain(String enterpriseName) {
        Intent intent = new Intent(this, MainActivity.class);
        // Starting MainActivity and then calling finish() replaces this screen, and the enterprise
        // name travels as an extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enterpriseName", enterpriseName);
        startActivity(intent);
        finish();
    }

    private Bitmap createQrBitmap(String serverUrl) {
        // Width and height both use the dp200 dimension in pixels, giving a square bitmap.
        int size = getResources().getDimensionPixelSize(R.dimen.dp200);
        return QrCodeGenerator.generate(serverUrl, size, size);
    }

    private static Boolean isBitmapValid(Bitmap b) {
        // Drops a null bitmap, so showQrcode only receives a real image.
        return b != null;
    }

    private String getDeviceLabel() {
        // For display name Lobby and number 1234, this yields Lobby ( 1234 ).
        return String.format("%s ( %s )", config.getDeviceDisplayName(), config.getDeviceNumber());
    }

    private void refreshDeviceNumber() {
        mDeviceNumber.setText(getDeviceLabel());
    }
}
