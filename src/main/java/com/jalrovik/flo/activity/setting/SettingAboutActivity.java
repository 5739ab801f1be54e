/*
 * Builds the "About" settings list and reacts to taps on its rows. Rows come from app config, a
 * fixed software version string and the USB camera firmware version reported over the event bus.
 * onCreate wires the list, the dialogs and the event-bus subscriptions, and each subscription
 * stores state (usbVersion, overdueText, versionInfo) that loadItems or updateVersionItem turns
 * into row text. Every subscription goes into one CompositeSubscription, which onDestroy disposes.
 * Version checks run through checkVersion: automatic checks only refresh the row subtitle, while
 * taps also show a toast or the upgrade dialog, whose confirm button hands the last result's URL
 * to the account manager.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.flo.R;
import com.jalrovik.flo.upgrade.AccountManager;
import com.jalrovik.flo.activity.UsbCameraPresenter;
import com.jalrovik.flo.activity.home.SettingAdapter;
import com.jalrovik.flo.activity.selftest.QuickSelfTestActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.VersionResult;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.dialog.ActivationInputDialog;
import com.jalrovik.flo.dialog.ConfirmDialog;
import com.jalrovik.flo.netdiagnose.NetDiagnoseActivity;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 关于, 消息反馈 检测更新
 */
public class SettingAboutActivity extends Activity {

    private static final Logger2 logger = LoggerManager.getLogger("SettingAboutActivity");
    ListView listView;

    private SettingAdapter adapter;

    private List<SettingItem> items = new ArrayList<>();
    /**
     * Maps row ids to rows so subtitles can be changed in place without scanning items; putItem
     * fills it on every loadItems call, and entries are only overwritten, never removed.
     */
    private final SparseArray<SettingItem> itemMap = new SparseArray<>(9);
    /**
     * Result of the latest version check; stays null until a check succeeds, which onUpgradeClick
     * checks before using it.
     */
    private VersionResult versionInfo; //版本返回
    private String usbVersion; //usb 固件版本
    private String overdueText; //到期信息
    private UsbCameraPresenter presenter; //usb固件升级

    @Inject
    AppConfig config;

    @Inject
    EventBus callService;

    @Inject
    DeviceApi restApi;

    @Inject
    AccountManager upgradeHelper;

    private ActivationInputDialog activationDialog;   //激码activationDialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because loadItems, called further down, adds its
        // list-building subscription to it.
        subscriptions = new CompositeSubscription();
        // Injection has to happen before loadItems, which reads config, and before the
        // subscriptions below, which use callService and restApi.
        ComponentLocator.getAppComponent(this).inject(this);

        setContentView(R.layout.activity_general_setting);

        listView = (ListView) findViewById(R.id.setting_listview);
        TextView titleView = (TextView) findViewById(R.id.title);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        titleView.setText(getString(R.string.about));

        ViewStub viewStub = (ViewStub) findViewById(R.id.copyright);
        viewStub.inflate();

        getFragmentManager();

        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this::onListItemClick);

        // The rows are built asynchronously, so the list stays empty until updateItems runs on the
        // main thread.
        loadItems();

        // One dialog instance is built here and reused for every result; its positive button
        // always goes to onUpgradeClick, and showVersionDialog adds the "later" button only for
        // code 1.
        upgradeDialog = new ConfirmDialog()
            .setTitle(getString(R.string.check_version))
            .setPositiveButton(getString(R.string.upgrade_now), this::onUpgradeClick);

        //usb 固件升级
        presenter = new UsbCameraPresenter(this, callService);
        // Started here and stopped in onDestroy, so the presenter lives exactly as long as this
        // screen.
        presenter.start();

        //设置激活码
        activationDialog = new ActivationInputDialog();
        // Whatever the user enters is trimmed by sendFeedback and posted on the bus as a message
        // with code 6.
        activationDialog.setOnInputListener(this::sendFeedback);

        //展示激活码字段
        subscriptions.add(callService
            .observe(5)
            .map(SettingAboutActivity::extractDeviceOption)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showOverdueDate));

        // Messages under 1000 carry a NetworkState, and only those whose isValid is true pass the
        // identity filter and start a silent version check. The 11014 subscription below sets the
        // firmware version from a String object, and any 11010 message clears it.
        subscriptions.add(callService
            .observe(1000)
            .map(SettingAboutActivity::extractCallResult)
            .map(NetworkState::isValid)
            .filter(SettingAboutActivity::identity)
            .subscribe(this::refreshVersionCheck, SettingAboutActivity::logCheckError));

        //usb固件升级
        subscriptions.add(callService
            .observe(11014)
            .map(SettingAboutActivity::getStringResult)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::setUsbVersion));

        //设置usb固件升级
        subscriptions.add(
            callService.observe(11010)
                .map(Message2::getArg1)
                .map(SettingAboutActivity::isCodeMatch)
                .subscribe(this::resetUsbVersion)
        );

        // Launching with the boolean extra "license" set to true opens the activation dialog at
        // once; the isAdded check prevents a second copy.
        if (getIntent().getBooleanExtra("license", false)
            && !activationDialog.isAdded()) {
            activationDialog.show(getFragmentManager(), "ACTIVATION_CODE");
        }
    }

    //显示激活码信息
    private void showOverdueDate(DeviceOption deviceOption) {
        // If count is greater than 0, the option's name is formatted into the overdue-date string;
        // otherwise the plain overdue text is used.
        overdueText = deviceOption.count() > 0 ?
            String.format(
                getString(R.string.activation_code_overdue_date),
                deviceOption.name()
            ) :
            getString(R.string.activation_code_overdue);

        // The row is updated only when id 17 is mapped. loadItems builds no row with that id, so
        // otherwise the text is only stored in overdueText.
        SettingItem item = itemMap.get(17);
        if (item != null) {
            item.setSubtitle(overdueText);
            adapter.notifyDataSetChanged();
        }
    }

    //usb固件
    private void setUsbVersion(String version) {
        usbVersion = version;
        // The whole list is rebuilt so that the firmware row (id 18) appears with the new text.
        loadItems();
    }

    //usb固件
    private void resetUsbVersion(Boolean isConnected) {
        // An empty usbVersion makes loadItems leave out the firmware row.
        usbVersion = "";
        loadItems();
    }

    private void putItem(SettingItem item) {
        itemMap.put(item.getId(), item);
    }

    /**
     * Builds a fresh set of rows on each call. The phone (8), video (9) and firmware (18) rows are
     * left null when their value is empty and are then filtered out. For example, with no phone,
     * no service number and no USB version, five rows remain: version, check, upload, inspection
     * and net diagnose.
     */
    private void loadItems() {
        String servicePhone = config.getCustomerServicePhone();

        SettingItem phoneItem = null;

        if (!TextUtils.isEmpty(servicePhone)) {
            phoneItem =
                new SettingItem(getString(R.string.phone_customer), servicePhone, false,
                    8);
        }

        SettingItem versionItem =
            new SettingItem(getString(R.string.soft_version), "1.5.0-447", false,
                10);

        SettingItem cameraVersionItem = null;
        if (!TextUtils.isEmpty(usbVersion)) {
            cameraVersionItem =
                new SettingItem(getString(R.string.usb_version), usbVersion,
                    false, 18);
        }

        SettingItem checkVersion = new SettingItem(getString(R.string.check_version),
            true, 11);

        SettingItem upload =
            new SettingItem(getString(R.string.upload_log), true, 12);

        SettingItem inspection = new SettingItem(getString(R.string.inspection), true,
            13);

        SettingItem netDiagnose = new SettingItem(getString(R.string.net_diagnose), true,
                21);

        String serviceNumber = config.getCustomerServiceNumber();
        SettingItem videoItem = null;
        if (!TextUtils.isEmpty(serviceNumber)) {
            videoItem =
                new SettingItem(getString(R.string.video_customer), serviceNumber, true,
                    9);
        }

        // The order of the arguments to just is the display order. RxJava 1 lets just emit nulls,
        // and hasItem drops them. doOnNext maps each row before toList gathers them, and the list
        // is delivered on the main thread. Each call adds another subscription to the composite.
        subscriptions.add(
            Observable
                .just(phoneItem, videoItem, versionItem, cameraVersionItem, checkVersion,
                    upload, inspection, netDiagnose)
                .filter(SettingAboutActivity::hasItem)
                .doOnNext(this::putItem)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateItems));
    }

    private static Boolean hasItem(SettingItem item) {
        return item != null;
    }

    /**
     * The contents are replaced rather than the field, because the adapter keeps a reference to
     * this same list instance.
     */
    private void updateItems(List<SettingItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items, which is the same list the adapter displays, so the row the
        // user tapped and the item here match.
        SettingItem item = items.get(position);
        handleItemAction(item.getId());
    }

    /**
     * Ids 8, 10 and 18 have no case, so tapping those rows does nothing. Id 9 passes the customer
     * service number to the presenter.
     */
    void handleItemAction(int id) {
        switch (id) {
            case 11: //检测版本
                checkVersion(true);
                break;
            case 12: //上传日志
                callService.post(Message2.obtain(4146, "feedback"));
                break;
            case 13: //新机检修
                openSelfTest();
                break;
            //激活码
            case 17:
                if (!activationDialog.isAdded()) {
                    activationDialog.show(getFragmentManager(), "ACTIVATION_CODE");
                }
                break;
            case 9:
                //可视化客服
                presenter.handleUsbUpgrade(config.getCustomerServiceNumber());
                break;
            case 21:
                //网络诊断
                Intent intent = new Intent(this, NetDiagnoseActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void openSelfTest() {
        Intent intent = new Intent(this, QuickSelfTestActivity.class);
        intent.putExtra("firstRun", false);
        startActivity(intent);
    }

    //提交激活码
    private void sendFeedback(String feedback) {
        callService.post(Message2.obtain(6, feedback.trim()));
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Codes 0 and 1 both show the "new version" subtitle, and 2 and 3 both show "newest". Any
     * other code returns before notifying, so the result is stored but the row is left unchanged.
     */
    void updateVersionItem(VersionResult versionResult) {
        this.versionInfo = versionResult;
        SettingItem item = itemMap.get(11);
        switch (versionResult.getCode()) {
            case 1: //有新版本
            case 0: //强制升级
                item.setSubtitle(getString(R.string.version_new));
                break;
            case 2: //已是最新版本
            case 3: //检测失败
                item.setSubtitle(getString(R.string.version_newest));
                break;
            default:
                return;
        }
        adapter.notifyDataSetChanged();
    }

    private void showVersionDialog() {

        FragmentManager fragmentManager = getFragmentManager();

        // Code 3 shows a failure toast and 2 shows a "newest" toast. Code 1 opens the dialog with
        // a "later" button, and code 0 opens it without setting one. Other codes do nothing.
        switch (versionInfo.getCode()) {
            case 3:
                ToastUtil.show(
                    getApplicationContext(),
                    getString(R.string.version_check_failed)
                );
                break;
            case 1:
                if (!upgradeDialog.isAdded()) {
                    upgradeDialog
                        .setNegativeButton(getString(R.string.upgrade_later))
                        .setMessage(String.format(getString(R.string.version_hasnew), versionInfo.getVersionName()))
                        .show(fragmentManager, "HAS_NEW_VERSION");
                }
                break;
            case 0:
                if (!upgradeDialog.isAdded()) {
                    upgradeDialog.setMessage(String.format(getString(R.string.version_hasnew), versionInfo.getVersionName()))
                        .show(fragmentManager, "FORCE_UPGRADE_REQ");
                }
                break;
            case 2:
                ToastUtil.show(getApplicationContext(), getString(
                    R.string.version_newest));
                break;
        }
    }

    private ConfirmDialog upgradeDialog;

    private void onUpgradeClick(View view) {

        if (versionInfo != null) {
            // Only an ordinary new version (code 1) lets the user cancel the upgrade; a forced one
            // (code 0) passes false.
            boolean cancellable = versionInfo.getCode()
                == 1;

            upgradeHelper.startUpgrade(this, versionInfo.getAppUrl(), cancellable);
        }
    }

    private CompositeSubscription subscriptions;

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops pending callbacks from touching views or dialogs after the
        // activity is gone.
        subscriptions.unsubscribe();
        presenter.stop();
        super.onDestroy();
    }

    //检测更新
    private void refreshVersionCheck(Boolean authorized) {
        // The argument is always true because of the filter upstream; passing false keeps this
        // check silent.
        checkVersion(false);
    }

    private void checkVersion(boolean fromUser) {

        // Requests the version for app name "floapp" with the key from config. Results and errors
        // both arrive on the main thread, and errors go to onVersionError instead of ending in an
        // unhandled exception.
        subscriptions.add(
            restApi.getVersion("floapp", config.getVersionCheckKey())
                .map(VersionResult::fromResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    versionInfo -> onVersionLoaded(fromUser, versionInfo),
                    throwable -> onVersionError(fromUser, throwable)
                ));
    }

    private void onVersionLoaded(boolean fromUser, VersionResult versionResult) {
        updateVersionItem(versionResult);
        if (fromUser) {
            showVersionDialog();
        }
    }

    /**
     * An automatic check that fails is only logged; a check the user started also shows a toast.
     */
    private void onVersionError(boolean fromUser, Throwable throwable) {
        logger.error("CheckVersion exception", throwable);
        if (fromUser) {
            ToastUtil.show(
                getApplicationContext(),
                getString(R.string.version_check_failed)
            );
        }
    }

    /**
     * Used as a filter predicate so that only true values pass.
     */
    private static Boolean identity(Boolean decision) {
        return decision;
    }

    private static NetworkState extractCallResult(Message2 it) {
        return (NetworkState) it.getObj();
    }

    private static void logCheckError(Throwable throwable) {
        logger.error("CheckVersion exception", throwable);
    }

    private static DeviceOption extractDeviceOption(Message2 message) {
        return (DeviceOption) message.getObj();
    }

    private static String getStringResult(Message2 message) {
        return (String) message.getObj();
    }

    /**
     * Comparing the Integer with an int literal unboxes it, so the values are compared rather than
     * the object references.
     */
    private static Boolean isCodeMatch(Integer code) {
        return code == 18917;
    }
}
