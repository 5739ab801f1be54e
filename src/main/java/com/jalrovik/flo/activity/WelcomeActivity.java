/*
 * First-run welcome screen that marks setup done in config, shows the device label and offers two
 * buttons whose meaning depends on the local setupDone flag. Before the flag is set, the
 * experience button starts a self test and skip sets the flag. Afterwards, experience hands the
 * configured experience path to the UsbCameraPresenter and skip opens MainActivity. A successful
 * self test also sets the flag. While the flag is set, a non-empty string in bus message 3031
 * opens MainActivity too. Every route to MainActivity finishes this screen 500 ms after launching
 * it.
 */
package com.jalrovik.flo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.activity.selftest.QuickSelfTestActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final Logger2 logger = LoggerManager.getLogger("WelcomeActivity");

    @BindView(R.id.device_number)
    TextView mDeviceInfo;
    @BindView(R.id.welcome_tip)
    TextView mWelcomeTip;
    @BindView(R.id.welcome_desc)
    TextView mWelcomeDescribe;
    @BindView(R.id.experience)
    Button mExperience;

    private rx.subscriptions.CompositeSubscription subscriptions;
    private Unbinder unbinder;
    /**
     * Starts false on every creation and is separate from the setup flag written to config in
     * onCreate. It decides what the buttons do and whether message 3031 opens the main screen.
     */
    private boolean setupDone;
    private VersionCheckPresenter fragmentController;
    private UsbCameraPresenter callStateController;

    EventBus callSession;

    AppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies
        ComponentLocator.getAppComponent(this).inject(this);

        subscriptions = new rx.subscriptions.CompositeSubscription();

        setContentView(R.layout.activity_welcome);
        unbinder = ButterKnife.bind(this);
        mDeviceInfo = (TextView) findViewById(R.id.device_number);

        // Register shared preference listener
        config.registerListener(this);

        // Set device info
        mDeviceInfo.setText(getDeviceLabel());

        // Setup is done
        config.setSetupDone(true);

        // Both presenters are started here and stopped in onDestroy; callStateController must
        // exist before experience() can be clicked.
        callStateController = new UsbCameraPresenter(this, callSession);
        callStateController.start();

        fragmentController = new VersionCheckPresenter(this, callSession, getFragmentManager());
        fragmentController.start();

        // isSetupDone ignores the string and reads the field when each message arrives. Messages
        // that arrive before the flag is set are dropped, not queued.
        subscriptions.add(callSession.observe(3031)
                .map(WelcomeActivity::extractString)
                .filter(WelcomeActivity::isNotEmpty)
                .filter(this::isSetupDone)
                .subscribe(this::onAccountReady)                                                // 启动MainActivity
        );
    }

    @Override
    protected void onDestroy() {
        // Teardown releases what onCreate acquired: the presenters, the config listener, the view
        // bindings and the subscriptions, including any pending delayed finish.
        super.onDestroy();

        // Stop fragments
        callStateController.stop();
        fragmentController.stop();

        // Unregister listener
        config.unregisterListener(this);

        // Call unbind
        unbinder.unbind();

        // Unsubscribe all subscriptions
        subscriptions.unsubscribe();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("deviceNumber".equals(key) || "deviceDisplayName".equals(key)) {
            runOnUiThread(this::refreshDeviceInfo);
        }
    }

    private void refreshDeviceInfo() {
        mDeviceInfo.setText(getDeviceLabel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches launchSelfTest. A cancelled or failed self test leaves the flag
        // and the buttons unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setupDone = true;
            updateButtons();
        }
    }

    @OnClick(R.id.experience)
    void experience() {
        if (setupDone) {
            // An empty or null path shows a toast instead of calling the presenter.
            String path = config.getExperienceNemo();
            if (TextUtils.isEmpty(path)) {
                Context context = getApplicationContext();
                ToastUtil.show(context, getString(R.string.experience_nemo_no_config));
            } else {
                callStateController.handleUsbUpgrade(path);
            }
        } else {
            launchSelfTest();                                                           // 进行自检测试
        }
    }

    @OnClick(R.id.skip)
    void skip() {
        if (setupDone) {                                                                // 已进入使用状态
            openMain();                                                                 // 开启主页面
        } else {                                                                        // 未进入使用状态
            setupDone = true;                                                           // 设置已进入使用状态
            updateButtons();
        }
    }

    private String getDeviceLabel() {
        return String.format("%s ( %s )", config.getDeviceDisplayName(), config.getDeviceNumber());
    }

    private void onAccountReady(String enterpriseE) {
        openMain();
    }

    private Boolean isSetupDone(String s) {
        return setupDone;
    }

    /**
     * Only called after setupDone changes, so the first screen shows whatever activity_welcome
     * defines. With setupDone true, the texts switch to the call variants and the invite
     * background; otherwise they use the diagnose variants and the sure background.
     */
    private void updateButtons() {
        if (setupDone) {
            mWelcomeTip.setText(getString(R.string.welcome_cal_tip));
            mWelcomeDescribe.setText(getString(R.string.welcome_call_desc));
            mExperience.setText(getString(R.string.welcome_call));
            mExperience.setBackground(getResources().getDrawable(R.drawable.selector_button_invite));
        } else {
            mWelcomeTip.setText(getString(R.string.welcome_diagnose_tip));
            mWelcomeDescribe.setText(getString(R.string.welcome_diagnose_desc));
            mExperience.setText(getString(R.string.welcome_diagnose));
            mExperience.setBackground(getResources().getDrawable(R.drawable.selector_button_sure));
        }
    }

    private static Boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    private static String extractString(Message2 m) {
        // A null object passes the cast and is then dropped by isNotEmpty; any non-String object
        // makes the cast fail.
        return (String) m.getObj();
    }

    private void launchSelfTest() {
        Intent i = new Intent(this, QuickSelfTestActivity.class);
        // QuickSelfTestActivity receives firstRun set to true, and its result returns with request
        // code 0.
        i.putExtra("firstRun", true);
        startActivityForResult(i, 0);
    }

    private void openMain() {
        Intent i = new Intent(this, MainActivity.class);
        launchActivity(i);
    }

    private void launchActivity(Intent i) {
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The 500 ms delay before finish() is held in the composite, so onDestroy drops it if it
        // has not fired yet.
        startActivity(i);
        subscriptions.add(rx.Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe(this::onDelayFinished));
    }

    private void onDelayFinished(Long aLong) {
        finish();
    }
}
