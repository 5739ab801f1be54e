/*
 * Handles event-bus messages for the device app. It logs the device in and refreshes server data
 * after login, applies pushed notifications and feature provisions to AppConfig, and posts the
 * results back onto the bus as new messages. The constructor wires nearly all subscriptions, so
 * each entry point is a message code rather than a direct call. Shared state is the last
 * NetworkState, the selected CameraInfo, the ServerConfig and AppConfig. The login response must
 * be written into AppConfig before refreshAfterLogin runs, because the follow-up requests read the
 * device id and security key from there.
 */
package com.jalrovik.flo.module.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.arch.core.executor.ArchTaskExecutor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.DeviceAddress;
import com.valvirex.module.call.data.SdkCdrEvent;
import com.valvirex.rest.RetryWithDelay;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.CameraBind;
import com.jalrovik.api.rest.sdk.data.ConnectionTest;
import com.jalrovik.api.rest.sdk.data.EnterpriseInfo;
import com.jalrovik.api.rest.sdk.data.FeatureFlags;
import com.jalrovik.api.rest.sdk.data.LicenseInfo;
import com.jalrovik.api.rest.sdk.data.LoginRequest;
import com.jalrovik.api.rest.sdk.data.LoginResponse;
import com.jalrovik.api.rest.sdk.data.NemoInfo;
import com.jalrovik.api.rest.sdk.data.RecordingAuthorization;
import com.jalrovik.api.rest.sdk.data.RecordingSpace;
import com.jalrovik.api.rest.sdk.data.RenewRequest;
import com.jalrovik.api.rest.sdk.data.RenewResponse;
import com.jalrovik.api.rest.sdk.data.ServerConfig;
import com.jalrovik.api.rest.sdk.data.TopologyCheckResult;
import com.jalrovik.api.rest.sdk.data.VersionResponse;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.check.CollectionUtils;
import com.jalrovik.check.MacFormatter;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.UsbCameraChargeActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.ACKEvent;
import com.jalrovik.flo.data.CallRecord;
import com.jalrovik.flo.data.CallReport;
import com.jalrovik.flo.data.DanmakuCommand;
import com.jalrovik.flo.data.DeviceReport;
import com.jalrovik.flo.data.LoginStatus;
import com.jalrovik.flo.data.Notification;
import com.jalrovik.flo.data.NotificationContent;
import com.jalrovik.flo.data.NotificationResult;
import com.jalrovik.flo.data.RestMessage;
import com.jalrovik.flo.data.UIDisplayCustomization;
import com.jalrovik.flo.data.WSNotification;
import com.jalrovik.flo.device.DeviceInfo;
import com.jalrovik.flo.module.push.RegisterVersionInfo;
import com.jalrovik.flo.module.rest.RestRequestWrapper;
import com.jalrovik.flo.room.FloRoomDatabase;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.service.CoreServiceObserver;
import com.jalrovik.flo.service.FloatWindowService;
import com.jalrovik.flo.utils.ImageLoader;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;
import com.jalrovik.util.SystemProps;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.Single;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the preference listener so that changes to a few AppConfig keys turn into system
 * broadcasts. It is registered in the constructor and removed only by release.
 */
public class BusinessManager implements SharedPreferences.OnSharedPreferenceChangeListener {
   private static final Logger2 LOG = LoggerManager.getLogger("BusinessManager");
   /**
    * Gson cannot see generic arguments at runtime, so this TypeToken captures
    * ArrayList<FeatureFlags>. handleFeatureConfig uses it to parse the pushed config array.
    */
   private static final Type FEATURE_LIST_TYPE = new TypeToken<ArrayList<FeatureFlags>>() {}.getType();
   private final DeviceApi apiClient;
   private final AppConfig config;
   private final EventBus eventBus;
   private final CoreServiceObserver serviceHelper;
   private final Gson gson;
   private final RecordRepository callRecordStore;
   private final DeviceInfo deviceInfoProvider;
   /**
    * Feature provisions, CDRs and event reports go through this wrapper rather than apiClient
    * directly. refreshAfterLogin gives it the device id and security key, so calls made before any
    * login run without them.
    */
   private final RestRequestWrapper reportClient;
   private final NetTopologyChecker connectionTester;
   /**
    * Set only through the combined 17/6008 stream while the flag is on. Null selections are
    * filtered out, so the last camera stays here even after the flag turns off. chargeLicense
    * compares incoming serial numbers against its id.
    */
   private CameraInfo cameraInfo;
   /**
    * Stays null until the first 1000 message arrives. uploadCdr treats null as online, while
    * onUnbindRetry treats it as offline and does not bind again.
    */
   private NetworkState networkStatus = null;
   private Context context;
   /**
    * The last ServerConfig applied by applyServerInfo. The same value is also stored in AppConfig
    * and posted sticky as 4025.
    */
   private ServerConfig serverConfig;

   public BusinessManager(Context context, DeviceApi apiClient, AppConfig config, EventBus eventBus, CoreServiceObserver serviceHelper, Gson gson, RecordRepository callRecordStore, DeviceInfo deviceInfoProvider) {
      this.context = context;
      this.apiClient = apiClient;
      this.eventBus = eventBus;
      this.config = config;
      this.serviceHelper = serviceHelper;
      this.gson = gson;
      this.callRecordStore = callRecordStore;
      // The listener stays registered until release is called, so onSharedPreferenceChanged fires
      // for every config write from this point on.
      this.config.registerListener(this);
      this.connectionTester = new NetTopologyChecker();
      this.deviceInfoProvider = deviceInfoProvider;
      this.reportClient = new RestRequestWrapper(this.apiClient);
      // The wrapper gets the server environment here, before any request. Device id and key are
      // supplied later by refreshAfterLogin.
      this.reportClient.setServerEnv(this.config.getServerEnv());
      // Network messages are handled on the IO scheduler. setNetworkStatus runs before the filter,
      // so invalid states are recorded too, while only valid ones reach onNetworkActive. Every
      // repeated valid state triggers the whole login or refresh sequence again.
      eventBus.observe(1000).observeOn(Schedulers.io()).map(BusinessManager::extractNetworkEvent).map(this::setNetworkStatus).filter(NetworkState::isValid).subscribe((Action1<NetworkState>) this::onNetworkActive);
      // Only messages whose arg1 converts to true send the version registration. Failures are
      // logged rather than ending the subscription.
      eventBus.observe(2000).filter(BusinessManager::extractFlag).subscribe(this::sendRegisterVersion, BusinessManager::logPushStateError);
      // The payload is the notification JSON text. Null payloads are dropped before
      // handleRealNotification parses them.
      eventBus.observe(2003).map(BusinessManager::extractNotificationJson).filter(BusinessManager::isNotNull).subscribe(this::handleRealNotification);
      // Each 4169 message with a CallInfo becomes a stored call record. Null payloads are skipped.
      eventBus.observe(4169).map(BusinessManager::extractCallInfo).filter(BusinessManager::hasCallInfo).subscribe(this::saveCallRecord);
      // 2006 wipes all local login data. If the last network state is valid, the device then binds
      // again.
      eventBus.observe(2006).subscribe(this::onUnbindRetry);
      // Each SDK CDR event is stamped with this device's identity and uploaded. Its outcome is
      // reported back as 4120.
      eventBus.observe(3008).map(BusinessManager::extractCdrEvent).subscribe(this::uploadCdr);
      // 4156, 4157 and 4171 each carry the target device URI as their payload. The caller's own
      // URI and key are added from config in the handler.
      eventBus.observe(4156).map(BusinessManager::extractHandUpUri).subscribe(this::handUp);
      eventBus.observe(4157).map(BusinessManager::extractHandDownUri).subscribe(this::handDown);
      eventBus.observe(4171).map(BusinessManager::extractMuteUri).subscribe(this::mute);
      // The payload is the raw WebSocket message text, parsed in handleWebSocketMessage.
      eventBus.observe(2002).map(BusinessManager::extractStringField).subscribe(this::handleWebSocketMessage);
      eventBus.observe(4168).subscribe(this::applyPrivateCloudConfig);
      // 4170 carries the security key that failed during a retry. It is posted by the
      // RetryWithDelay callbacks in this class.
      eventBus.observe(4170).subscribe(this::handleLoginChange);
      // 4176 and 4177 carry a device URI. Their answers come back as 4174 and 4175.
      eventBus.observe(4176).subscribe(this::onRecordingAuthorizationRequest);
      eventBus.observe(4177).subscribe(this::onRecordingSpaceRequest);
      // 6 carries an activation code. The code is wrapped with the device serial and brand and
      // sent as a license renewal.
      eventBus.observe(6).map(BusinessManager::extractStringValue).map(this::buildRenewRequest).subscribe(this::renewLicense);
      // These four streams feed the hint combiners below. RxJava's combineLatest emits only after
      // both of its inputs have emitted once, so no hint appears before a 7 message arrives.
      Observable<Boolean> networkActive = eventBus.observe(1000).map(BusinessManager::extractNetworkStatus).map(NetworkState::isValid);
      Observable<Boolean> pushConnected = eventBus.observe(2000).map(Message2::getArg1).map(BooleanConverter::toBoolean);
      Observable<Boolean> loggedIn = eventBus.observe(4006).map(BusinessManager::extractStatus).map(BusinessManager::isLoginSuccess);
      Observable<Boolean> hintEnabled = eventBus.observe(7).map(BusinessManager::extractBooleanValue);
      // The float window hint shows while a state is down and hints are enabled.
      Observable.combineLatest(networkActive, hintEnabled, BusinessManager::isNewlyActivated).subscribe(this::notifyNetworkInactive);
      // This follows the same pattern for push. The server-disconnected hint shows while arg1 of
      // 2000 converts to false and hints are enabled.
      Observable.combineLatest(pushConnected, hintEnabled, BusinessManager::isNewlyEnabled).subscribe(this::notifyServerDisconnectedOnBind);
      // This uses the same hint text, driven by the login flag of 4006. It includes the sticky
      // false that onLoginFailed posts.
      Observable.combineLatest(loggedIn, hintEnabled, BusinessManager::isRisingEdge).subscribe(this::notifyServerDisconnected);
      // 14 carries a camera serial number. chargeLicense acts only if it matches the current
      // camera.
      eventBus.observe(14).map(BusinessManager::extractString).subscribe((Action1<String>) this::chargeLicense);
      Observable<CameraInfo> cameraEvents = eventBus.observe(6008).map(BusinessManager::extractCameraInfo);
      // combineLatest pairs the latest 17 flag with the latest camera. selectCameraInfo returns
      // null while the flag is off, and the filter drops that null. A new camera, or a flag
      // re-emitted while on, repeats setCameraInfo and therefore the charge check.
      Observable.combineLatest(eventBus.observe(17).map(BusinessManager::extractBoolean), cameraEvents, this::selectCameraInfo).filter(BusinessManager::hasCameraInfo).subscribe(this::setCameraInfo);
      // Call and device reports are turned into JSON and sent through the same event-report
      // upload.
      eventBus.observe(16).map(BusinessManager::extractCallReport).subscribe(this::uploadCallReport);
      eventBus.observe(15).map(BusinessManager::extractDeviceReport).subscribe(this::uploadDeviceReport);
   }

   private static NetworkState extractNetworkEvent(Message2 m) {
      return (NetworkState)m.getObj();
   }

   /**
    * arg1 is an int flag, converted through BooleanConverter instead of being cast from the
    * payload.
    */
   private static Boolean extractFlag(Message2 m) {
      return BooleanConverter.toBoolean(m.getArg1());
   }

   private static String extractNotificationJson(Message2 m) {
      return (String)m.getObj();
   }

   private static Boolean hasCallInfo(CallInfo info) {
      return info != null;
   }

   private static SdkCdrEvent extractCdrEvent(Message2 m) {
      return (SdkCdrEvent)m.getObj();
   }

   private static String extractHandUpUri(Message2 m) {
      return (String)m.getObj();
   }

   private static String extractHandDownUri(Message2 m) {
      return (String)m.getObj();
   }

   private static String extractMuteUri(Message2 m) {
      return (String)m.getObj();
   }

   private static String extractStringField(Message2 m) {
      return (String)m.getObj();
   }

   private static String extractStringValue(Message2 m) {
      return (String)m.getObj();
   }

   private static NetworkState extractNetworkStatus(Message2 m) {
      return (NetworkState)m.getObj();
   }

   private static LoginStatus extractStatus(Message2 m) {
      return (LoginStatus)m.getObj();
   }

   private static Boolean extractBooleanValue(Message2 m) {
      return (Boolean)m.getObj();
   }

   private static CallInfo extractCallInfo(Message2 m) {
      return (CallInfo)m.getObj();
   }

   private static Boolean extractBoolean(Message2 m) {
      return BooleanConverter.toBoolean(m.getArg1());
   }

   private static CameraInfo extractCameraInfo(Message2 m) {
      return (CameraInfo)m.getObj();
   }

   private static String extractString(Message2 m) {
      return (String)m.getObj();
   }

   private static LoginStatus extractLoginStatus(Message2 m) {
      return (LoginStatus)m.getObj();
   }

   private static CallReport extractCallReport(Message2 m) {
      return (CallReport)m.getObj();
   }

   private static DeviceReport extractDeviceReport(Message2 m) {
      return (DeviceReport)m.getObj();
   }

   private static Boolean isNotNull(String s) {
      return s != null;
   }

   private static Boolean isLoginSuccess(LoginStatus status) {
      return status.isLogin;
   }

   private static Boolean hasCameraInfo(CameraInfo c) {
      return c != null;
   }

   private static Boolean isLoggedIn(LoginStatus s) {
      return s.isLogin;
   }

   /**
    * Used as a combineLatest combiner, so prev receives the state flag and curr receives the hint
    * flag. The result is true only when the state is false and hints are on: (false, true) gives
    * true and (true, true) gives false.
    */
   private static Boolean isNewlyEnabled(Boolean prev, Boolean curr) {
      return !prev && curr;
   }

   /**
    * Same rule as isNewlyEnabled, applied to the login flag of 4006 and the hint flag.
    */
   private static Boolean isRisingEdge(Boolean prev, Boolean curr) {
      return !prev && curr;
   }

   /**
    * Same rule, applied to network validity and the hint flag. A true result shows the
    * network-inactive hint.
    */
   private static Boolean isNewlyActivated(Boolean prev, Boolean curr) {
      return !prev && curr;
   }

   private static void logSyncNumberError(Throwable e) {
      LOG.debug("syncDeviceNumber error" + e);
   }

   private static void logServiceConfigError(Throwable e) {
      LOG.debug("getServiceConfig error", e);
   }

   private static void logDeviceInfoError(Throwable e) {
      LOG.error("getDeviceInfo error" + e);
   }

   private static void logUsbChargeError(Throwable e) {
      LOG.debug("Usb camera charge error", e);
   }

   private static void logTopologyError(Throwable e) {
      LOG.debug("uploadTopologyCheckResult: ", e);
   }

   private static void onTopologyUploaded(Single result) {
      LOG.debug("uploadTopologyCheckResult: success");
   }

   private static void logMuteError(Throwable e) {
      LOG.debug("mute fail with " + e.getMessage());
   }

   private static void logHandUpError(Throwable e) {
      LOG.debug("handUp fail with " + e.getMessage());
   }

   private static void logHandDownError(Throwable e) {
      LOG.debug("handDown fail with " + e.getMessage());
   }

   private static void logLicenseInfoError(Throwable e) {
      LOG.debug("getLicenseInfo failed", e);
   }

   private static void logRecordingAuthError(Throwable e) {
      LOG.warn("checkRecordingAuthorization fail with " + e.getMessage());
   }

   private static void logRecordingSpaceError(Throwable e) {
      LOG.warn("checkRecordingSpace fail with " + e.getMessage());
   }

   private static void logEventReportError(Throwable e) {
      LOG.debug("sendEventReport error", e);
   }

   private static void onEventReportSent(Void v) {
      LOG.debug("sendEventReport success");
   }

   private static void logEnterpriseLogoError(Throwable e) {
      LOG.debug("EnterpriseLogo logoFile failed.", e);
   }

   private static void logFeatureError(Throwable e) {
      LOG.debug("getFeatureProvision fail", e);
   }

   private static void onHandUpSucceeded(Void v) {
      LOG.debug("handUp succeed");
   }

   private static void onMuteSucceeded(Void v) {
      LOG.debug("mute succeed");
   }

   private static void onHandDownSucceeded(Void v) {
      LOG.debug("handDown succeed");
   }

   /**
    * Splits a packed decimal version into three parts. For example, 10203 gives major 1, minor
    * (10203 - 10000) / 100 = 2 and build 3, which is "1.2.3". 123456 gives "12.34.56".
    */
   private static String formatVersion(int version) {
      int major = version / 10000;
      int minor = (version - major * 10000) / 100;
      int build2 = version - major * 10000 - minor * 100;
      return major + "." + minor + "." + build2;
   }

   /**
    * Reads ro.hardwareno, which defaults to "0", and drops the first space-separated token. "AB 12
    * C" splits into three parts and returns "12 C". A value without a space is returned whole.
    */
   public static String getHardwareNo() {
      String value = SystemProps.getPropertyOrDefault("ro.hardwareno", "0");
      if (value == null) {
         return value;
      } else {
         String[] values = value.split(" ");
         return values == null || values.length < 2 ? value : value.substring(values[0].length() + 1);
      }
   }

   /**
    * Combines a packed version code with a dev number. A code of 10203 and a dev of 7 give
    * "1.2.3-7". If both properties are missing, the result is "0.0.0-0".
    */
   public static String getOsVersion() {
      int major = SystemProps.getIntProperty("ro.build.version.code", 0);
      int minor = SystemProps.getIntProperty("ro.build.version.dev", 0);
      return formatVersion(major) + "-" + minor;
   }

   /**
    * renewLicense observes on the main thread, so this error toast is shown there.
    */
   private void logRenewError(Throwable throwable) {
      ToastUtil.show(this.context, this.context.getString(R.string.activation_code_recharge_error));
      LOG.debug("Renew unexpect error", throwable);
   }

   /**
    * Wipes AppConfig and every Room table. It then removes the sticky 4006 so that later
    * subscribers do not receive the old login state, and posts 4005. Callers that store new
    * settings, such as applyPrivateCloudConfig, must do so after this call so that the wipe does
    * not erase them.
    */
   private void onUnbind() {
      LOG.debug("BMP onUnbind ");
      this.config.clearAll();
      FloRoomDatabase.getInstance(this.context).clearAllTables();
      this.eventBus.removeSticky(4006);
      this.eventBus.post(Message2.obtain(4005));
   }

   /**
    * Always unbinds. It binds again only when a network state has been seen and is valid, so
    * before the first 1000 message it stays unbound.
    */
   private void onUnbindRetry(Message2 msg) {
      this.onUnbind();
      if (this.networkStatus != null && this.networkStatus.isValid()) {
         LOG.debug("BMP onUnbind re-try login");
         this.bindWithoutLogin();
      } else {
         LOG.debug("BMP onUnbind NOT re-try login");
      }

   }

   /**
    * Reached through 4170 from the auth-error callbacks. The key must be non-empty and equal to
    * the stored one. clearLoginPrefs then blanks the stored key, so further 4170 messages carrying
    * the old key no longer match. A burst of failures with the same key therefore leads to one
    * re-login.
    */
   private void handleLoginChange(Message2 msg) {
      String securityKey = (String)msg.getObj();
      if (!TextUtils.isEmpty(securityKey) && securityKey.equals(this.config.getSecurity())) {
         this.config.applyBatch(BusinessManager::clearLoginPrefs);
         this.bindWithoutLogin();
      }

   }

   /**
    * Marks the device as logged out and blanks the key in one batch. The other login fields stay
    * until the next saveLoginResponse overwrites them.
    */
   private static void clearLoginPrefs(SharedPreferences.Editor editor) {
      editor.putBoolean("isLogin", false).putString("security", "");
   }

   /**
    * Skipped while the last network state is invalid. RetryWithDelay gets a callback that posts
    * 4170 with the key it receives. A successful result goes to applyServerInfo.
    */
   private void fetchServerConfig() {
      if (!this.networkStatus.isValid()) {
         LOG.error("getServerConfig cancel, since onNetwork disconnect.");
      } else {
         // The device serial and domain are read from config, so a completed login must have
         // stored them first.
         this.apiClient.getServerConfig(this.config.getDeviceSn(), "1.5.0-447", this.config.getPlatformVersion(), "TVBox", Build.VERSION.RELEASE, this.config.getDeviceDomain()).retryWhen(new RetryWithDelay(this::onServerConfigAuthError)).subscribe(this::applyServerInfo, BusinessManager::logServiceConfigError);
      }

   }

   /**
    * The config is stored before the sticky 4025 is posted, so subscribers can read either one.
    * Content support then follows the server's flag, which may override the value set earlier in
    * refreshAfterLogin.
    */
   private void applyServerInfo(ServerConfig info) {
      this.config.setServerConfig(info);
      this.serverConfig = info;
      String userName = this.serverConfig.getUserName();
      this.config.setUserName(userName);
      this.eventBus.postSticky(Message2.obtain(4025, info));
      this.setContentSupport(this.serverConfig.isContentSupported());
   }

   /**
    * Returns null for null input, malformed JSON or a missing key. JSONObject.getString throws for
    * a missing key, and the catch turns that into null.
    */
   private String getJsonItem(String json, String item) {
      if (json == null) {
         return null;
      } else {
         try {
            JSONTokener jsonParser = new JSONTokener(json);
            return (new JSONObject(jsonParser)).getString(item);
         } catch (Exception e) {
            LOG.debug("BMP getJsonItemFromRealNotification " + e.toString());
            return null;
         }
      }
   }

   private void onServerConfigAuthError(String security) {
      this.eventBus.post(Message2.obtain(4170, security));
   }

   /**
    * An arg1 of 1 enables private cloud with ports taken from the bundle keys http and https. Any
    * other value disables it and resets the ports to 80 and 443. The address is stored in both
    * cases. All of this happens after onUnbind has cleared the config.
    */
   private void applyPrivateCloudConfig(Message2 msg) {
      this.onUnbind();
      this.config.setPrivateServerCloudAddress((String)msg.getObj());
      int httpsPort;
      if (msg.getArg1() == 1) {
         this.config.setPrivateServerCloudMode(true);
         this.config.setPrivateServerCloudHttp(msg.getBundle().getInt("http"));
         httpsPort = msg.getBundle().getInt("https");
      } else {
         this.config.setPrivateServerCloudMode(false);
         this.config.setPrivateServerCloudHttp(80);
         httpsPort = 443;
      }

      this.config.setPrivateServerCloudHttps(httpsPort);
      // The marker file is updated before the reboot broadcast, so it reflects the new mode when
      // the broadcast goes out.
      this.setPrivateCloud(msg.getArg1() == 1);
      this.sendRebootBroadcast("private cloud");
   }

   /**
    * Runs only when the network is valid and the device is logged in. Requests go through
    * reportClient, so refreshAfterLogin sets its id and key before calling this. Results take the
    * same path as pushed feature configs.
    */
   public void refreshFeatures() {
      if (this.networkStatus.isValid() && this.config.isLoggedIn()) {
         this.reportClient.getFeatureProvisions("1.5.0-447", this.config.getPlatformVersion(), "TVBox", Build.VERSION.RELEASE, this.config.getServerEnv()).retryWhen(new RetryWithDelay(this::onFeatureAuthError)).subscribe(this::updateFeatureProvisions, BusinessManager::logFeatureError);
      }

   }

   private void onFeatureAuthError(String security) {
      this.eventBus.post(Message2.obtain(4170, security));
   }

   /**
    * bindWithoutLogin calls this from doOnSuccess, so the prefs hold the new login before
    * onLoginSucceeded runs. A null response is logged and ignored. The license is posted sticky as
    * 5, the same code used by fetchLicenseInfo and SOFT_ENDPOINT_TIME notifications.
    */
   public void saveLoginResponse(LoginResponse response) {
      if (response == null) {
         LOG.warn("saveLoginResponse() fail with null response");
      } else {
         LOG.debug("saveLoginResponse() called with: response = [" + response + "]");
         this.config.applyBatch((editor) -> {
            this.putLoginFields(response, editor);
         });
         LicenseInfo licenseInfo = LicenseInfo.create(response.getLicenseType(), response.getLicenseStartTime(), response.getLicenseEndTime(), response.getLicenseStatus());
         this.eventBus.postSticky(Message2.obtain(5, licenseInfo));
      }
   }

   /**
    * deviceUri is composed from the new device id and the domain already held in config. All
    * fields are written in the caller's single batch.
    */
   private void putLoginFields(LoginResponse response, SharedPreferences.Editor e) {
      long deviceId = response.getDeviceId();
      e.putBoolean("isLogin", true).putString("security", response.getSecurityKey()).putString("deviceSn", response.getDeviceSn()).putLong("deviceId", deviceId).putString("deviceUri", DeviceAddress.compose(deviceId, this.config.getDeviceDomain())).putString("deviceNumber", response.getDeviceNumber()).putString("deviceDisplayName", response.getDeviceDisplayName()).putBoolean("distributor", response.isDistributor()).putString("conferenceNumber", response.getConferenceNumber()).putString("confDisplayName", response.getConfDisplayName());
   }

   private void postLicenseInfo(LicenseInfo licenseInfo) {
      this.eventBus.postSticky(Message2.obtain(5, licenseInfo));
   }

   /**
    * Trusts the stored login flag. If it is set, the device refreshes with the stored id and key
    * without logging in again and re-posts the sticky 4006. Otherwise it binds. This runs on the
    * IO scheduler for each valid network state.
    */
   public void onNetworkActive(NetworkState info) {
      LOG.debug("businessManager onNetworkActive: " + info + " login: " + this.config.isLoggedIn());
      if (this.config.isLoggedIn()) {
         LoginStatus status = new LoginStatus(true, this.config.getDeviceId(), this.config.getSecurity());
         this.refreshAfterLogin(status.deviceId, status.securityKey);
         this.eventBus.postSticky(Message2.obtain(4006, status));
      } else {
         this.bindWithoutLogin();
      }

   }

   /**
    * Posts 4146 with "crash" only when CrashReport reports that the previous session crashed. It
    * is called once per refreshAfterLogin.
    */
   private void uploadCrashLogIfNeeded() {
      if (CrashReport.isLastSessionCrash()) {
         LOG.debug("Last session crash, should upload crash log.");
         this.eventBus.post(Message2.obtain(4146, "crash"));
      }

   }

   // Passes the camera on only while the flag of event 17 is set.
   CameraInfo selectCameraInfo(boolean enabled, CameraInfo camera) {
      if (enabled) {
         return camera;
      }
      return null;
   }

   /**
    * The camera is stored before the charge check, so chargeLicense can match its id while the
    * check is still running.
    */
   private void setCameraInfo(CameraInfo camera) {
      this.cameraInfo = camera;
      this.checkCameraCharge(camera);
   }

   /**
    * active is the combiner result, so true here means the network is invalid and hints are on.
    */
   private void notifyNetworkInactive(Boolean active) {
      this.toggleFloatWindow(active, this.context.getResources().getString(R.string.network_inactive));
   }

   private void notifyServerDisconnectedOnBind(Boolean active) {
      this.toggleFloatWindow(active, this.context.getResources().getString(R.string.error_server_not_connected));
   }

   private void notifyServerDisconnected(Boolean active) {
      this.toggleFloatWindow(active, this.context.getResources().getString(R.string.error_server_not_connected));
   }

   /**
    * All three hint streams start or stop the same service, so the latest emission among them
    * decides whether it runs. For example, a network hint can be showing when a login flag of true
    * arrives with hints on; that makes the combiner false and stops the window.
    */
   void toggleFloatWindow(boolean show, String hint) {
      Intent intent = new Intent(this.context, FloatWindowService.class);
      if (show) {
         intent.putExtra("hint", hint);
         this.context.startService(intent);
      } else {
         this.context.stopService(intent);
      }
   }

   /**
    * Ignores serials that do not match the current camera's id, including every serial received
    * before a camera is selected. Results are observed on the main thread because onLicenseCharged
    * shows toasts.
    */
   void chargeLicense(String sn) {
      if (this.cameraInfo != null && sn.equals(this.cameraInfo.getId())) {
         this.apiClient.chargeCameraLicense(this.config.getSecurity(), CameraBind.create(this.config.getDeviceSn(), sn, this.deviceInfoProvider.getBrand())).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLicenseCharged, BusinessManager::logChargeError);
      }

   }

   /**
    * A first charge shows count, conference number and limit time; any other charge shows the
    * expiry time. License info is then fetched again so that the sticky 5 reflects the new
    * license.
    */
   private void onLicenseCharged(RenewResponse response) {
      LOG.debug("onLicenseCharged:" + response);
      if (response.isFirstCharge) {
         ToastUtil.show(this.context.getApplicationContext(), String.format(this.context.getString(R.string.activation_code_recharge_success_first_time), response.count, response.conferenceNumber, response.limitTime));
      } else {
         ToastUtil.show(this.context, String.format(this.context.getString(R.string.activation_code_recharge_success), response.expTime));
      }

      this.fetchLicenseInfo(this.config.getSecurity());
   }

   private static void logChargeError(Throwable throwable) {
      LOG.debug("ChargeCameraLicense error", throwable);
   }

   /**
    * A false result does nothing; an activity already shown is not closed here.
    */
   void showUsbChargeActivity(boolean show, String sn) {
      if (show) {
         Intent intent = new Intent(this.context, UsbCameraChargeActivity.class);
         // 268435456 is the value of Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when
         // the context starting the activity is not an Activity.
         intent.addFlags(268435456);
         intent.putExtra("sn", sn);
         this.context.startActivity(intent);
      }

   }

   /**
    * Only USB cameras are checked. The server's boolean decides whether the charge activity opens
    * for that camera's id.
    */
   private void checkCameraCharge(CameraInfo camera) {
      if (camera.isUsbCamera()) {
         this.apiClient.checkCameraCharge(camera.getId(), this.config.getSecurity()).subscribe((charge) -> {
            this.onCameraChargeChecked(camera, charge);
         }, BusinessManager::logUsbChargeError);
      }

   }

   private void onCameraChargeChecked(CameraInfo camera, Boolean charge) {
      this.showUsbChargeActivity(charge, camera.getId());
   }

   private void testConnections(List<ConnectionTest> tests) {
      LOG.debug("ConnectionTest is " + tests);
      if (!CollectionUtils.isEmpty(tests)) {
         Observable<LoginStatus> loggedIn = this.eventBus.observe(4006).map(BusinessManager::extractLoginStatus).filter(BusinessManager::isLoggedIn).first();
         this.connectionTester.checkAll(tests).zipWith(loggedIn, this::uploadTopologyResult).subscribe(BusinessManager::onTopologyUploaded, BusinessManager::logTopologyError);
      }

   }

   private Single uploadTopologyResult(TopologyCheckResult result, LoginStatus status) {
      return this.apiClient.uploadTopologyCheckResult(status.securityKey, result);
   }

   /**
    * Moves the toast onto the main thread whatever thread the caller runs on. Case 39 of
    * handleWebSocketMessage uses it.
    */
   private void showToastOnMainThread(String text) {
      Observable.just(text).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showToast);
   }

   private void showToast(String s) {
      ToastUtil.show(this.context, s);
   }

   /**
    * A null network status counts as online; only an invalid one skips the upload. A skipped CDR
    * gets no 4120 reply at all.
    */
   private void uploadCdr(SdkCdrEvent cdrEvent) {
      if (cdrEvent != null && (this.networkStatus == null || this.networkStatus.isValid())) {
         // For example, device id 42, name "Room", serial "SN1" and model "X" give
         // "42:TVBOX:Room:SN1:X:1.5.0-447".
         cdrEvent.content.device = this.config.getDeviceId() + ":TVBOX:" + this.config.getDeviceDisplayName() + ":" + this.config.getDeviceSn() + ":" + Build.MODEL + ":1.5.0-447";
         RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(cdrEvent));
         this.reportClient.submitRequest(requestBody).subscribe((v) -> {
            this.onCdrUploaded(cdrEvent, v);
         }, (e) -> {
            this.onCdrUploadFailed(cdrEvent, e);
         });
      }

   }

   /**
    * Failure is reported as 4120 with arg1 0 and the CDR id, so the sender can match the result to
    * its event. onCdrUploaded uses arg1 1.
    */
   private void onCdrUploadFailed(SdkCdrEvent cdrEvent, Throwable e) {
      this.eventBus.post(Message2.obtain(4120, 0, cdrEvent.id));
      LOG.debug("send CDR failed");
   }

   private void onCdrUploaded(SdkCdrEvent cdrEvent, Void v) {
      this.eventBus.post(Message2.obtain(4120, 1, cdrEvent.id));
   }

   /**
    * Used as a map step so that each network message is recorded before the validity filter.
    */
   private NetworkState setNetworkStatus(NetworkState status) {
      this.networkStatus = status;
      return status;
   }

   /**
    * The flag travels as an int arg through BooleanConverter. setDualStreamSupport follows the
    * same pattern with 3091.
    */
   private void setContentSupport(boolean enable) {
      LOG.debug("BMP setContentSupport " + enable);
      this.eventBus.post(Message2.obtain(3078, BooleanConverter.toInt(enable)));
   }

   private void setDualStreamSupport(boolean enableDualStream) {
      LOG.debug("BMP setDualStreamSupport " + enableDualStream);
      this.eventBus.post(Message2.obtain(3091, BooleanConverter.toInt(enableDualStream)));
   }

   /**
    * The marker file is created when enabling and deleted when disabling. A failed creation is
    * only printed. The 500 ms sleep blocks the calling thread before returning.
    */
   private void setPrivateCloud(boolean enabled) {
      File file = new File("/sdcard/.nemo_private_cloud");
      if (enabled && !file.exists()) {
         try {
            file.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (!enabled && file.exists()) {
         file.delete();
      }

      SystemClock.sleep(500L);
   }

   /**
    * The reason is only logged; the broadcast intent carries nothing but its action.
    */
   private void sendRebootBroadcast(String reason) {
      LOG.debug("reboot reason: " + reason);
      Intent intent = new Intent();
      intent.setAction("nemo.intent.action.REBOOT");
      this.context.sendBroadcast(intent);
   }

   /**
    * Uses the target URI from the message and this device's URI and key from config. The result is
    * only logged, and no retry is made.
    */
   private void handUp(String deviceUri) {
      this.apiClient.handUp(deviceUri, this.config.getDeviceUri(), this.config.getSecurity()).subscribe(BusinessManager::onHandUpSucceeded, BusinessManager::logHandUpError);
   }

   private void handDown(String deviceUri) {
      this.apiClient.handDown(deviceUri, this.config.getDeviceUri(), this.config.getSecurity()).subscribe(BusinessManager::onHandDownSucceeded, BusinessManager::logHandDownError);
   }

   private void mute(String deviceUri) {
      this.apiClient.mute(deviceUri, this.config.getDeviceUri(), this.config.getSecurity()).subscribe(BusinessManager::onMuteSucceeded, BusinessManager::logMuteError);
   }

   /**
    * Both report types are serialized with JsonUtils and sent as raw JSON through reportClient.
    */
   private void uploadCallReport(CallReport report) {
      this.sendEventReport(JsonUtils.toJson(report));
   }

   private void uploadDeviceReport(DeviceReport report) {
      this.sendEventReport(JsonUtils.toJson(report));
   }

   /**
    * Reads caller_number from the call's append JSON when that JSON parses. An empty value leaves
    * the record's caller number unset. The contact lookup runs on the subscriber's thread; the
    * insert moves to the IO executor.
    */
   private void saveCallRecord(CallInfo info) {
      Map<String, String> data = JsonUtils.parseStringMap(info.getAppend());
      String callerNumber = null;
      if (data != null) {
         callerNumber = data.get("caller_number");
      }

      String contactName = this.callRecordStore.findContactName(info.getRemoteURI());
      CallRecord record = new CallRecord();
      record.setRemoteUri(info.getRemoteURI());
      if (!TextUtils.isEmpty(callerNumber)) {
         record.setCallerNumber(callerNumber);
      }

      record.setDisplayName(info.getRemoteName());
      record.setCallType(2);
      record.setTimestamp(System.currentTimeMillis());
      record.setContactName(contactName);
      String finalCallerNumber = record.getCallerNumber();
      // Event 1 is posted only after the insert returns, so subscribers that query the store can
      // already see the record.
      ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
         this.saveCallRecordAndNotify(record, finalCallerNumber);
      });
   }

   private void saveCallRecordAndNotify(CallRecord record, String finalCallerNumber) {
      this.callRecordStore.insert(record);
      this.eventBus.post(Message2.obtain(1, finalCallerNumber));
   }

   /**
    * Used for both call and device reports. Success and failure are only logged.
    */
   private void sendEventReport(String report) {
      LOG.debug("sendEventReport:" + report);
      this.reportClient.submitRequest(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), report)).subscribe(BusinessManager::onEventReportSent, BusinessManager::logEventReportError);
   }

   /**
    * There is no retry here; a failure leaves the sticky 5 as it was.
    */
   private void fetchLicenseInfo(String securityKey) {
      this.apiClient.getLicenseInfo(securityKey).subscribe(this::postLicenseInfo, BusinessManager::logLicenseInfoError);
   }

   /**
    * Auth failures during retry become 4170 re-logins. The fetched number is written to config
    * through syncDeviceNumber.
    */
   private void fetchSyncNumber() {
      this.apiClient.getDeviceNumber(String.valueOf(this.config.getDeviceId()), this.config.getSecurity()).retryWhen(new RetryWithDelay(this::onDeviceNumberAuthError)).subscribe((s) -> {
         this.syncDeviceNumber(s);
      }, BusinessManager::logSyncNumberError);
   }

   private void syncDeviceNumber(String nemoNumber) {
      LOG.debug("syncDeviceNumber:" + nemoNumber);
      this.config.setDeviceNumber(nemoNumber);
   }

   private void onDeviceNumberAuthError(String security) {
      this.eventBus.post(Message2.obtain(4170, security));
   }

   private static void logPushStateError(Throwable throwable) {
      LOG.error("handle PUSH_STATE_CHANGED exception:" + throwable.getMessage());
   }

   /**
    * The floor is the last timestamp acknowledged by handleRealNotification. Network type and MAC
    * come from the last stored network state and are left out when none exists yet. The info is
    * posted as 2007 with arg1 3, the same code and arg the ACK uses.
    */
   private void sendRegisterVersion(Message2 msg) {
      RegisterVersionInfo info = new RegisterVersionInfo();
      info.setVersion("1.5.0-447");
      info.setOsVersion(getOsVersion());
      info.setHwVersion(getHardwareNo());
      info.setFloor(this.config.getWsLastTimestamp());
      if (this.networkStatus != null) {
         info.setNetworkType(Integer.toString(this.networkStatus.type));
         if (this.networkStatus.mac != null) {
            info.setMacAddress(MacFormatter.format(this.networkStatus.mac, true));
         }
      }

      info.setSysType("deviceType_" + Build.MODEL);
      this.eventBus.post(Message2.obtain(2007, 3, info));
   }

   /**
    * Retries post 4170 on auth errors. A final failure goes to handleRestError, which may clear
    * the stored enterprise name.
    */
   private void fetchEnterpriseInfo(String securityKey) {
      this.apiClient.getEnterpriseInfo(securityKey).retryWhen(new RetryWithDelay(this::onEnterpriseAuthError)).subscribe((Action1<EnterpriseInfo>) this::applyEnterpriseInfo, (Action1<Throwable>) this::onEnterpriseInfoError);
   }

   private void onEnterpriseAuthError(String security) {
      this.eventBus.post(Message2.obtain(4170, security));
   }

   private void onEnterpriseInfoError(Throwable throwable) {
      this.handleRestError(throwable);
      LOG.info("getEnterpriseInfo error", throwable);
   }

   /**
    * Only HTTP errors are inspected, and try-with-resources closes the error body. A RestMessage
    * with errorCode 12011 clears the stored enterprise name; other codes are only logged.
    * IOExceptions raised while reading the body are printed.
    */
   private void handleRestError(Throwable throwable) {
      if (throwable instanceof HttpException) {
         HttpException httpException = (HttpException)throwable;
         try (ResponseBody errorBody = httpException.response().errorBody()) {
            String body = errorBody.string();
            if (!TextUtils.isEmpty(body)) {
               RestMessage message = JsonUtils.fromJson(body, RestMessage.class);
               LOG.warn("handleRestError:" + message.toString());
               if (message.errorCode == 12011) {
                  this.config.setEnterpriseName("");
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   private void applyEnterpriseInfo(EnterpriseInfo result) {
      LOG.debug("getEnterpriseInfo:" + result);
      this.config.setEnterpriseName(result.getEnterpriseName());
   }

   /**
    * On failure the sticky 2 carries arg1 0 and no result. onVersionChecked posts arg1 1 together
    * with the response.
    */
   private void onVersionCheckError(Throwable throwable) {
      LOG.debug("CheckVersion error", throwable);
      this.eventBus.postSticky(Message2.obtain(2, 0));
   }

   /**
    * Only the display name is taken from the result. A null result changes nothing.
    */
   private void fetchDeviceInfo() {
      this.apiClient.getDeviceInfo(this.config.getDeviceId(), this.config.getSecurity()).subscribe(this::applyDeviceInfo, BusinessManager::logDeviceInfoError);
   }

   private void applyDeviceInfo(NemoInfo result) {
      if (result != null) {
         this.config.setDeviceDisplayName(result.getDisplayName());
      }

   }

   private void checkVersion() {
      this.apiClient.checkVersion("floapp", this.config.getDeviceSn()).subscribe(this::onVersionChecked, this::onVersionCheckError);
   }

   /**
    * Pairs the activation code with the device serial, package name, client type and brand. It is
    * called as a map step for every 6 message.
    */
   RenewRequest buildRenewRequest(String activationCode) {
      return new RenewRequest(activationCode, this.config.getDeviceSn(), "com.jalrovik.flo", "android-touch", this.deviceInfoProvider.getBrand());
   }

   /**
    * Observed on the main thread because both outcomes show toasts.
    */
   private void renewLicense(RenewRequest request) {
      this.apiClient.renew(request).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLicenseRenewed, this::logRenewError);
   }

   /**
    * A successful renewal reuses onLicenseCharged for its toast and license refresh. An
    * unsuccessful one shows only the error toast.
    */
   private void onLicenseRenewed(RenewResponse response) {
      LOG.debug("onLicenseRenewed:" + response);
      if (response.success) {
         this.onLicenseCharged(response);
      } else {
         ToastUtil.show(this.context, this.context.getString(R.string.activation_code_recharge_error));
      }

   }

   /**
    * The request runs on the IO scheduler. The answer is posted as 4174; failures are logged as
    * warnings.
    */
   private void checkRecordingAuthorization(String deviceUri) {
      this.apiClient.getRecordingAuthorization(deviceUri, this.config.getSecurity()).subscribeOn(Schedulers.io()).subscribe(this::postRecordingAuthorization, BusinessManager::logRecordingAuthError);
   }

   /**
    * Same pattern as the authorization check; the answer is posted as 4175.
    */
   private void checkRecordingSpace(String deviceUri) {
      this.apiClient.getRecordingSpace(deviceUri, this.config.getSecurity()).subscribeOn(Schedulers.io()).subscribe(this::postRecordingSpace, BusinessManager::logRecordingSpaceError);
   }

   private void postRecordingAuthorization(RecordingAuthorization authorization) {
      this.eventBus.post(Message2.obtain(4174, authorization));
   }

   private void postRecordingSpace(RecordingSpace space) {
      this.eventBus.post(Message2.obtain(4175, space));
   }

   private void onRecordingSpaceRequest(Message2 message) {
      this.checkRecordingSpace((String)message.getObj());
   }

   private void onRecordingAuthorizationRequest(Message2 message) {
      this.checkRecordingAuthorization((String)message.getObj());
   }

   private void onVersionChecked(VersionResponse result) {
      LOG.debug("CheckVersion:" + result);
      this.eventBus.postSticky(Message2.obtain(2, 1, result));
   }

   /**
    * Handles a batch of pushed events and tracks the newest timestamp. For example, with 100
    * stored and events at 90, 150 and 120, it stores 150 and acknowledges 150. A null, empty or
    * unparsable result does nothing.
    */
   private void handleRealNotification(String notificationResultJson) {
      LOG.debug("BMP handleRealNotification  notificationResultJson " + notificationResultJson);
      if (notificationResultJson != null) {
         NotificationResult notificationResult = JsonUtils.fromJson(notificationResultJson, NotificationResult.class);
         if (notificationResult != null && notificationResult.getEvents() != null && notificationResult.getEvents().size() > 0) {
            long previousTimeStamp = this.config.getWsLastTimestamp();
            Iterator<Notification> iterator = notificationResult.getEvents().iterator();
            long lastTimeStamp = previousTimeStamp;

            while (iterator.hasNext()) {
               Notification event = iterator.next();

               // Each event has its own try block, so a failing event, such as one with unparsable
               // content, does not stop the ones after it.
               try {
                  // The timestamp advances before the event is dispatched, so an event whose
                  // handling throws still counts as received.
                  if (event.getTimestamp() > lastTimeStamp) {
                     lastTimeStamp = event.getTimestamp();
                  }

                  // Unknown types only advance the timestamp.
                  if ("NEMO_CHANGED".equals(event.getType())) {
                     this.onNemoChanged(event);
                  } else if ("CHANGE_NEMO_CONFIG".equals(event.getType())) {
                     this.handleFeatureConfig(event.getContent());
                  } else if ("SCHEDULED_EVENT_CREATED".equals(event.getType())) {
                     this.postScheduledCreated(event.getContent());
                  } else if ("SCHEDULED_EVENT_UPDATED".equals(event.getType())) {
                     this.postScheduledUpdated(event.getContent());
                  } else if ("SCHEDULED_EVENT_DELETED".equals(event.getType())) {
                     this.postScheduledDeleted(event.getContent());
                  } else if ("SOFT_ENDPOINT_TIME".equals(event.getType())) {
                     // The content is itself LicenseInfo JSON. It replaces the sticky 5 just as a
                     // login or license fetch would.
                     LicenseInfo licenseInfo = this.gson.fromJson(event.getContent(), LicenseInfo.class);
                     this.eventBus.postSticky(Message2.obtain(5, licenseInfo));
                  } else if ("ADDED_TO_ENTERPRISE".equals(event.getType())) {
                     LOG.debug("add into enterprise");
                     this.eventBus.post(Message2.obtain(13001));
                     this.fetchEnterpriseInfo(this.config.getSecurity());
                  } else if ("NEMO_CIRCLE_REFRESH".equals(event.getType())) {
                     this.onNemoCircleRefresh(event);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            // Nothing is stored or acknowledged unless some event was newer than the stored
            // timestamp.
            if (lastTimeStamp > previousTimeStamp) {
               this.config.setWsLastTimestamp(lastTimeStamp);
               this.eventBus.post(Message2.obtain(2007, 3, new ACKEvent(lastTimeStamp)));
            }
         }
      }

   }

   /**
    * Refetches the device number only when the notification names this device's id. Unparsable
    * content is ignored.
    */
   private void onNemoCircleRefresh(Notification event) {
      NotificationContent content = JsonUtils.fromJson(event.getContent(), NotificationContent.class);
      if (content != null && content.getNemoid() == this.config.getDeviceId()) {
         this.fetchSyncNumber();
      }

   }

   /**
    * Updates the display name and posts 4000 only for this device's id. Null content throws, and
    * the per-event catch in handleRealNotification absorbs it.
    */
   private void onNemoChanged(Notification event) {
      NotificationContent content = JsonUtils.fromJson(event.getContent(), NotificationContent.class);
      String nemoName = content.getNemoName();
      if (content.getNemoid() == this.config.getDeviceId()) {
         this.config.setDeviceDisplayName(nemoName);
         this.eventBus.post(Message2.obtain(4000));
      }

   }

   /**
    * The reportClient credentials are set first because refreshFeatures uses that client. Content
    * and dual-stream support both start from the stored content flag. The remaining requests run
    * independently, and each handles its own errors.
    */
   private void refreshAfterLogin(long deviceId, String securityKey) {
      this.reportClient.setDeviceId(deviceId);
      this.reportClient.setSecurityKey(securityKey);
      this.setContentSupport(this.config.isContentEnabled());
      this.setDualStreamSupport(this.config.isContentEnabled());
      this.fetchServerConfig();
      this.refreshFeatures();
      this.fetchDeviceInfo();
      this.fetchSyncNumber();
      this.checkVersion();
      this.fetchLicenseInfo(securityKey);
      this.uploadCrashLogIfNeeded();
      this.fetchEnterpriseInfo(securityKey);
   }

   /**
    * Scheduled-event content is forwarded unparsed: created as 4159, updated as 4160 and deleted
    * as 4161.
    */
   private void postScheduledCreated(String content) {
      this.eventBus.post(Message2.obtain(4159, content));
   }

   private void postScheduledUpdated(String content) {
      this.eventBus.post(Message2.obtain(4160, content));
   }

   private void postScheduledDeleted(String content) {
      this.eventBus.post(Message2.obtain(4161, content));
   }

   /**
    * Applies a config only if it targets this device or names no device. For example, a nemoId of
    * "42" matches a device id of 42, because both are compared as decimal strings. An empty or
    * missing config array is logged and ignored.
    */
   private void handleFeatureConfig(String notificationContent) {
      if (notificationContent != null && notificationContent.length() != 0) {
         LOG.debug("BMP handleNoficationFeatureConfig content: " + notificationContent);
         String nemoId = this.getJsonItem(notificationContent, "nemoId");
         if (nemoId == null) {
            LOG.debug("BMP handleNoficationFeatureConfig nemoId null return");
         }

         String deviceId = this.config.getDeviceId() + "";
         // A missing nemoId is only logged above and still applies the config, so it acts as
         // addressed to every device.
         if (nemoId == null || nemoId.equals(deviceId)) {
            String featureConfig = this.getJsonItem(notificationContent, "config");
            if (featureConfig != null && featureConfig.length() != 0) {
               ArrayList featureFlagList = (ArrayList)this.gson.fromJson(featureConfig, FEATURE_LIST_TYPE);
               this.updateFeatureProvisions(featureFlagList);
            } else {
               LOG.debug("BMP handleNoficationFeatureConfig featureConfig null return");
            }

         }
      }
   }

   // Applies changed feature provisions; some of them need a reboot to take effect.
   private void updateFeatureProvisions(List<FeatureFlags> features) {
      LOG.debug("BMP updateFeatureProvisions, features:" + features);
      // A null or empty list does nothing.
      if (!CollectionUtils.isEmpty(features)) {
         String rebootReason = "";
         boolean featureChanged = false;
         boolean rebootRequired = false;

         // Each feature takes the first branch whose test passes. Branches ending in continue do
         // not set featureChanged, so only the others lead to a 4031 post. A feature whose value
         // already matches its stored value falls through to later tests and usually ends in the
         // final else, which also continues.
         for (FeatureFlags feature : features) {
            if (feature.isRecording() && feature.isEnabled() != this.config.isRecordingEnabled()) {
               this.config.setRecordingEnabled(feature.isEnabled());
            } else if (feature.isContent() && feature.isEnabled() != this.config.isContentEnabled()) {
               LOG.debug("BMP contentEnabled:" + this.config.isContentEnabled() + " new value:" + feature.isEnabled());
               this.setContentSupport(feature.isEnabled());
               this.setDualStreamSupport(feature.isEnabled());
            } else if (feature.isLiveStreaming() && feature.isEnabled() != this.config.isLiveStreamingEnabled()) {
               this.config.setLiveStreamingEnabled(feature.isEnabled());
            } else if (feature.isNewAutoAnswer()) {
               LOG.debug("isNewAutoAnswer autoAnswerType===>" + feature.getValue());
               // A non-numeric value makes Integer.valueOf throw NumberFormatException, which
               // leaves this method and skips the remaining features. An equal value is skipped
               // without marking a change.
               int autoAnswerType = Integer.valueOf(feature.getValue());
               if (autoAnswerType == this.config.getAutoAnswerType()) {
                  continue;
               }

               LOG.debug("isNewAutoAnswer autoAnswerType===>" + autoAnswerType);
               this.config.setAutoAnswerType(autoAnswerType);
            } else if (feature.isAllowNumberCall()) {
               int allowNumberCall = Integer.valueOf(feature.getValue());
               if (allowNumberCall == this.config.getAllowNumberCall()) {
                  continue;
               }

               LOG.debug("isAllowNumberCall===>" + allowNumberCall);
               this.config.setAllowNumberCall(allowNumberCall);
            } else if (feature.isWhiteboard()) {
               this.config.setWhiteboardEnabled(feature.isEnabled());
            } else if (feature.isAnnotation()) {
               this.config.setAnnotationEnabled(feature.isEnabled());
            } else if (feature.isSubtitle()) {
               this.config.setSubtitleEnabled(feature.isEnabled());
            } else if (feature.isEnterpriseLogo() && (feature.getValue() == null || !feature.getValue().equalsIgnoreCase(this.config.getEnterpriseLogoUrl()))) {
               LOG.debug("EnterpriseLogo content:" + feature.getValue());
               File filesDir = this.context.getFilesDir();
               File logoFile = new File(filesDir, "logo.png");
               // A non-empty value other than the text "null" replaces the old file with a
               // download. onEnterpriseLogoDownloaded later posts 4144 and stores the path.
               if (feature.getValue() != null && feature.getValue().length() > 0 && !feature.getValue().equalsIgnoreCase("null")) {
                  LOG.debug("EnterpriseLogo logoFile:" + logoFile + " value:" + feature.getValue());
                  if (logoFile.exists()) {
                     LOG.debug("EnterpriseLogo remove existing one");
                     logoFile.delete();
                  }

                  ImageLoader.downloadImage(feature.getValue(), logoFile.getAbsolutePath()).subscribe(this::onEnterpriseLogoDownloaded, BusinessManager::logEnterpriseLogoError);
                  continue;
               }

               // Any other value removes the logo. The file is deleted if present, 4144 is posted
               // and the stored logo is cleared.
               if (logoFile.exists()) {
                  LOG.debug("EnterpriseLogo remove it:");
                  logoFile.delete();
               } else {
                  LOG.debug("EnterpriseLogo already removed");
               }

               this.eventBus.post(Message2.obtain(4144));
               this.config.setEnterpriseLogo(null);
               continue;
            } else if (feature.isUIDisplayCustomization() && (feature.getValue() == null || !feature.getValue().equalsIgnoreCase(this.config.getUIDisplayCustomization()))) {
               LOG.debug("isUIDisplayCustomization content:" + feature.getValue());
               UIDisplayCustomization oldCustomization = null;
               if (this.config.getUIDisplayCustomization() != null && this.config.getUIDisplayCustomization().length() > 0) {
                  oldCustomization = JsonUtils.fromJson(this.config.getUIDisplayCustomization(), UIDisplayCustomization.class);
               }

               UIDisplayCustomization customization = JsonUtils.fromJson(feature.getValue(), UIDisplayCustomization.class);
               if (customization != null) {
                  boolean enableAirHub;
                  boolean closeWifi;
                  // With no stored customization, AirHub counts as enabled and Wi-Fi as not
                  // closed. For example, a first value with enableAirHub false writes CLOSE_AIRHUB
                  // 1 and requires a reboot.
                  if (oldCustomization != null) {
                     enableAirHub = oldCustomization.isEnableAirHub();
                     closeWifi = oldCustomization.isClosewifi();
                  } else {
                     closeWifi = false;
                     enableAirHub = true;
                  }

                  if (enableAirHub != customization.isEnableAirHub()) {
                     int closeAirHub = !customization.isEnableAirHub() ? 1 : 0;
                     LOG.debug("isUIDisplayCustomization  customization change CLOSE_AIRHUB to" + closeAirHub);
                     rebootReason = "AirHub";
                     Settings.System.putInt(this.context.getContentResolver(), "CLOSE_AIRHUB", closeAirHub);
                     rebootRequired = true;
                  } else {
                     LOG.debug("isUIDisplayCustomization  customization  CLOSE_AIRHUB NO Change");
                  }

                  // If both settings change, rebootReason ends as "closeWifi". Only one reboot is
                  // sent, after the loop.
                  if (closeWifi != customization.isClosewifi()) {
                     int closeWifiValue = customization.isClosewifi() ? 1 : 0;
                     LOG.debug("isUIDisplayCustomization  customization change CLOSE_WIFI to" + closeWifiValue);
                     rebootReason = "closeWifi";
                     Settings.System.putInt(this.context.getContentResolver(), "CLOSE_WIFI", closeWifiValue);
                     rebootRequired = true;
                  } else {
                     LOG.debug("isUIDisplayCustomization  customization  CLOSE_WIFI NO Change");
                  }

                  this.config.setShowFaceDetect(customization.isShowFaceDetect());
               } else {
                  LOG.debug("isUIDisplayCustomization  customization change NOTHING");
               }

               // The raw value is stored even when it does not parse, so the same value is skipped
               // next time.
               this.config.setUIDisplayCustomization(feature.getValue());
               continue;
            } else if (feature.isCloudMeetingRoom() && feature.isEnabled() != this.config.isCloudMeetingRoomEnabled()) {
               this.config.setCloudMeetingRoomEnabled(feature.isEnabled());
               this.eventBus.post(Message2.obtain(4000));
            } else if (feature.isCallForward() && feature.isEnabled() != this.config.isCallForwardEnabled()) {
               this.config.setCallForwardEnabled(feature.isEnabled());
               continue;
            } else if (feature.isLegacyOption()) {
               continue;
            } else if (feature.isFarEndControl() && feature.isEnabled() != this.config.isFarEndControlEnabled()) {
               this.config.setFarEndControlEnabled(feature.isEnabled());
               this.eventBus.post(Message2.obtain(4125, BooleanConverter.toInt(feature.isEnabled())));
            } else if (feature.isShowNetworkInfo() && feature.isEnabled() != this.config.isShowNetworkInfoEnabled()) {
               this.config.setShowNetworkInfoEnabled(feature.isEnabled());
               this.eventBus.post(Message2.obtain(4000));
            } else if (feature.isShowCallHistory() && feature.isEnabled() != this.config.isShowCallHistoryEnabled()) {
               this.config.setShowCallHistoryEnabled(feature.isEnabled());
               this.eventBus.post(Message2.obtain(4000));
            } else if (feature.isCameraControl() && feature.isEnabled() != this.config.isCameraControlEnabled()) {
               this.config.setCameraControlEnabled(feature.isEnabled());
            } else if (feature.isNoiseSuppression() && feature.isEnabled() != this.config.isNoiseSuppressionEnabled()) {
               this.config.setNoiseSuppressionEnabled(feature.isEnabled());
            } else if (feature.isWallpaper() && !TextUtils.equals(feature.getValue(), this.config.getWallpaper())) {
               this.config.setWallpaper(feature.getValue());
            } else if (feature.isScreenSaver() && !TextUtils.equals(feature.getValue(), this.config.getScreenSaver())) {
               this.config.setScreenSaver(feature.getValue());
            } else if (feature.isCustomerExperienceNemo() && !TextUtils.equals(feature.getValue(), this.config.getCustomerExperienceNemo())) {
               this.config.setCustomerExperienceNemo(feature.getValue());
               LOG.debug("setCustomerExperienceNemo:" + feature.getValue());
               continue;
            } else if (feature.isMediaConfig() && !TextUtils.equals(feature.getValue(), this.config.getMediaConfig())) {
               LOG.debug("media config:" + feature.getValue());
               this.config.setMediaConfig(feature.getValue());
               this.eventBus.post(Message2.obtain(4000));
               continue;
            } else if (feature.isMediaProfile() && !TextUtils.equals(feature.getValue(), this.config.getMediaProfile())) {
               this.config.setMediaProfile(feature.getValue());
               this.eventBus.post(Message2.obtain(4000));
            } else if (feature.isPstnCall() && feature.isEnabled() != this.config.isPstnCallEnabled()) {
               this.config.setPstnCallEnabled(feature.isEnabled());
               continue;
            } else if (feature.isSipCall() && feature.isEnabled() != this.config.isSipCallEnabled()) {
               this.config.setSipCallEnabled(feature.isEnabled());
               continue;
            } else if (feature.isRemoteDesktop() && feature.isEnabled() != this.config.isRemoteDesktopEnabled()) {
               this.config.setRemoteDesktopEnabled(feature.isEnabled());
               this.eventBus.post(Message2.obtain(4180));
               continue;
            } else if (feature.isAutoUpgrade() && feature.isEnabled() != this.config.isAutoUpgradeEnabled()) {
               this.config.setAutoUpgradeEnabled(feature.isEnabled());
               continue;
            } else if (feature.isVoiceWakeup() && feature.isEnabled() != this.config.isVoiceWakeupEnabled()) {
               this.config.setVoiceWakeupEnabled(feature.isEnabled());
               continue;
            } else if (feature.isSpeechRecognition() && feature.isEnabled() != this.config.isSpeechRecognitionEnabled()) {
               this.config.setSpeechRecognitionEnabled(feature.isEnabled());
               continue;
            } else if (feature.isAutoFraming() && feature.isEnabled() != this.config.isAutoFramingEnabled()) {
               // 3121 carries 1 when auto framing turns on and 0 when it turns off.
               this.config.setAutoFramingEnabled(feature.isEnabled());
               if (feature.isEnabled()) {
                  this.eventBus.post(Message2.obtain(3121, 1));
               } else {
                  this.eventBus.post(Message2.obtain(3121, 0));
               }
               continue;
            } else if (feature.isDanmaku() && feature.isEnabled() != this.config.isDanmakuEnabled()) {
               this.config.setDanmakuEnabled(feature.isEnabled());
               continue;
            } else if (feature.isScreenShare() && feature.isEnabled() != this.config.isScreenShareEnabled()) {
               this.config.setScreenShareEnabled(feature.isEnabled());
               continue;
            } else {
               // Wireless projection, and any feature no branch matched, end here without marking
               // a change.
               if (feature.isWirelessProjection() && feature.isEnabled() != this.config.isWirelessProjectionEnabled()) {
                  this.config.setWirelessProjectionEnabled(feature.isEnabled());
               }
               continue;
            }

            featureChanged = true;
         }

         // 4031 is posted at most once per call, however many features changed.
         if (featureChanged) {
            this.eventBus.post(Message2.obtain(4031));
         }

         // Only the UI customization branch sets rebootRequired, so other features never trigger a
         // reboot.
         if (rebootRequired) {
            this.sendRebootBroadcast(rebootReason);
         }
      }
   }

   /**
    * The stored path, not the URL, becomes the enterprise logo value.
    */
   private void onEnterpriseLogoDownloaded(String path) {
      LOG.debug("EnterpriseLogo logoFile result:" + path);
      this.eventBus.post(Message2.obtain(4144));
      this.config.setEnterpriseLogo(path);
   }

   /**
    * Locale.US keeps the formatting independent of the device locale. For example, brand "B",
    * model "M" and serial "123" give "B_M_123".
    */
   private String buildDeviceKey() {
      return String.format(Locale.US, "%s_%s_%s", this.deviceInfoProvider.getBrand(), this.deviceInfoProvider.getModel(), this.deviceInfoProvider.getSerialNumber());
   }

   /**
    * Logs in using the device key, so no user credentials are needed. RetryWithDelay is given no
    * auth callback here, so a failure never posts 4170 from this path.
    */
   void bindWithoutLogin() {
      LoginRequest request = LoginRequest.create(this.buildDeviceKey(), "com.jalrovik.flo", "android-touch", this.deviceInfoProvider.getBrand());
      LOG.debug("doBindWithoutLogin LoginRequest:" + request);
      // doOnSuccess runs before subscribe's success handler. The prefs therefore hold the new id
      // and key before refreshAfterLogin reads them from config.
      this.apiClient.login(request).retryWhen(new RetryWithDelay()).doOnSuccess((Action1<LoginResponse>) this::saveLoginResponse).subscribe(this::onLoginSucceeded, this::onLoginFailed);
   }

   /**
    * Uses the id and key from the response itself and posts the sticky 4006 only after starting
    * the refresh.
    */
   private void onLoginSucceeded(LoginResponse response) {
      LOG.debug("Login success:" + response);
      LoginStatus status = new LoginStatus(true, response.getDeviceId(), response.getSecurityKey());
      this.refreshAfterLogin(status.deviceId, status.securityKey);
      this.eventBus.postSticky(Message2.obtain(4006, status));
   }

   /**
    * Reached once retries give up. A sticky false status with id 0 and no key feeds the login hint
    * stream and any later 4006 subscriber.
    */
   private void onLoginFailed(Throwable throwable) {
      LoginStatus status = new LoginStatus(false, 0L, null);
      this.eventBus.postSticky(Message2.obtain(4006, status));
      LOG.debug("Login exception", throwable);
   }

   /**
    * A message that does not parse, or has no content, is ignored. Subtypes not listed in the
    * switch are ignored as well.
    */
   private void handleWebSocketMessage(String message) {
      WSNotification notification = JsonUtils.fromJson(message, WSNotification.class);
      if (notification != null) {
         WSNotification.WSBusinessContent content = notification.getContent();
         if (content != null) {
            int subType = notification.getSubType();
            LOG.debug("handleWSMessage subType:" + subType);
            switch(subType) {
            case 2:
            case 18:
               this.eventBus.post(Message2.obtain(4146, "feedback"));
               break;
            case 4:
            case 8:
            case 12:
            case 20:
               break;
            case 16:
               this.handleFeatureConfig(content.getRequestContent());
               break;
            // callUrl is null when the content lacks that key or is not JSON, and 3143 is posted
            // anyway.
            case 22:
               String callUrl = this.getJsonItem(content.getRequestContent(), "callUrl");
               this.eventBus.post(Message2.obtain(3143, callUrl));
               break;
            case 24:
               content.getRequestContent();
               this.eventBus.post(Message2.obtain(4146, "feedback"));
               break;
            // A valid danmaku command is posted sticky as 4162, so later subscribers still receive
            // it.
            case 35:
               if (!TextUtils.isEmpty(content.getRequestContent())) {
                  DanmakuCommand command = JsonUtils.fromJson(content.getRequestContent(), DanmakuCommand.class);
                  if (command != null) {
                     this.eventBus.postSticky(Message2.obtain(4162, command));
                  }
               }
               break;
            case 36:
               LOG.debug("clear hand up");
               this.eventBus.post(Message2.obtain(3113));
               break;
            // Posts 4181, clears the stored enterprise name and then refetches the server config.
            case 37:
               LOG.debug("remove from enterprise");
               this.eventBus.post(Message2.obtain(4181));
               this.config.setEnterpriseName("");
               this.fetchServerConfig();
               break;
            // Integer.parseInt throws on non-numeric text. A value of zero is not posted.
            case 38:
               String requestContent = content.getRequestContent();
               if (!TextUtils.isEmpty(requestContent)) {
                  LOG.debug("subType = 37 " + requestContent);
                  int value = Integer.parseInt(requestContent);
                  if (value != 0) {
                     this.eventBus.post(Message2.obtain(4167, value));
                  }
               }
               break;
            // Posts 3085 with a reason string, then shows the disconnect toast on the main thread.
            case 39:
               this.eventBus.post(Message2.obtain(3085, "Hang up by EMP"));
               this.showToastOnMainThread(this.context.getString(R.string.call_disconnect_EMP));
            }

         }
      }
   }

   /**
    * The only place the preference listener is removed. The bus subscriptions made in the
    * constructor are not touched.
    */
   public void release() {
      this.config.unregisterListener(this);
   }

   /**
    * A change to deviceNumber, deviceDisplayName or enterpriseName broadcasts the current QR-code
    * number. A change to show2DimensionalBarcode broadcasts its visibility. Any other key returns
    * without a broadcast.
    */
   @Override
   public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      LOG.debug("onSharedPreferenceChanged key=" + key + "," + this.config.getQrcodeNumber() + "," + this.config.isQrcodeVisible());
      Intent intent;
      if (!"deviceNumber".equals(key) && !"deviceDisplayName".equals(key) && !"enterpriseName".equals(key)) {
         if (!"show2DimensionalBarcode".equals(key)) {
            return;
         }

         intent = new Intent("android.intent.action.ISVISIBLE_QRCODE");
         intent.putExtra("qrcodeIsVisible", this.config.isQrcodeVisible());
      } else {
         intent = new Intent("android.intent.action.UPDATE_QRCODENUMBER");
         intent.putExtra("qrcodeNumber", this.config.getQrcodeNumber());
      }

      this.context.sendBroadcast(intent);
   }
}
