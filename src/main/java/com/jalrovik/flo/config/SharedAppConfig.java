/*
 * Persists the settings declared by AppConfig in two SharedPreferences files: most values live in
 * "_config", while device-local ones (setup flag, encoder capabilities, capture options, HD
 * camera, private server cloud address and ports) live in "_local_config", which clearAll does not
 * touch. Stored getters read with a fixed default, and the put helpers each open their own editor
 * and apply asynchronously; setServers, setMediaConfig and applyBatch instead group several keys
 * into one apply. A ListenerDispatcher registered on both files fans each change out to listeners
 * added through any of the listener method names. Many members are thin aliases, so callers of
 * different interfaces reach the same stored keys.
 */
package com.jalrovik.flo.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.provider.Settings;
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

public abstract class SharedAppConfig implements AppConfig {
    /**
     * The log tag is "ConfigImpl" rather than the class name, so log searches must use that tag.
     */
    private static final Logger2 LOG = LoggerManager.getLogger("ConfigImpl");
    /**
     * Used for the audio service in getOutputSampleRate and the content resolver in isHdmiOutput;
     * getOutputSampleRate checks it for null, while isHdmiOutput dereferences it directly.
     */
    protected final Context context;
    /**
     * Main settings file "_config"; clearAll empties it, and setServers, setMediaConfig and
     * applyBatch write only here.
     */
    protected final SharedPreferences prefs;
    /**
     * Device-local file "_local_config" holding values such as isSetup, hardwareEncode,
     * support1080pEncode, hdCamera and the private server cloud address and ports; clearAll leaves
     * it intact.
     */
    protected final SharedPreferences localPrefs;
    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly;
     * without this strong reference the dispatcher could be garbage collected and notifications
     * would stop.
     */
    private final SharedAppConfig.ListenerDispatcher listenerDispatcher;

    public SharedAppConfig(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        this.prefs = context.getSharedPreferences("_config", 0);
        this.localPrefs = context.getSharedPreferences("_local_config", 0);
        this.listenerDispatcher = new SharedAppConfig.ListenerDispatcher();
        // The same dispatcher listens to both files, so an added listener hears changes from
        // either and must use the SharedPreferences argument to tell which file changed.
        this.prefs.registerOnSharedPreferenceChangeListener(this.listenerDispatcher);
        this.localPrefs.registerOnSharedPreferenceChangeListener(this.listenerDispatcher);
    }

    /**
     * The helpers take the file explicitly, so each getter and its setter must name the same file
     * and the same key string; reading a key from the other file returns the default. Reading a
     * key that was stored with another type throws ClassCastException.
     */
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
     * Each put opens its own editor and calls apply: the in-memory value changes at once, the disk
     * write happens in the background, and each put produces its own change notification.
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
        // Until setMediaConfig stores values, the non-265 settings default to 60 fps receive, 30
        // fps send and "1920_1080" for both resolutions.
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
        // A missing key yields a copy of Provision.DEFAULT_TX_ENCODER_GROUP. The stored value is a
        // set, so the list order follows set iteration, not the order given in the media config
        // JSON, and duplicates are gone.
        return encoderGroup == null ? new ArrayList<>(Provision.DEFAULT_TX_ENCODER_GROUP) : new ArrayList<>(encoderGroup);
    }

    @Override
    public String getTxResolution() {
        return getStringPref(this.prefs, "TxResolution", "1920_1080");
    }

    @Override
    public int getRxFrameRate265() {
        // The 265 values default to 0 and the empty string until setMediaConfig writes them.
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
        // A missing key yields an empty list here, whereas getTxEncoderGroup falls back to the
        // default group; after setMediaConfig runs with no 265 group, the stored set is the
        // default group, so this result changes from empty to that group.
        return encoderGroup == null ? new ArrayList<>() : new ArrayList<>(encoderGroup);
    }

    @Override
    public boolean isBackHomeEnabled() {
        // Defaults to true, as do showConferenceToast, showAddressBook, enableRecordingIndicator,
        // enableAllowStranger and enableContent; most other switches here default to false.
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
        // The key string "enableMulit720P" is shared with setMulti720PEnabled and with values
        // already stored on devices; changing it in only one place makes reads fall back to false.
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
        // Fixed at 0 and never stored.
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
        // Delegates to the dispatcher, which skips a listener already present; registerListener,
        // addListener and registerOnChangeListener all end here, so one listener added through two
        // of these names is still called once per change.
        this.listenerDispatcher.addListener(listener);
    }

    @Override
    public void setServers(Attachment serverAttachment) {
        // Both addresses go into one editor and one apply, so by the time listeners run both keys
        // already hold the new values. The attachment must be non-null.
        this.prefs.edit().putString("AccessServer", serverAttachment.getAccessServer()).putString("LogServer", serverAttachment.getLogServer()).apply();
    }

    @Override
    public void applyBatch(SharedAppConfig.BatchEditor batched) {
        // The caller's batchSet puts values into this editor, and the single apply afterwards
        // makes them visible together; for example, a batch setting deviceNumber and
        // deviceDisplayName updates both at once, with one notification per key.
        Editor editor = this.prefs.edit();
        batched.batchSet(editor);
        editor.apply();
    }

    @Override
    public void setDeviceNumber(String number) {
        // Logs every write, and getDeviceNumber logs every read, including reads made through
        // getSipNumber and getQrcodeNumber.
        LOG.debug("putDeviceNumber number=" + number);
        putStringPref(this.prefs, "deviceNumber", number);
    }

    @Override
    public void setHardwareEncode(boolean val) {
        // Stored in the local file with default true, so hardware encoding is on at first run and
        // stays as set after clearAll.
        putBoolPref(this.localPrefs, "hardwareEncode", val);
    }

    @Override
    public boolean isHardwareEncode() {
        return getBoolPref(this.localPrefs, "hardwareEncode", true);
    }

    @Override
    public int getAudioSampleRate() {
        // Fixed capture rate; getSampleRate returns it and getBufferSize divides it into 20 ms
        // frames.
        return 16000;
    }

    @Override
    public boolean isLowLatencyMode() {
        return false;
    }

    @Override
    public int getMaxVideoChannels() {
        // Both channel limits are fixed at 3 and not stored.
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
        // 48000 is kept when there is no context, no audio service or an empty property.
        int outputSampleRate = 48000;
        if (this.context != null) {
            AudioManager aManager = (AudioManager)this.context.getSystemService("audio");
            if (aManager != null) {
                // AudioManager reports the device's native output rate as a decimal string, for
                // example "44100", which then replaces the 48000 default; a non-numeric string
                // makes parseInt throw NumberFormatException to the caller.
                String v = aManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                if (!TextUtils.isEmpty(v)) {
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
        // Picks one of two fixed codes by whether NetworkState reports a network, so the result
        // can change between calls and is never stored.
        return NetworkState.isAvailable() ? 33118 : 17246;
    }

    @Override
    public boolean isAliStreamEnabled() {
        // The same key that isNewAlignMode reads through this method.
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
        // Kept in the local file, so clearAll does not reset setup to undone.
        return getBoolPref(this.localPrefs, "isSetup", false);
    }

    @Override
    public boolean isDimensionalBarcodeShown() {
        // Logs each read at debug level, as setDimensionalBarcodeShown logs each write;
        // isQrcodeVisible also reads through here.
        boolean isShow = getBoolPref(this.prefs, "show2DimensionalBarcode", false);
        LOG.debug("isShowDimenBarcode value=" + isShow);
        return isShow;
    }

    @Override
    public void setPrivateServerCloudHttp(int paramInt) {
        // The private server cloud address and ports are written to the local file while the
        // on/off flag privateServerCloudMode lives in the main file, so clearAll turns the mode
        // off but keeps the address and ports.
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
        // Defaults to false in the local file until setSupport1080pEncode records a value.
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
        // The key "CaptureMulitResolution" is spelled identically in the getter; getCaptureOption
        // and isMultiResolutionCapture both read it through isCaptureMultiResolution.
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
        // Local file, default false; isUserLogEnabled returns this value.
        return getBoolPref(this.localPrefs, "nativeuserlogging", false);
    }

    @Override
    public String getDeviceUri() {
        // Empty until a device URI is stored; getMyUri, getSelfId and getDeviceUrl all return this
        // value.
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
        // Null and empty strings are only logged, and the media values stored earlier stay in
        // place.
        if (!TextUtils.isEmpty(mediaConfig)) {
            try {
                // JSON that parses writes the raw string and every split value in one apply, so
                // getMediaConfigJson and the frame rate, resolution and encoder getters change
                // together; a null resolution string removes its key, so that getter falls back to
                // its default.
                MediaConfig config = JsonUtils.fromJson(mediaConfig, MediaConfig.class);
                if (config != null) {
                    // A null encoder group list, for the 265 group as well as the other, is stored
                    // as DEFAULT_TX_ENCODER_GROUP; copying into a HashSet drops duplicates and
                    // order.
                    this.prefs.edit().putString("MediaConfig", mediaConfig).putInt("RxFrameRate", config.pvrxFrameRate).putInt("TxFrameRate", config.pvtxFrameRate).putString("TxResolution", config.pvtxResolution).putString("RxResolution", config.pvrxResolution).putStringSet("TxEncoderGroup", new HashSet<>(config.pvtxEncoderGroups == null ? Provision.DEFAULT_TX_ENCODER_GROUP : config.pvtxEncoderGroups)).putInt("RxFrameRate265", config.pvrxFrameRate265).putInt("TxFrameRate265", config.pvtxFrameRate265).putString("TxResolution265", config.pvtxResolution265).putString("RxResolution265", config.pvrxResolution265).putStringSet("TxEncoderGroup265", new HashSet<>(config.pvtxEncoderGroups265 == null ? Provision.DEFAULT_TX_ENCODER_GROUP : config.pvtxEncoderGroups265)).apply();
                }
            } catch (Exception e) {
                // Any parse or write error is logged and nothing is stored, because the single
                // apply is never reached.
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
        // Returns true until setAllowStrangerEnabled stores a value under the same key.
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
        // Default 1 when nothing is stored; getAllowNumberCall reads through here.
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
        // Uses commit, so the clear is on disk when this returns, unlike the apply used elsewhere;
        // only the main file is cleared, so local values such as isSetup and hardwareEncode
        // remain.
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
        // Writes "enableFaceDetect"; isFaceDetectShown reads through getEnableFaceDetect, and
        // setShowFaceDetect calls this method.
        putBoolPref(this.prefs, "enableFaceDetect", val);
    }

    @Override
    public String getAccessServer() {
        // Both server addresses default to empty and are written together by setServers.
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

    // The listener names below all feed the one dispatcher above.

    @Override
    public void registerListener(OnSharedPreferenceChangeListener listener) {
        // unregisterListener and removeListener remove a listener added through any of the add
        // names, since all of them share the dispatcher's one list.
        addPrefsListener(listener);
    }

    @Override
    public void unregisterListener(OnSharedPreferenceChangeListener listener) {
        removePrefsListener(listener);
    }

    @Override
    public void addListener(OnSharedPreferenceChangeListener listener) {
        addPrefsListener(listener);
    }

    @Override
    public void removeListener(OnSharedPreferenceChangeListener listener) {
        removePrefsListener(listener);
    }

    @Override
    public void registerOnChangeListener(OnSharedPreferenceChangeListener listener) {
        addPrefsListener(listener);
    }

    /**
     * The private server cloud settings are read from the local file they are written to.
     */
    @Override
    public String getPrivateServerCloudAddress() {
        return getStringPref(this.localPrefs, "privateServerCloudAddress", "");
    }

    @Override
    public int getPrivateServerCloudHttp() {
        // Ports 80 and 443 are returned while the local file holds nothing for these keys.
        return getIntPref(this.localPrefs, "privateServerCloudHttp", 80);
    }

    @Override
    public int getPrivateServerCloudHttps() {
        return getIntPref(this.localPrefs, "privateServerCloudHttps", 443);
    }

    /**
     * The REST clients talk https, so their port is the https port.
     */
    @Override
    public int getServerPort() {
        return getServerHttpsPort();
    }

    @Override
    public String getServerName() {
        return getServerHost();
    }

    /**
     * The QR code page lives on the configured server; a port other than 443 is added as
     * "host:port".
     */
    @Override
    public String getQrCodeHost() {
        int port = getServerHttpsPort();
        // For example, host "h" with port 443 gives "h", and port 8443 gives "h:8443".
        return port == 443 ? getServerHost() : getServerHost() + ":" + port;
    }

    @Override
    public int getServerEnv() {
        // getServerEnv and getDeviceType return the same getDeviceTypeCode value.
        return getDeviceTypeCode();
    }

    @Override
    public int getDeviceType() {
        return getDeviceTypeCode();
    }

    /**
     * Device URIs are "id@domain", and the domain is the device type name.
     */
    @Override
    public String getDeviceDomain() {
        return getDeviceTypeName();
    }

    @Override
    public String getSecurityKey() {
        // Returns the same value as getSecurity, the "security" key with an empty default.
        return getSecurity();
    }

    @Override
    public String getMyUri() {
        return getDeviceUri();
    }

    @Override
    public String getSelfId() {
        return getDeviceUri();
    }

    @Override
    public String getDeviceUrl() {
        return getDeviceUri();
    }

    @Override
    public String getVersionCheckKey() {
        // getVersionCheckKey and getFeedbackExtra both return getDeviceSn unchanged.
        return getDeviceSn();
    }

    @Override
    public String getFeedbackExtra() {
        return getDeviceSn();
    }

    @Override
    public String getSipNumber() {
        return getDeviceNumber();
    }

    @Override
    public String getQrcodeNumber() {
        return getDeviceNumber();
    }

    @Override
    public boolean isQrcodeVisible() {
        return isDimensionalBarcodeShown();
    }

    @Override
    public String getDeviceName() {
        return getDeviceDisplayName();
    }

    @Override
    public String getAvatarUrl() {
        return getDeviceLocalAvatar();
    }

    /**
     * The meeting tab shows this device's conference number, so it is offered once login has
     * stored one.
     */
    @Override
    public boolean isMeetingEnabled() {
        return !TextUtils.isEmpty(getConferenceNumber());
    }

    @Override
    public boolean isEnterpriseCloud() {
        // True when getEnterpriseName is neither null nor empty, as TextUtils.isEmpty treats both
        // alike.
        return !TextUtils.isEmpty(getEnterpriseName());
    }

    @Override
    public String getEnterpriseLogoUrl() {
        return getEnterpriseLogoPath();
    }

    @Override
    public String getUiDisplayCustomization() {
        return getUIDisplayCustomization();
    }

    @Override
    public String getCustomerExperienceNumber() {
        return getCustomerExperienceNemo();
    }

    @Override
    public String getExperienceNemo() {
        return getCustomerExperienceNemo();
    }

    @Override
    public boolean isToastEnabled() {
        return isShowConferenceToast();
    }

    @Override
    public int getDisplayNameSize() {
        // Returns the int from getCallParticipantDisplayName unchanged.
        return getCallParticipantDisplayName();
    }

    @Override
    public boolean isFaceDetectShown() {
        return getEnableFaceDetect();
    }

    @Override
    public void setShowFaceDetect(boolean show) {
        setFaceDetectShown(show);
    }

    @Override
    public String getMediaConfig() {
        return getMediaConfigJson();
    }

    @Override
    public int getAllowNumberCall() {
        return getAllowNemoNumberCall();
    }

    @Override
    public void setAllowNumberCall(int val) {
        setAllowNemoNumberCall(val);
    }

    @Override
    public boolean isContentSharingAllowed() {
        return isContentEnabled();
    }

    @Override
    public boolean isOnlySupportP2PCall() {
        // Main file, default false; no dedicated setter stores it, so it is written through
        // applyBatch or another writer of the main file.
        return getBoolPref(this.prefs, "onlySupportP2PCall", false);
    }

    /**
     * Free recording space matters only where recording is enabled.
     */
    @Override
    public boolean isRecordSpaceCheckEnabled() {
        return isRecordingEnabled();
    }

    @Override
    public boolean useAlternateLocal() {
        // The removeMainVenueOnly switch under another name.
        return isRemoveMainVenueOnly();
    }

    @Override
    public boolean isCustomLayoutEnabled() {
        return getEnableMultiView();
    }

    @Override
    public boolean isHdResolutionEnabled() {
        // hdCamera lives in the local file and survives clearAll; setHdCameraEnabled writes the
        // same key.
        return getBoolPref(this.localPrefs, "hdCamera", false);
    }

    @Override
    public void setHdCameraEnabled(boolean enabled) {
        putBoolPref(this.localPrefs, "hdCamera", enabled);
    }

    @Override
    public String getPeopleCaptureResolution() {
        return getMaxResolutionPvtxCapture();
    }

    @Override
    public int getPeopleCaptureFrameRate() {
        return getMaxFrameRatePvtxCapture();
    }

    @Override
    public boolean getCaptureOption() {
        // getCaptureOption and isMultiResolutionCapture are two names for one local-file value.
        return isCaptureMultiResolution();
    }

    @Override
    public boolean isMultiResolutionCapture() {
        return isCaptureMultiResolution();
    }

    @Override
    public boolean isMaxRecvVideoEnabled() {
        // Main file, default false; like onlySupportP2PCall it has no dedicated setter.
        return getBoolPref(this.prefs, "enableMaxRecvVideo", false);
    }

    @Override
    public void setSpeakerSampleRate(int rate) {
        // Stores through setSpkSampleRate; isHdmiSampleRateEnabled, isSpeakerRateSet,
        // getHdmiSampleRate and getSpeakerRate all read the value back through getSpkSampleRate.
        setSpkSampleRate(rate);
    }

    /**
     * A stored speaker rate of 0 means none has been measured.
     */
    @Override
    public boolean isHdmiSampleRateEnabled() {
        return getSpkSampleRate() != 0;
    }

    @Override
    public int getHdmiSampleRate() {
        return getSpkSampleRate();
    }

    /**
     * Audio mode 0 is the default mode.
     */
    @Override
    public boolean isDefaultAudioMode() {
        return getAudioModeValue() == 0;
    }

    @Override
    public int getAudioModeValue() {
        // Key audioMode with default 0, so isDefaultAudioMode holds until a nonzero mode is
        // stored; it is separate from getAudioMode, which returns a fixed AudioManager mode.
        return getIntPref(this.prefs, "audioMode", 0);
    }

    @Override
    public boolean isUserLogEnabled() {
        return isNativeUserLogging();
    }

    @Override
    public String getWallpaper() {
        // Wallpaper, screen saver and media profile are plain strings in the main file, empty by
        // default and erased by clearAll.
        return getStringPref(this.prefs, "wallpaper", "");
    }

    @Override
    public void setWallpaper(String wallpaper) {
        putStringPref(this.prefs, "wallpaper", wallpaper);
    }

    @Override
    public String getScreenSaver() {
        return getStringPref(this.prefs, "screenSaver", "");
    }

    @Override
    public void setScreenSaver(String screenSaver) {
        putStringPref(this.prefs, "screenSaver", screenSaver);
    }

    @Override
    public String getMediaProfile() {
        return getStringPref(this.prefs, "mediaProfile", "");
    }

    @Override
    public void setMediaProfile(String profile) {
        putStringPref(this.prefs, "mediaProfile", profile);
    }

    // Features the server provisions. Far-end control is FECC and shares its setting.

    @Override
    public boolean isRecordingEnabled() {
        // Default false, which also makes isRecordSpaceCheckEnabled false.
        return getBoolPref(this.prefs, "enableRecording", false);
    }

    @Override
    public void setRecordingEnabled(boolean val) {
        putBoolPref(this.prefs, "enableRecording", val);
    }

    @Override
    public boolean isLiveStreamingEnabled() {
        return getBoolPref(this.prefs, "enableLiveStreaming", false);
    }

    @Override
    public void setLiveStreamingEnabled(boolean val) {
        putBoolPref(this.prefs, "enableLiveStreaming", val);
    }

    @Override
    public void setAnnotationEnabled(boolean val) {
        // No getter here reads enableAnnotation or enableSubtitle; the values are still stored and
        // reported to listeners.
        putBoolPref(this.prefs, "enableAnnotation", val);
    }

    @Override
    public void setSubtitleEnabled(boolean val) {
        putBoolPref(this.prefs, "enableSubtitle", val);
    }

    @Override
    public boolean isCloudMeetingRoomEnabled() {
        return getBoolPref(this.prefs, "enableCloudMeetingRoom", false);
    }

    @Override
    public void setCloudMeetingRoomEnabled(boolean val) {
        putBoolPref(this.prefs, "enableCloudMeetingRoom", val);
    }

    @Override
    public boolean isCallForwardEnabled() {
        return getBoolPref(this.prefs, "enableCallForward", false);
    }

    @Override
    public void setCallForwardEnabled(boolean val) {
        putBoolPref(this.prefs, "enableCallForward", val);
    }

    @Override
    public boolean isFarEndControlEnabled() {
        return isFeccEnabled();
    }

    @Override
    public void setFarEndControlEnabled(boolean val) {
        setFeccEnabled(val);
    }

    @Override
    public boolean isShowNetworkInfoEnabled() {
        return getBoolPref(this.prefs, "showNetworkInfo", false);
    }

    @Override
    public void setShowNetworkInfoEnabled(boolean val) {
        putBoolPref(this.prefs, "showNetworkInfo", val);
    }

    @Override
    public boolean isShowCallHistoryEnabled() {
        return getBoolPref(this.prefs, "showCallHistory", false);
    }

    @Override
    public void setShowCallHistoryEnabled(boolean val) {
        putBoolPref(this.prefs, "showCallHistory", val);
    }

    @Override
    public boolean isCameraControlEnabled() {
        return getBoolPref(this.prefs, "enableCameraControl", false);
    }

    @Override
    public void setCameraControlEnabled(boolean val) {
        putBoolPref(this.prefs, "enableCameraControl", val);
    }

    @Override
    public boolean isNoiseSuppressionEnabled() {
        return getBoolPref(this.prefs, "enableNoiseSuppression", false);
    }

    @Override
    public void setNoiseSuppressionEnabled(boolean val) {
        putBoolPref(this.prefs, "enableNoiseSuppression", val);
    }

    @Override
    public boolean isPstnCallEnabled() {
        return getBoolPref(this.prefs, "enablePstnCall", false);
    }

    @Override
    public void setPstnCallEnabled(boolean val) {
        putBoolPref(this.prefs, "enablePstnCall", val);
    }

    @Override
    public boolean isSipCallEnabled() {
        return getBoolPref(this.prefs, "enableSipCall", false);
    }

    @Override
    public void setSipCallEnabled(boolean val) {
        putBoolPref(this.prefs, "enableSipCall", val);
    }

    @Override
    public boolean isRemoteDesktopEnabled() {
        return getBoolPref(this.prefs, "enableRemoteDesktop", false);
    }

    @Override
    public void setRemoteDesktopEnabled(boolean val) {
        putBoolPref(this.prefs, "enableRemoteDesktop", val);
    }

    @Override
    public boolean isAutoUpgradeEnabled() {
        return getBoolPref(this.prefs, "enableAutoUpgrade", false);
    }

    @Override
    public void setAutoUpgradeEnabled(boolean val) {
        putBoolPref(this.prefs, "enableAutoUpgrade", val);
    }

    @Override
    public boolean isVoiceWakeupEnabled() {
        return getBoolPref(this.prefs, "enableVoiceWakeup", false);
    }

    @Override
    public void setVoiceWakeupEnabled(boolean val) {
        putBoolPref(this.prefs, "enableVoiceWakeup", val);
    }

    @Override
    public boolean isSpeechRecognitionEnabled() {
        return getBoolPref(this.prefs, "enableSpeechRecognition", false);
    }

    @Override
    public void setSpeechRecognitionEnabled(boolean val) {
        putBoolPref(this.prefs, "enableSpeechRecognition", val);
    }

    @Override
    public boolean isAutoFramingEnabled() {
        return getBoolPref(this.prefs, "enableAutoFraming", false);
    }

    @Override
    public void setAutoFramingEnabled(boolean val) {
        putBoolPref(this.prefs, "enableAutoFraming", val);
    }

    @Override
    public boolean isDanmakuEnabled() {
        return getBoolPref(this.prefs, "enableDanmaku", false);
    }

    @Override
    public void setDanmakuEnabled(boolean val) {
        putBoolPref(this.prefs, "enableDanmaku", val);
    }

    @Override
    public boolean isScreenShareEnabled() {
        return getBoolPref(this.prefs, "enableScreenShare", false);
    }

    @Override
    public void setScreenShareEnabled(boolean val) {
        putBoolPref(this.prefs, "enableScreenShare", val);
    }

    @Override
    public boolean isWirelessProjectionEnabled() {
        return getBoolPref(this.prefs, "enableWirelessProjection", false);
    }

    @Override
    public void setWirelessProjectionEnabled(boolean val) {
        putBoolPref(this.prefs, "enableWirelessProjection", val);
    }

    // Audio settings as the audio module reads them.

    @Override
    public void setSpeakerMute(boolean isMute) {
        // No getter in this class reads speakerMute back; the write still reaches listeners.
        putBoolPref(this.prefs, "speakerMute", isMute);
    }

    @Override
    public void setEchoCancel(boolean enable) {
        // Writes "embeddedAec", the key usesEmbeddedAec reads, so the echo-cancel setting and
        // usesEmbeddedAec stay in step.
        putBoolPref(this.prefs, "embeddedAec", enable);
    }

    /**
     * Off by default: capture then gets the playback loopback as its echo reference.
     */
    @Override
    public boolean usesEmbeddedAec() {
        return getBoolPref(this.prefs, "embeddedAec", false);
    }

    @Override
    public void setAutoGain(boolean agc) {
        // Writes "openCloseAGC"; isAgcEnabled reads through getOpenCloseAGC.
        putBoolPref(this.prefs, "openCloseAGC", agc);
    }

    @Override
    public boolean isAgcEnabled() {
        return getOpenCloseAGC();
    }

    @Override
    public void setVolume(int volume) {
        // Stored in the main file; no getter in this class reads volume back.
        putIntPref(this.prefs, "volume", volume);
    }

    @Override
    public int getAudioSource() {
        // Always the plain microphone source.
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    public boolean usesNullEngine() {
        // Fixed false.
        return false;
    }

    /**
     * True while the system's preferred audio output is HDMI.
     */
    @Override
    public boolean isHdmiOutput() {
        // Reads the system setting "audiooutperferred"; a missing setting comes back null, which
        // equalsIgnoreCase treats as no match, giving false. Needs a non-null context.
        return "hdmi".equalsIgnoreCase(Settings.System.getString(this.context.getContentResolver(), "audiooutperferred"));
    }

    @Override
    public boolean isLowLatency() {
        // Fixed false through isLowLatencyMode.
        return isLowLatencyMode();
    }

    @Override
    public boolean isSpeakerRateSet() {
        return getSpkSampleRate() != 0;
    }

    @Override
    public int getSpeakerRate() {
        return getSpkSampleRate();
    }

    @Override
    public int getSampleRate() {
        return getAudioSampleRate();
    }

    @Override
    public int getAudioMode() {
        // Always MODE_IN_COMMUNICATION, the voice-call audio mode.
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override
    public int getPlaybackRate() {
        // Playback uses the device output rate, for example 48000, while capture stays at 16000
        // from getAudioSampleRate.
        return getOutputSampleRate();
    }

    @Override
    public int getPlaybackChannels() {
        // Mono playback.
        return 1;
    }

    /**
     * Samples in 20 ms at the capture rate, 960 at 48000 Hz.
     */
    @Override
    public int getBufferSize() {
        // With the fixed 16000 capture rate this returns 16000 / 50 = 320.
        return getAudioSampleRate() / 50;
    }

    /**
     * The new echo alignment is the "enableAEStreamAliNew" switch.
     */
    @Override
    public boolean isNewAlignMode() {
        return isAliStreamEnabled();
    }

    /**
     * Fans each preference change out to the app's listeners on the RxJava computation scheduler,
     * so listeners run off the thread that delivered the change.
     */
    private static class ListenerDispatcher implements OnSharedPreferenceChangeListener {
        /**
         * Plain ArrayList that addListener keeps free of duplicates; the Rx stream reads it at
         * each change.
         */
        private final ArrayList<OnSharedPreferenceChangeListener> listeners;

        private ListenerDispatcher() {
            this.listeners = new ArrayList<>();
        }

        /**
         * Calls one listener with the file and key that changed.
         */
        private static void dispatchChange(SharedPreferences sharePrefs, String key, OnSharedPreferenceChangeListener listener) {
            listener.onSharedPreferenceChanged(sharePrefs, key);
        }

        private static void logDispatchError(Throwable val) {
            // Failures are logged at debug level only and not rethrown.
            SharedAppConfig.LOG.debug("failed on handle SharedPreferenceChanged", val);
        }

        public void addListener(OnSharedPreferenceChangeListener listener) {
            // contains uses equals, so a listener equal to one already added is skipped and is
            // called only once per change.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }

        public void removeListener(OnSharedPreferenceChangeListener listener) {
            // remove(Object) drops the first equal entry, which is the only one because
            // addListener prevents duplicates; removing a listener that was never added does
            // nothing.
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }

        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // Logs every changed key at debug level before dispatch.
            SharedAppConfig.LOG.debug("onSharedPreferenceChanged: key: " + key);
            // notifies every registered listener off the calling thread
            rx.Observable.from(this.listeners).observeOn(rx.schedulers.Schedulers.computation()).subscribe((el) -> {
                // observeOn delivers to one subscriber in sequence, so listeners are called one
                // after another in list order on a computation worker and may still be running
                // after this method returns.
                dispatchChange(sharedPreferences, key, el);
            }, (val) -> {
                // A listener that throws ends the stream here: the error is logged, and listeners
                // later in the list are not called for this change.
                logDispatchError(val);
            });
        }
    }


}
