/*
 * Declares the application-wide dependency component. Three accessors hand out the shared
 * AppConfig, RecordRepository and EventBus. Each inject overload lets the implementation fill the
 * dependencies of one activity, fragment or other target type. Callers reach an instance through
 * ComponentLocator, which reads it from the application context rather than building a new one.
 */
package com.jalrovik.flo.di;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.activity.ExStreamShareActivity;
import com.jalrovik.flo.activity.QrcodeActivity;
import com.jalrovik.flo.activity.SplashActivity;
import com.jalrovik.flo.activity.UsbCameraChargeActivity;
import com.jalrovik.flo.activity.WelcomeActivity;
import com.jalrovik.flo.activity.conference.ConferenceActivity;
import com.jalrovik.flo.activity.contacts.ContactDetailActivity;
import com.jalrovik.flo.activity.contacts.DepartmentActivity;
import com.jalrovik.flo.activity.contacts.SearchContactActivity;
import com.jalrovik.flo.activity.home.ContactsFragment;
import com.jalrovik.flo.activity.home.DialFragment;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.activity.home.MeetingFragment;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.activity.selftest.QuickSelfTestActivity;
import com.jalrovik.flo.activity.setting.SelectCameraActivity;
import com.jalrovik.flo.activity.setting.SettingAboutActivity;
import com.jalrovik.flo.activity.setting.SettingAddressActivity;
import com.jalrovik.flo.activity.setting.SettingAutoAnswerActivity;
import com.jalrovik.flo.activity.setting.SettingCallActivity;
import com.jalrovik.flo.activity.setting.SettingGeneralActivity;
import com.jalrovik.flo.activity.setting.SettingQrCodeActivity;
import com.jalrovik.flo.activity.setting.SettingVideoActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.netdiagnose.NetDiagnoseActivity;
import com.jalrovik.flo.netdiagnose.RealDiagnoseActivity;
import com.jalrovik.flo.preview.PreviewFragment;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.service.CoreService;
import com.jalrovik.flo.usb.widget.UsbUpgradeActivity;

/**
 * 应用层通用的依赖组件
 */
public interface AppComponent {
  /**
   * Returns the configuration interface; which class backs it is decided by the component's
   * implementation, not here.
   */
  AppConfig getConfig();

  RecordRepository getRoomStore();
  
  /**
   * Hands out an EventBus; code that needs the bus gets it through this accessor.
   */
  EventBus getSdkComponent();

  /**
   * Java picks among these overloads by the argument's static type at compile time, so a target
   * must be passed as its own declared type to match its overload. A class with no overload here
   * and no listed supertype cannot be injected through this component; adding a new screen means
   * adding an overload.
   */
  void inject(PreviewFragment fragment);

  void inject(ExStreamShareActivity exStreamShareActivity);

  void inject(QrcodeActivity qrcodeActivity);

  void inject(SplashActivity splashActivity);

  void inject(UsbCameraChargeActivity usbCameraChargeActivity);

  void inject(WelcomeActivity welcomeActivity);

  void inject(ConferenceActivity conferenceActivity);

  void inject(ContactDetailActivity contactDetailActivity);

  void inject(DepartmentActivity departmentActivity);

  void inject(SearchContactActivity searchContactActivity);

  void inject(ContactsFragment contactsFragment);

  void inject(DialFragment dialFragment);

  void inject(MainActivity mainActivity);

  void inject(MeetingFragment meetingFragment);

  void inject(IncomingCallActivity incomingCallActivity);

  void inject(QuickSelfTestActivity quickSelfTestActivity);

  void inject(SelectCameraActivity selectCameraActivity);

  void inject(SettingAboutActivity settingAboutActivity);

  void inject(SettingAddressActivity settingAddressActivity);

  void inject(SettingAutoAnswerActivity settingAutoAnswerActivity);

  void inject(SettingCallActivity settingCallActivity);

  void inject(SettingGeneralActivity settingGeneralActivity);

  void inject(SettingQrCodeActivity settingQrCodeActivity);

  void inject(SettingVideoActivity settingVideoActivity);

  void inject(NetDiagnoseActivity netDiagnoseActivity);

  void inject(RealDiagnoseActivity realDiagnoseActivity);

  void inject(CoreService coreService);

  void inject(UsbUpgradeActivity usbUpgradeActivity);
}
