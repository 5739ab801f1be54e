package com.jalrovik.flo.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.text.TextUtils;

import com.valvirex.json.JsonUtils;
import com.valvirex.module.call.data.Provision;
import com.jalrovik.api.rest.sdk.data.Attachment;
import com.jalrovik.flo.data.MediaConfig;
import com.jalrovik.flo.utils.NetworkState;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings stored in two preference files: "_config" for shared values and "_local_config" for
 * device-local ones such as setup state and encoder flags.
 */
public abstract class SharedAppConfig implements AppConfig {
    private static final Logger2 LOG = LoggerManager.getLogger("ConfigImpl");
    protected final Context context;
    protected final SharedPreferences prefs;
    protected final SharedPreferences localPrefs;
    private final SharedAppConfig.ListenerDispatcher listenerDispatcher;

    public SharedAppConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("_config", 0);
        this.localPrefs = context.getSharedPreferences("_local_config", 0);
        this.listenerDispatcher = new SharedAppConfig.ListenerDispatcher();
        // One dispatcher listens to both files, so listeners added through addPrefsListener are
        // told of changes in either file.
        this.prefs.registerOnSharedPreferenceChangeListener(this.listenerDispatcher);
        this.localPrefs.registerOnSharedPreferenceChangeListener(this.listenerDispatcher);
    }

    protected static int getIntPref(SharedPreferences prefs, String name, int defaultVal) {
        return prefs.getInt(name, defaultVal);
    }

    protected static long getLongPref(SharedPreferences prefs, String name, long defaultVal) {
        return prefs.getLong(name, defaultVal);
    }

    protected static String getStringPref(SharedPreferences prefs, String name, String defaultVal) {
        return prefs.getString(name, defaultVal);
    }

    protected static boolean getBoolPref(SharedPreferences prefs, String name, boolean defaultVal) {
        return prefs.getBoolean(name, defaultVal);
    }

    /**
     * apply() writes to disk in the background; the new value can be read at once, but it may be
     * lost if the process dies before the write.
     */
    protected static void putIntPref(SharedPreferences prefs, String name, int val) {
        prefs.edit().putInt(name, val).apply();
    }

    protected static void putLongPref(SharedPreferences prefs, String name, long val) {
        prefs.edit().putLong(name, val).apply();
    }

    protected static void putStringPref(SharedPreferences prefs, String name, String val) {
        prefs.edit().putString(name, val).apply();
    }

    protected static void putBoolPref(SharedPreferences prefs, String name, boolean val) {
        prefs.edit().putBoolean(name, val).apply();
    }

    @Override
    public long getAdminId() {
        return getLongPref(this.prefs, "adminId", 0L);
    }

    @Override
    public String getDeviceDisplayName() {
        return getStringPref(this.prefs, "deviceDisplayName", "");
    }

    @Override
    public String getDeviceLocalAvatar() {
        return getStringPref(this.prefs, "deviceLocalAvatar", "");
    }

    @Override
    public int getRxFrameRate() {
        return getIntPref(this.prefs, "RxFrameRate", 60);
    }

    @Override
    public String getRxResolution() {
        return getStringPref(this.prefs, "RxResolution", "1920_1080");
    }

    @Override
    public int getTxFrameRate() {
        return getIntPref(this.prefs, "TxFrameRate", 30);
    }

    @Override
    public ArrayList<String> getTxEncoderGroup() {
        Set<String> encoderGroup = this.prefs.getStringSet("TxEncoderGroup", null);
        // With no stored set, a fresh copy of the default group is returned, so callers may change
        // the list freely.
        return encoderGroup == null ? new ArrayList<>(Provision.DEFAULT_TX_ENCODER_GROUP) : new ArrayList<>(encoderGroup);
    }

    @Override
    public String getTxResolution() {
        return getStringPref(this.prefs, "TxResolution", "1920_1080");
    }

    @Override
    public int getRxFrameRate265() {
        // Zero and the empty resolution strings for the 265 values mean nothing has been stored
        // yet.
        return getIntPref(this.prefs, "RxFrameRate265", 0);
    }

    @Override
    public String getRxResolution265() {
        return getStringPref(this.prefs, "RxResolution265", "");
    }

    @Override
    public int getTxFrameRate265() {
        return getIntPref(this.prefs, "TxFrameRate265", 0);
    }

    @Override
    public String getTxResolution265() {
        return getStringPref(this.prefs, "TxResolution265", "");
    }

    @Override
    public ArrayList<String> getTxEncoderGroup265() {
        Set<String> encoderGroup = this.prefs.getStringSet("TxEncoderGroup265", null);
        return encoderGroup == null ? new ArrayList<>() : new ArrayList<>(encoderGroup);
    }

    @Override
    public boolean isBackHomeEnabled() {
        return getBoolPref(this.prefs, "enableBackHome", true);
    }

    @Override
    public boolean isShowConferenceToast() {
        return getBoolPref(this.prefs, "showConferenceToast", true);
    }

    @Override
    public int getAutoAnswerType() {
        return getIntPref(this.prefs, "autoAnswerType", 0);
    }

    @Override
    public boolean isQuickTestOnStart() {
        return getBoolPref(this.prefs, "quicktestonstart", false);
    }

    @Override
    public boolean isIceEnabled() {
        return getBoolPref(this.prefs, "enableIce", false);
    }

    @Override
    public boolean isFlowControlEnabled() {
        return getBoolPref(this.prefs, "enableFlowControl", false);
    }

    @Override
    public boolean isMulti720PEnabled() {
        return getBoolPref(this.prefs, "enableMulit720P", false);
    }

    @Override
    public boolean isOpusEnabled() {
        return getBoolPref(this.prefs, "enableOpus", false);
    }

    @Override
    public boolean isWhiteboardEnabled() {
        return getBoolPref(this.prefs, "enableWhiteboard", false);
    }

    @Override
    public boolean isMeetingControlEnabled() {
        return getBoolPref(this.prefs, "enableMeetingControl", false);
    }

    @Override
    public String getCustomerServicePhone() {
        return getStringPref(this.prefs, "customerServicePhone", "");
    }

    @Override
    public String getCustomerServiceNumber() {
        return getStringPref(this.prefs, "customerServiceNumber", "");
    }

    @Override
    public int getDefaultLevel() {
        return 0;
    }

    @Override
    public void setAutoAnswerType(int type) {
        putIntPref(this.prefs, "autoAnswerType", type);
    }

    @Override
    public void setWsLastTimestamp(long ts) {
        putLongPref(this.prefs, "wsLastTimestamp", ts);
    }

    @Override
    public void addPrefsListener(OnSharedPreferenceChangeListener listener) {
        this.listenerDispatcher.addListener(listener);
    }

    @Override
    public void setServers(Attachment serverAttachment) {
        // Both servers go in one edit, so listeners and readers never see one updated without the
        // other.
        this.prefs.edit().putString("AccessServer", serverAttachment.getAccessServer()).putString("LogServer", serverAttachment.getLogServer()).apply();
    }

    /**
     * Every change made in batchSet is applied together by the single apply() call.
     */
    @Override
    public void applyBatch(SharedAppConfig.BatchEditor batched) {
        Editor editor = this.prefs.edit();
        batched.batchSet(editor);
        editor.apply();
    }

    @Override
    public void setDeviceNumber(String number) {
        LOG.debug("putDeviceNumber number=" + number);
        putStringPref(this.prefs, "deviceNumber", number);
    }

    @Override
    public void setHardwareEncode(boolean val) {
        putBoolPref(this.localPrefs, "hardwareEncode", val);
    }

    @Override
    public boolean isHardwareEncode() {
        return getBoolPref(this.localPrefs, "hardwareEncode", true);
    }

    @Override
    public int getAudioSampleRate() {
        return 16000;
    }

    @Override
    public boolean isLowLatencyMode() {
        return false;
    }

    @Override
    public int getMaxVideoChannels() {
        return 3;
    }

    @Override
    public int getMaxAudioChannels() {
        return 3;
    }

    @Override
    public boolean isPrivateServerCloudMode() {
        return getBoolPref(this.prefs, "privateServerCloudMode", false);
    }

    @Override
    public int getOutputSampleRate() {
        // Defaults to 48000 when there is no context, no audio service or no reported value.
        int outputSampleRate = 48000;
        if (this.context != null) {
            AudioManager aManager = (AudioManager)this.context.getSystemService("audio");
            if (aManager != null) {
                String v = aManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                if (!TextUtils.isEmpty(v)) {
                    // Throws NumberFormatException if the reported rate is not an integer.
                    outputSampleRate = Integer.parseInt(v);
                }
            }
        }

        return outputSampleRate;
    }

    @Override
    public String getMediaConfigJson() {
        return getStringPref(this.prefs, "MediaConfig", "");
    }

    @Override
    public String getRemoteSdkConfig() {
        return getStringPref(this.prefs, "RemoteSDKConfig", "{}");
    }

    @Override
    public int getCodecType() {
        // The result depends on network availability at call time.
        return NetworkState.isAvailable() ? 33118 : 17246;
    }

    @Override
    public boolean isAliStreamEnabled() {
        return getBoolPref(this.prefs, "enableAEStreamAliNew", false);
    }

    @Override
    public boolean isAddressBookShown() {
        return getBoolPref(this.prefs, "showAddressBook", true);
    }

    @Override
    public boolean isRecordingIndicatorEnabled() {
        return getBoolPref(this.prefs, "enableRecordingIndicator", true);
    }

    @Override
    public String getPlatformVersion() {
        return getStringPref(this.prefs, "platformVersion", "0.0.0");
    }

    @Override
    public int getCameraControlCapability() {
        return getIntPref(this.prefs, "cameraControlCapability", 0);
    }

    @Override
    public long getWsLastTimestamp() {
        return getLongPref(this.prefs, "wsLastTimestamp", 0L);
    }

    @Override
    public boolean isSetupDone() {
        return getBoolPref(this.localPrefs, "isSetup", false);
    }

    @Override
    public boolean isDimensionalBarcodeShown() {
        boolean isShow = getBoolPref(this.prefs, "show2DimensionalBarcode", false);
        LOG.debug("isShowDimenBarcode value=" + isShow);
        return isShow;
    }

    /**
     * The private server cloud port settings are written to the local file.
     */
    @Override
    public void setPrivateServerCloudHttp(int paramInt) {
        putIntPref(this.localPrefs, "privateServerCloudHttp", paramInt);
    }

    @Override
    public void removePrefsListener(OnSharedPreferenceChangeListener listener) {
        this.listenerDispatcher.removeListener(listener);
    }

    @Override
    public void setDeviceDisplayName(String displayName) {
        putStringPref(this.prefs, "deviceDisplayName", displayName);
        LOG.debug("setDeviceDisplayName: " + displayName);
    }

    @Override
    public void setSupport1080pEncode(boolean val) {
        putBoolPref(this.localPrefs, "support1080pEncode", val);
    }

    @Override
    public boolean isSupport1080pEncode() {
        return getBoolPref(this.localPrefs, "support1080pEncode", false);
    }

    @Override
    public void setPrivateServerCloudHttps(int paramInt) {
        putIntPref(this.localPrefs, "privateServerCloudHttps", paramInt);
    }

    @Override
    public void setCustomerServicePhone(String paramString) {
        putStringPref(this.prefs, "customerServicePhone", paramString);
    }

    @Override
    public void setCaptureMultiResolution(boolean val) {
        putBoolPref(this.localPrefs, "CaptureMulitResolution", val);
    }

    @Override
    public boolean isCaptureMultiResolution() {
        return getBoolPref(this.localPrefs, "CaptureMulitResolution", false);
    }

    @Override
    public void setAllowNemoNumberCall(int val) {
        putIntPref(this.prefs, "allowNemoNumberCall", val);
    }

    @Override
    public void setCustomerServiceNumber(String number) {
        putStringPref(this.prefs, "customerServiceNumber", number);
    }

    @Override
    public void setNativeUserLogging(boolean val) {
        putBoolPref(this.localPrefs, "nativeuserlogging", val);
    }

    @Override
    public boolean isNativeUserLogging() {
        return getBoolPref(this.localPrefs, "nativeuserlogging", false);
    }

    @Override
    public String getDeviceUri() {
        return getStringPref(this.prefs, "deviceUri", "");
    }

    @Override
    public void setPrivateServerCloudAddress(String address) {
        putStringPref(this.localPrefs, "privateServerCloudAddress", address);
    }

    @Override
    public void setBackHomeEnabled(boolean val) {
        putBoolPref(this.prefs, "enableBackHome", val);
    }

    @Override
    public String getStunServer() {
        return getStringPref(this.prefs, "stunserver", "");
    }

    @Override
    public void setMediaConfig(String mediaConfig) {
        // Empty input is only logged, and JSON that fails to parse is only logged too; in both
        // cases the stored values stay as they were.
        if (!TextUtils.isEmpty(mediaConfig)) {
            try {
                MediaConfig config = JsonUtils.fromJson(mediaConfig, MediaConfig.class);
                if (config != null) {
                    // The raw JSON and every derived frame rate, resolution and encoder group are
                    // written in one edit, so they stay consistent with each other. A null encoder
                    // group from the server falls back to the default group.
                    this.prefs.edit().putString("MediaConfig", mediaConfig).putInt("RxFrameRate", config.pvrxFrameRate).putInt("TxFrameRate", config.pvtxFrameRate).putString("TxResolution", config.pvtxResolution).putString("RxResolution", config.pvrxResolution).putStringSet("TxEncoderGroup", new HashSet<>(config.pvtxEncoderGroups == null ? Provision.DEFAULT_TX_ENCODER_GROUP : config.pvtxEncoderGroups)).putInt("RxFrameRate265", config.pvrxFrameRate265).putInt("TxFrameRate265", config.pvtxFrameRate265).putString("TxResolution265", config.pvtxResolution265).putString("RxResolution265", config.pvrxResolution265).putStringSet("TxEncoderGroup265", new HashSet<>(config.pvtxEncoderGroups265 == null ? Provision.DEFAULT_TX_ENCODER_GROUP : config.pvtxEncoderGroups265)).apply();
                }
            } catch (Exception e) {
                LOG.error("mediaConfigh setMediaConfig error:" + e);
            }
        } else {
            LOG.debug("mediaConfigh is empty");
        }

    }

    @Override
    public void setShowConferenceToast(boolean val) {
        putBoolPref(this.prefs, "showConferenceToast", val);
    }

    @Override
    public void setRemoteSdkConfig(String sdkConfig) {
        putStringPref(this.prefs, "RemoteSDKConfig", sdkConfig);
    }

    @Override
    public void setAllowStrangerEnabled(boolean val) {
        putBoolPref(this.prefs, "enableAllowStranger", val);
    }

    @Override
    public boolean isFeccEnabled() {
        return getBoolPref(this.prefs, "enableFecc", false);
    }

    @Override
    public void setQuickTestOnStart(boolean type) {
        putBoolPref(this.prefs, "quicktestonstart", type);
    }

    @Override
    public boolean isNoDisturbInCall() {
        return getBoolPref(this.prefs, "nodisturbincall", false);
    }

    @Override
    public void setNoDisturbInCall(boolean val) {
        putBoolPref(this.prefs, "nodisturbincall", val);
    }

    @Override
    public boolean isAllowStrangerEnabled() {
        return getBoolPref(this.prefs, "enableAllowStranger", true);
    }

    @Override
    public void setIceEnabled(boolean val) {
        putBoolPref(this.prefs, "enableIce", val);
    }

    @Override
    public void setFlowControlEnabled(boolean val) {
        putBoolPref(this.prefs, "enableFlowControl", val);
    }

    @Override
    public boolean isRemoveMainVenueOnly() {
        return getBoolPref(this.prefs, "removeMainVenueOnly", false);
    }

    @Override
    public void setMulti720PEnabled(boolean val) {
        putBoolPref(this.prefs, "enableMulit720P", val);
    }

    @Override
    public String getSecurity() {
        return getStringPref(this.prefs, "security", "");
    }

    @Override
    public void setOpusEnabled(boolean val) {
        putBoolPref(this.prefs, "enableOpus", val);
    }

    @Override
    public void setWhiteboardEnabled(boolean val) {
        putBoolPref(this.prefs, "enableWhiteboard", val);
    }

    @Override
    public void setMeetingControlEnabled(boolean val) {
        putBoolPref(this.prefs, "enableMeetingControl", val);
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public void setPrivateServerCloudMode(boolean val) {
        putBoolPref(this.prefs, "privateServerCloudMode", val);
    }

    @Override
    public void setFeccEnabled(boolean val) {
        putBoolPref(this.prefs, "enableFecc", val);
    }

    @Override
    public int getAllowNemoNumberCall() {
        return getIntPref(this.prefs, "allowNemoNumberCall", 1);
    }

    @Override
    public void setAliStreamEnabled(boolean val) {
        putBoolPref(this.prefs, "enableAEStreamAliNew", val);
    }

    @Override
    public void setAddressBookShown(boolean val) {
        putBoolPref(this.prefs, "showAddressBook", val);
    }

    @Override
    public boolean isContentEnabled() {
        return getBoolPref(this.prefs, "enableContent", true);
    }

    @Override
    public void setRecordingIndicatorEnabled(boolean val) {
        putBoolPref(this.prefs, "enableRecordingIndicator", val);
    }

    @Override
    public void clearAll() {
        // Only the shared "_config" file is cleared, and synchronously; local settings such as
        // isSetup survive.
        this.prefs.edit().clear().commit();
    }

    @Override
    public void setRemoveMainVenueOnly(boolean val) {
        putBoolPref(this.prefs, "removeMainVenueOnly", val);
    }

    @Override
    public String getDeviceNumber() {
        String number = getStringPref(this.prefs, "deviceNumber", "");
        LOG.debug("getDeviceNumber number=" + number);
        return number;
    }

    @Override
    public void setSetupDone(boolean val) {
        putBoolPref(this.localPrefs, "isSetup", val);
    }

    @Override
    public void setFaceDetectShown(boolean val) {
        putBoolPref(this.prefs, "showFaceDetect", val);
    }

    @Override
    public String getAccessServer() {
        return getStringPref(this.prefs, "AccessServer", "");
    }

    @Override
    public String getLogServer() {
        return getStringPref(this.prefs, "LogServer", "");
    }

    @Override
    public void setDimensionalBarcodeShown(boolean isShow) {
        LOG.debug("isShowDimenBarcode isShow=" + isShow);
        putBoolPref(this.prefs, "show2DimensionalBarcode", isShow);
    }

    @Override
    public boolean isLoggedIn() {
        return getBoolPref(this.prefs, "isLogin", false);
    }

    @Override
    public long getDeviceId() {
        return getLongPref(this.prefs, "deviceId", 0L);
    }

    /**
     * Sends each change in either preference file on to the registered listeners, holding each
     * listener at most once.
     */
    private static class ListenerDispatcher implements OnSharedPreferenceChangeListener {
        private final ArrayList<OnSharedPreferenceChangeListener> listeners;

        private ListenerDispatcher() {
            this.listeners = new ArrayList<>();
        }

        private static void dispatchChange(SharedPreferences sharePrefs, String key, OnSharedPreferenceChangeListener listener) {
            listener.onSharedPreferenceChanged(sharePrefs, key);
        }

        private static void logDispatchError(Throwable val) {
            SharedAppConfig.LOG.debug("failed on handle SharedPreferenceChanged", val);
        }

        public void addListener(OnSharedPreferenceChangeListener listener) {
            // Adding a listener twice has no effect, so it is notified once per change.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }

        public void removeListener(OnSharedPreferenceChangeListener listener) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }

        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            SharedAppConfig.LOG.debug("onSharedPreferenceChanged: key: " + key);
            // notifies every registered listener off the calling thread
            rx.Observable.from(this.listeners).observeOn(rx.schedulers.Schedulers.computation()).subscribe((el) -> {
                dispatchChange(sharedPreferences, key, el);
            }, (val) -> {
                logDispatchError(val);
            });
        }
    }


}
