/*
 * Wraps one configuration entry made of a key, a value and an enabled flag, and answers which
 * entry it is and what it says. Every isX check compares key() with a fixed name using
 * case-sensitive equals, with the literal on the left, so a null key gives false instead of
 * throwing. Which entry it is and whether it is on are separate questions: a key check never looks
 * at the value, which is judged by isTrueValue or read as text through getValue. Several checks
 * are aliases that delegate to another check and therefore match the same key.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class FeatureFlags {
    /**
     * Every isX check below depends on this string alone; entries are told apart only by their
     * key.
     */
    public abstract String key();

    public abstract String value();

    public abstract boolean enabled();

    public boolean isTrueValue() {
        // Case-insensitive match against the literal, so "true", "TRUE" and "True" all count,
        // while "1", "yes" or a null value give false.
        return "true".equalsIgnoreCase(value());
    }

    public boolean isShowAddressBook() {
        return "showAddressBook".equals(key());
    }

    public boolean isSelfTest() {
        return "selfTest".equals(key());
    }

    public boolean isEnableAEStreamAliNew() {
        return "enableAEStreamAliNew".equals(key());
    }

    public boolean isEnableWatchRing() {
        return "enableWatchRing".equals(key());
    }

    public boolean isEnableContentSharing() {
        return "enableContentSharing".equals(key());
    }

    public boolean isAllowStranger() {
        return "allowStranger".equals(key());
    }

    public boolean isEnableIce() {
        return "enableIce".equals(key());
    }

    public boolean isFlowControl() {
        return "flowControl".equals(key());
    }

    public boolean isEnterpriseLogo() {
        return "enterpriseLogo".equals(key());
    }

    public boolean isEnableMultiPart720p() {
        return "enableMultiPart720p".equals(key());
    }

    public boolean isEnableOpus() {
        return "enableOpus".equals(key());
    }

    public boolean isEnableWhiteboard() {
        return "enableWhiteboard".equals(key());
    }

    public boolean isEnableMeetingControl() {
        return "enableMeetingControl".equals(key());
    }

    public boolean isUIDisplayCustomization() {
        // This key, like RemoteSDKConfig and AudioBeamformingAlg, starts with a capital letter;
        // because the match is case-sensitive, the key must arrive with exactly that casing.
        return "UIDisplayCustomization".equals(key());
    }

    public boolean isCustomerServicePhone() {
        return "customerServicePhone".equals(key());
    }

    public boolean isCustomerServiceNemo() {
        return "customerServiceNemo".equals(key());
    }

    public boolean isAutoAnswer() {
        return "autoAnswer".equals(key());
    }

    public boolean isShow2DimensionalBarcode() {
        return "show2DimensionalBarcode".equals(key());
    }

    public boolean isNoDisturbIncall() {
        return "noDisturbIncall".equals(key());
    }

    public boolean isEnableFecc() {
        return "enableFecc".equals(key());
    }

    public boolean isMediaConfig() {
        return "mediaConfig".equals(key());
    }

    public boolean isRemoteSDKConfig() {
        return "RemoteSDKConfig".equals(key());
    }

    public boolean isAudioBeamformingAlg() {
        return "AudioBeamformingAlg".equals(key());
    }

    public boolean isCustomerExperienceNemo() {
        return "customerExperienceNemo".equals(key());
    }

    public boolean isAudioCalibrationSync() {
        return "audioCalibrationSync".equals(key());
    }

    public boolean isAudioDiagReverb() {
        return "audioDiagReverb".equals(key());
    }

    public boolean isAudioDiagClockDrift() {
        return "audioDiagClockDrift".equals(key());
    }

    public boolean isShowMainSceneOnly() {
        return "showMainSceneOnly".equals(key());
    }

    public boolean isShowRecordingIndicator() {
        return "showRecordingIndicator".equals(key());
    }

    public boolean isShowConferenceToast() {
        return "showConferenceToast".equals(key());
    }

    public boolean isShowCallRecovery() {
        return "showCallRecovery".equals(key());
    }

    public boolean isEnableCallRecovery() {
        return "enableCallRecovery".equals(key());
    }

    public boolean isAllowNemoNumberCall() {
        return "allowNemoNumberCall".equals(key());
    }

    /**
     * The value as text; getValue is the name the callers use for value().
     */
    public String getValue() {
        return value();
    }

    /**
     * Whether the feature is switched on, that is whether the value is "true". enabled() is the
     * reboot flag, not this.
     */
    public boolean isEnabled() {
        // Looks only at the value, not at the key or at the abstract enabled(); an entry whose
        // value is "TRUE" counts as enabled here whatever enabled() returns.
        return isTrueValue();
    }

    // Keys that already have a check above under another name.

    public boolean isWhiteboard() {
        // Each alias calls its original check, so changing a key string in the original also
        // changes what its alias matches.
        return isEnableWhiteboard();
    }

    public boolean isContent() {
        return isEnableContentSharing();
    }

    public boolean isAllowNumberCall() {
        return isAllowNemoNumberCall();
    }

    /**
     * The auto-answer type, 0 to 2, that the call settings page uploads as "autoAnswer".
     */
    public boolean isNewAutoAnswer() {
        // Matches the same "autoAnswer" key as isAutoAnswer and only says whether this entry has
        // that key; the auto-answer setting itself has to be read through getValue.
        return isAutoAnswer();
    }

    public boolean isFarEndControl() {
        return isEnableFecc();
    }

    public boolean isRecording() {
        // From here on each check has a key of its own that no check above shares.
        return "recording".equals(key());
    }

    public boolean isLiveStreaming() {
        return "liveStreaming".equals(key());
    }

    public boolean isAnnotation() {
        return "annotation".equals(key());
    }

    public boolean isSubtitle() {
        return "subtitle".equals(key());
    }

    public boolean isCloudMeetingRoom() {
        return "cloudMeetingRoom".equals(key());
    }

    public boolean isCallForward() {
        return "callForward".equals(key());
    }

    public boolean isLegacyOption() {
        return "legacyOption".equals(key());
    }

    public boolean isShowNetworkInfo() {
        return "showNetworkInfo".equals(key());
    }

    public boolean isShowCallHistory() {
        return "showCallHistory".equals(key());
    }

    public boolean isCameraControl() {
        return "cameraControl".equals(key());
    }

    public boolean isNoiseSuppression() {
        return "noiseSuppression".equals(key());
    }

    public boolean isWallpaper() {
        return "wallpaper".equals(key());
    }

    public boolean isScreenSaver() {
        return "screenSaver".equals(key());
    }

    public boolean isMediaProfile() {
        return "mediaProfile".equals(key());
    }

    public boolean isPstnCall() {
        return "pstnCall".equals(key());
    }

    public boolean isSipCall() {
        return "sipCall".equals(key());
    }

    public boolean isRemoteDesktop() {
        return "remoteDesktop".equals(key());
    }

    public boolean isAutoUpgrade() {
        return "autoUpgrade".equals(key());
    }

    public boolean isVoiceWakeup() {
        return "voiceWakeup".equals(key());
    }

    public boolean isSpeechRecognition() {
        return "speechRecognition".equals(key());
    }

    public boolean isAutoFraming() {
        return "autoFraming".equals(key());
    }

    public boolean isDanmaku() {
        return "danmaku".equals(key());
    }

    public boolean isScreenShare() {
        return "screenShare".equals(key());
    }

    public boolean isWirelessProjection() {
        return "wirelessProjection".equals(key());
    }

    public static TypeAdapter<FeatureFlags> typeAdapter(Gson gson) {
        // Entries are converted to and from JSON by ConfigItem.ConfigItemAdapter, built from the
        // Gson passed in.
        return new ConfigItem.ConfigItemAdapter(gson);
    }
}
