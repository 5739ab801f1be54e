/*
 * Hosts the home screen: a ViewPager of tab fragments whose order matches the tabViews array, so
 * tab presses and page changes map to each other by index. The meeting tab is added only when
 * appConfig enables meetings, and the tabs are rebuilt when a watched preference changes. Event
 * bus subscriptions show or hide a license warning on message 5 and return to the first page on
 * message 4181. An enterprise name in the launch intent opens a confirmation dialog, and message
 * 17 is then posted when that dialog is dismissed instead of at once. onDestroy releases the
 * subscriptions, the presenter and the preference listener.
 */
package com.jalrovik.flo.activity.home;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.flo.R;
import com.jalrovik.flo.upgrade.AccountManager;
import com.jalrovik.flo.activity.VersionCheckPresenter;
import com.jalrovik.flo.activity.setting.SettingAboutActivity;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.dialog.ConfirmDialog2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class MainActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger2 logger = LoggerManager.getLogger("MainActivity");
    @BindView(R.id.tab_device_number)
    TextView mDeviceNumber;
    @BindView(R.id.main_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.license_warning)
    TextView mLicenseWarning;
    private Unbinder unbinder;
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Tab buttons in page order, rebuilt by setupTabs; it holds three or four views depending on
     * whether meetings are enabled.
     */
    private View[] tabViews;
    @Inject
    AppConfig appConfig;
    @Inject
    EventBus sdkClient;
    private ConfirmDialog2 enterpriseDialog;
    private VersionCheckPresenter tabNavigator;
    @Inject
    AccountManager accountManager;
    @Inject
    DeviceApi restClient;

    @OnClick({R.id.tab_dial, R.id.tab_contacts, R.id.tab_meeting, R.id.tab_setting})
    void onClick(View v) {
        int tabCount = tabViews.length;
        int targetIndex = -1;
        for(int index = 0; index < tabCount; index++) {
            int idx = tabViews[index].getId();
            if (v.getId() == idx) {
                targetIndex = index;
                break;
            }
        }
        if (targetIndex >= 0 && targetIndex < tabCount) {
            mViewPager.setCurrentItem(targetIndex, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Injection comes first because setupTabs and the label read appConfig. The layout must be
        // set before binding, and binding must happen before setupTabs, which uses mViewPager.
        FloApplication.getComponent(this).inject(this);
        subscriptions = new rx.subscriptions.CompositeSubscription();
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        setupTabs();
        mDeviceNumber.setText(buildDeviceLabel());
        //add listener
        appConfig.registerListener(this);

        FragmentManager mgr = this.getFragmentManager();
        // This presenter gets the platform FragmentManager, while the pager uses the support one.
        tabNavigator = new VersionCheckPresenter(this, sdkClient, mgr);
        tabNavigator.start();


        // The object carried by message 5 is expected to be a DeviceOption; both the cast and the
        // warning update run on the main thread.
        subscriptions.add(sdkClient.observe(5)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map((msg) -> extractLicense(msg))
                .subscribe(this::showLicenseWarning));

        // Without an enterprise name the message is posted straight away. With one,
        // onDialogDismissed posts the same message when the dialog closes.
        String enterpriseName = getIntent().getStringExtra("enterpriseName");
        if(TextUtils.isEmpty(enterpriseName)){
            sdkClient.post(Message2.obtain(17, 1));
        }else {
            showEnterpriseDialog(enterpriseName);
        }

        MainActivity observer = this;
        // Message 4181 sends the pager back to the first page; its content is ignored.
        subscriptions.add(sdkClient.observe(4181)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(m -> observer.selectFirstTab(m))
        );

    }

    @Override
    protected void onDestroy(){
        unbinder.unbind();
        tabNavigator.stop();
        subscriptions.unsubscribe();
        //remove listener
        appConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        String enterpriseName = intent.getStringExtra("enterpriseName");
        if(!TextUtils.isEmpty(enterpriseName)){
            showEnterpriseDialog(enterpriseName);
            this.mViewPager.setCurrentItem(0, false);
        }
    }

    /**
     * The enterprise name argument only decides whether the dialog appears; its text uses the
     * device and enterprise names stored in appConfig. An older dialog loses its dismiss listener
     * before it is dismissed, so replacing it does not post the message again; only the newest
     * dialog's dismissal posts.
     */
    private void showEnterpriseDialog(String enterpriseName){
        if(!TextUtils.isEmpty(enterpriseName)) {
            String devName = appConfig.getDeviceDisplayName();
            String confName = appConfig.getEnterpriseName();
            String message = String.format(getString(R.string.add_into_enterprise), devName, confName);
            if (enterpriseDialog != null) {
                enterpriseDialog.setOnDismissListener(null);
                enterpriseDialog.dismiss();
            }
            MainActivity observer = this;
            enterpriseDialog = new ConfirmDialog2(this)
                    .title(getString(R.string.enterprise_title))
                    .message(message)
                    .confirmButton(getString(R.string.usb_upgrade_know), (view) -> observer.dismissDialog(view));

            enterpriseDialog.setOnDismissListener((DialogInterface dialog) -> observer.onDialogDismissed(dialog));
            if (!enterpriseDialog.isShowing()) {
                enterpriseDialog.show();
            }
        }
    }

    /**
     * Posts the same message that onCreate posts when there is no enterprise name.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        sdkClient.post(Message2.obtain(17, 1));
    }

    /**
     * The confirm button only dismisses the dialog. The post happens in the dismiss listener, so
     * the message is posted however the dialog is closed.
     */
    private void dismissDialog(View view) {
        enterpriseDialog.dismiss();
    }

    private void selectFirstTab(Message2 message){
        this.mViewPager.setCurrentItem(0, false);
    }

    private static DeviceOption extractLicense(Message2 message) {
         return (DeviceOption)message.getObj();
    }

    /**
     * Marks the tab at index as selected and clears every other tab, keeping the tab bar in step
     * with swipes.
     */
    private void selectTab(int index) {
        int tabCount = tabViews.length;
        for(int i = 0; i < tabCount; i++) {
            boolean select = (index == i);
            tabViews[i].setSelected(select);
        }
    }

    /**
     * Builds fragment and tab lists of equal length and order, so page i belongs to tabViews[i].
     * The dial tab is marked selected up front because the page-change listener added below only
     * reacts to later page changes. Each call creates fresh fragments and a new adapter and
     * registers one more page-change listener.
     */
    private void setupTabs() {
        View tabDial = findViewById(R.id.tab_dial);
        tabDial.setSelected(true);
        View tabContacts = findViewById(R.id.tab_contacts);
        View tabMeeting = findViewById(R.id.tab_meeting);
        View tabSetting = findViewById(R.id.tab_setting);
        FragmentListAdapter adapter;
        if (appConfig.isMeetingEnabled()) {
            tabMeeting.setVisibility(View.VISIBLE);
            List<Fragment> fragments = Arrays.asList(new DialFragment(), new ContactsFragment(), new MeetingFragment(),
                    new SettingFragment());
            tabViews = new View[]{tabDial, tabContacts, tabMeeting, tabSetting};
            adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        } else {// 隐藏会议TAB
            tabMeeting.setVisibility(View.GONE);
            tabViews = new View[]{tabDial, tabContacts, tabSetting};
            List<Fragment> fragments = Arrays.asList(new DialFragment(), new ContactsFragment(), new SettingFragment());
            adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        }

        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);

            }
        });


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Runnable task = null;
        if ("deviceNumber".equals(key) || "deviceDisplayName".equals(key)) {
            MainActivity observer = this;
            task = () -> observer.refreshDeviceNumber();
        } else if ("customerExperienceNemo".equals(key)) {
            task = () -> setupTabs();
        }
        if (task != null) {
            this.runOnUiThread(task);
        }

    }

    private void refreshDeviceNumber() {
        mDeviceNumber.setText(buildDeviceLabel());
    }

    /**
     * Both values are read from appConfig on each call, so the label follows the latest
     * preferences.
     */
    private String buildDeviceLabel() {
        return String.format(
                "",
                appConfig.getDeviceDisplayName(),
                appConfig.getDeviceNumber());
    }

    /**
     * A count of zero or less shows the expired text; otherwise the count is formatted into the
     * tip. The last two characters of the message become a clickable LicenseSpan, so a
     * 20-character message links characters 18 and 19. LinkMovementMethod is what lets the
     * TextView deliver that click to the span.
     */
    void showLicenseWarning(DeviceOption license) {
        if (license.visible()) {
            String message;
            boolean expired = (license.count() <= 0);
            if (expired) {
                message = getString(R.string.activation_code_expired_tip);
            } else {
                String integer = String.format(getString(R.string.activation_code_tip), license.count());
                message = integer;
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            ssb.setSpan(new LicenseSpan(this), message.length() - 2, message.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLicenseWarning.setText(ssb);
            mLicenseWarning.setMovementMethod(LinkMovementMethod.getInstance());
            mLicenseWarning.setVisibility(View.VISIBLE);
        } else {
            mLicenseWarning.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendBroadcast(new Intent("nemo.intent.action.CLOSE_QRCODE"));
    }

    /**
     * Clickable link in the license warning; a click opens the about screen with the license extra
     * set to true.
     */
    static class LicenseSpan extends ClickableSpan {

        private Context context;

        private LicenseSpan(Context context) {
            this.context = context;
        }

        private void openAboutPage(){
            Intent intent = new Intent(context, SettingAboutActivity.class);
            // The new-task flag allows the activity to be started from any Context, not only from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("license", true);
            context.startActivity(intent);
        }

        @Override
        public void onClick(View widget) {
            openAboutPage();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.blue));
        }
    }

    /**
     * Serves a fixed list of fragments; setupTabs replaces the whole adapter instead of changing
     * this list.
     */
    static class FragmentListAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentListAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * Keyed by the tab's fragment class rather than its position, so a rebuilt tab list finds
         * each tab's own fragment in the fragment manager.
         */
        @Override
        public long getItemId(int position) {
            return this.fragments.get(position).getClass().getName().hashCode();
        }
    }
}
