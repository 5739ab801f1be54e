/*
 * Declares the app's settings surface: device identity, server addresses, media and codec
 * parameters, feature switches and login state, mostly as getter and setter pairs. It extends
 * CallManager and BaseConfig, so one implementing object serves callers that ask through any of
 * the three types. BatchEditor with applyBatch lets a caller group several writes so they become
 * visible together.
 */
package com.jalrovik.flo.config;

import android.content.SharedPreferences;
import android.os.Environment;

import com.valvirex.module.call.toggle.CallManager;
import com.jalrovik.api.rest.sdk.data.Attachment;
import com.jalrovik.flo.util.BaseConfig;

import java.util.ArrayList;

public interface AppConfig extends CallManager, BaseConfig {
    /**
     * Evaluated once, when the interface is first initialized, so later reads of this constant do
     * not look up the storage path again.
     */
    static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getPath();
    /**
     * Ends with a slash, so a file name can be appended directly to form a picture path.
     */
    static final String PROFILE_PICTURE_DIR = EXTERNAL_DIR + "/.nemo/profile_picture/";


    long getAdminId();

    String getDeviceDisplayName();


    String getDeviceLocalAvatar();

    int getRxFrameRate();

    String getRxResolution();

    int getTxFrameRate();

    ArrayList<String> getTxEncoderGroup();

    String getTxResolution();

    int getRxFrameRate265();

    String getRxResolution265();

    int getTxFrameRate265();

    String getTxResolution265();

    ArrayList<String> getTxEncoderGroup265();

    boolean isBackHomeEnabled();

    boolean isShowConferenceToast();

    int getAutoAnswerType();

    boolean isQuickTestOnStart();

    boolean isIceEnabled();

    boolean isFlowControlEnabled();

    boolean isMulti720PEnabled();

    boolean isOpusEnabled();

    boolean isWhiteboardEnabled();

    boolean isMeetingControlEnabled();

    String getCustomerServicePhone();

    String getCustomerServiceNumber();

    void setAutoAnswerType(int type);

    void setWsLastTimestamp(long ts);

    /**
     * Stores both the access server and the log server from the attachment; the implementation
     * does this with a single apply.
     */
    void setServers(Attachment serverAttachment);


    /**
     * Callback that receives an open editor on the main settings file; applyBatch applies it once
     * after batchSet returns, so all values put in the batch become visible together.
     */
    interface BatchEditor {
        void batchSet(SharedPreferences.Editor ev);
    }

    void applyBatch(BatchEditor editor);


    void setDeviceNumber(String number);

    String getPrivateServerCloudAddress();
    boolean isFaceDetectShown();
    String getNoDisturbSchedule();
    String getLoginToken();
    String getUserAvatar();
    String getUserName();
    int getPrivateServerCloudHttp();
    int getPrivateServerCloudHttps();


    boolean isPrivateServerCloudMode();

    String getMediaConfigJson();
    String getRemoteSdkConfig();


    boolean isAddressBookShown();


    boolean isRecordingIndicatorEnabled();

    String getPlatformVersion();

    int getCameraControlCapability();

    long getWsLastTimestamp();

    boolean isSetupDone();


    boolean isDimensionalBarcodeShown();

    String getUserEmail();
    String getSecurityKey();
    String getDeviceSerialNumber();
    int getPrivateServerCloudPort();
    String getDeviceModel();
    boolean isDeviceIdFlagSet();
    boolean isAutoStartEnabled();
    int getDeviceType();



    void setPrivateServerCloudHttp(int val);

    void setDeviceDisplayName(String displayName);

    void setPrivateServerCloudHttps(int val);

    void setCustomerServicePhone(String phone);

    void setAllowNemoNumberCall(int val);

    void setCustomerServiceNumber(String number);

    void setPrivateServerCloudPort(int val);

    void setPrivateServerCloudAddress(String val);

    void setBackHomeEnabled(boolean val);

    /**
     * Takes a JSON string; the implementation also splits it into the frame rate, resolution and
     * encoder group values read by the getters above.
     */
    void setMediaConfig(String val);

    void setShowConferenceToast(boolean val);

    void setRemoteSdkConfig(String val);

    void setAllowStrangerEnabled(boolean val);

    void setNoDisturbSchedule(String val);

    void setQuickTestOnStart(boolean val);

    void setLoginToken(String token);

    void setNoDisturbInCall(boolean val);

    void setUserAvatar(String val);

    void setIceEnabled(boolean val);

    void setUserName(String name);

    void setFlowControlEnabled(boolean val);

    void setUserEmail(String email);

    void setMulti720PEnabled(boolean val);

    /**
     * Redeclared from CallManager; in the implementation getSecurityKey returns this same value.
     */
    @Override
    String getSecurity();

    void setSecurityKey(String val);

    void setOpusEnabled(boolean val);

    void setWhiteboardEnabled(boolean val);

    void setMeetingControlEnabled(boolean val);

    void setPrivateServerCloudMode(boolean val);

    void setFeccEnabled(boolean val);

    void setAddressBookShown(boolean val);

    void setRecordingIndicatorEnabled(boolean val);

    /**
     * In the implementation this clears only the main settings file, so device-local values such
     * as the setup flag survive it.
     */
    void clearAll();

    void setRemoveMainVenueOnly(boolean val);

    String getDeviceNumber();

    void setSetupDone(boolean val);

    String getAccessServer();

    void setFaceDetectShown(boolean val);

    String getLogServer();

    void setDimensionalBarcodeShown(boolean val);


    void setLoggedIn(boolean val);

    boolean isLoggedIn();

    long getDeviceId();

    void setDeviceIdFlag(boolean val);




}
