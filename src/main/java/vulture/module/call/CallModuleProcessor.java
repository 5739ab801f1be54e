/*
 * Routes call control between a native call engine wrapper (`sdk`), an `EventBus` of numbered
 * messages, and the audio, camera, whiteboard, content-stream, roster and external device
 * controllers. It keeps a map of `CallInfo2` sessions keyed by call index. Engine callbacks such
 * as `onCallStateUpdated`, `onRecordingState`, `onLayoutChanged` and `onConferenceManagement`
 * update those sessions and post results back on the bus, many of them as sticky messages. Bus
 * commands subscribed in the constructor come in as message ids and are turned into engine calls.
 * A session must exist before `startCall` or `startGroupCall`, because `setSessionUri` throws
 * without one, so `generateCallIndex` or `createCall` comes first. Methods guarded by
 * `checkHandlerThread` must run on the process handler thread.
 */
package vulture.module.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.MuteController;
import com.valvirex.module.call.board.BoardManager;
import com.valvirex.module.call.camera.CameraControl;
import com.valvirex.module.call.camera.OmapCameraHolder;
import com.valvirex.module.call.toggle.CallManager;
import com.valvirex.module.call.exstream.ExStreamManager;
import com.valvirex.module.call.control.CallDelegate;
import com.valvirex.module.call.control.CallSession;
import com.valvirex.module.call.control.PairingManager;
import com.valvirex.module.call.control.SurveillanceManager;
import com.valvirex.module.call.data.AiCaptionInfo;
import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.data.BoardState;
import com.valvirex.module.call.data.BoardStateChanged;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallInfo2;
import com.valvirex.module.call.data.ConferenceManagement;
import com.valvirex.module.call.data.CustomLayout;
import com.valvirex.module.call.data.DualStreamState;
import com.valvirex.module.call.data.ExStreamState;
import com.valvirex.module.call.data.ExStreamVideoInfo;
import com.valvirex.module.call.data.InspectionInfo;
import com.valvirex.module.call.data.IntPair;
import com.valvirex.module.call.data.LayoutItem;
import com.valvirex.module.call.data.MemberInfo;
import com.valvirex.module.call.data.CallState;
import com.valvirex.module.call.data.NetworkIndicatorLevel;
import com.valvirex.module.call.data.Provision;
import com.valvirex.module.call.data.RecordSpaceInfo;
import com.valvirex.module.call.data.RecordState;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.Reso;
import com.valvirex.module.call.data.RosterInfo;
import com.valvirex.module.call.data.RosterList;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.data.SdkCdrEvent;
import com.valvirex.module.call.data.SdkExStreamSessions;
import com.valvirex.module.call.data.SdkRecordingState;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.data.SurveillanceStatusList;
import com.valvirex.module.call.data.UILayoutResource;
import com.valvirex.module.call.data.ViewLayout;
import com.valvirex.module.call.layout.LayoutSource;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutData;
import com.jalrovik.dm.internal.data.MasterStartupParam;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.dm.internal.impl.DeviceManager;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;
import com.jalrovik.util.SystemProps;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.check.CollectionUtils;

import rx.Observable;
import rx.Subscription;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import vulture.module.audio.AudioCalcResult;
import vulture.module.audio.AudioModule;
import vulture.module.call.sdk.CallSdk;
import vulture.module.call.sdk.LayoutSubscriber;
import vulture.module.call.sdk.StatisticsInfo;
import vulture.module.call.surfacetexture.SurfaceTextureManager;

/**
 * Holds no lock; the session map and cached layout, network and remote-URI fields are shared
 * between bus handlers, engine callbacks and public calls, some of which run on the io scheduler.
 */
public class CallModuleProcessor {

    private static final Logger2 log = LoggerManager.getLogger("CallModuleProcessor");

    /**
     * Engine wrapper that every call, layout, recording and configuration request finally goes
     * through.
     */
    protected final CallSdk sdk;
    /**
     * May be null, in which case `checkHandlerThread` performs no check.
     */
    private final HandlerChecker handlerChecker;

    private final AudioModule audioController;
    protected CallDelegate layoutController;
    private final CallManager callConfig;
    private final CameraControl mediaController;
    private final BoardManager whiteboard;
    private final ExStreamManager exStreamController;
    private final EventBus commandBus;

    /**
     * Sessions keyed by call index; entries are added by `generateCallIndex`, `createCall` and
     * `replaceCall` and removed by `removeSession`, and the size reaching 1 or 0 triggers the
     * first-session and last-session side effects.
     */
    private final SparseArray<CallInfo2> sessions = new SparseArray<>();

    /**
     * When false, `applyNetworkConfig` sends the empty network state whatever `networkConfig`
     * holds.
     */
    private boolean useCustomAddress;

    /**
     * Wires every collaborator and subscribes to the bus before returning, so commands that arrive
     * right after construction already reach their handlers; none of the subscriptions are kept
     * for later unsubscription.
     */
    public CallModuleProcessor(Context context, EventBus commandBus, HandlerChecker handlerChecker,
                               CallManager callConfig,
                               CallDelegate layoutController,
                               CallSession session,
                               CallSdk sdk, Set<CameraInfo> cameraSet) {
        this.context = context;
        this.commandBus = commandBus;
        this.handlerChecker = handlerChecker;
        this.sdk = sdk;

        // The audio module, camera controller and whiteboard are taken from the call session
        // rather than built here, so they are shared with whoever else holds that session.
        audioController = session.getAudioModule();

        this.callConfig = callConfig;
        mediaController = session.getLayoutController();

        this.layoutController = layoutController;

        whiteboard = session.getBoardSession();
        // The whiteboard subscribes at once, before any call exists, so board sharing state is
        // tracked from construction onwards.
        whiteboard.subscribe();
        muteController = new MuteController();
        muteController.init();

        //layout
        confState = session.getCallState();
        // Errors in the custom-layout stream are logged and replaced by an empty observable, which
        // ends that stream, so no later layouts reach `onCustomLayout` after one error.
        confState.getCustomLayouts()
                .onErrorResumeNext(CallModuleProcessor::onRosterError)
                .subscribe(this::onCustomLayout);
        confState.getLoopStates()
                .subscribe(this::onMediaParams);
        // The reset comes after both subscriptions are in place, so values it emits can already
        // reach `onCustomLayout` and `onMediaParams`.
        confState.reset();

        // The pairing manager's signal fires `onRosterEmpty`, which drops the connected call.
        rosterController = new PairingManager(this.callConfig, commandBus);
        rosterController.getPairingSignal().subscribe(event -> onRosterEmpty(event));

        // Every content-sharing state change goes to `onExStreamSharingChanged`, which starts or
        // stops the engine stream while in a call.
        exStreamController = new ExStreamManager();
        exStreamController.getStateObservable().subscribe(this::onExStreamSharingChanged);

        surveillance = new SurveillanceManager(commandBus);
        surveillance.startObserving();

        // Drives an external camera path; whenever `isEnabled()` is true, capture and preview go
        // through it instead of the camera controller.
        deviceManager = new DeviceManager(commandBus, cameraSet);

        // commands arriving on the bus, keyed by message id
        commandBus.observe(6008)
                .subscribe(msg -> onDeviceStateChanged(msg));
        commandBus.observe(3078)
                .subscribe(msg -> onVideoFlagChanged(msg));
        commandBus.observe(11011)
                .subscribe(msg -> onSdkIntCommand(msg));
        commandBus.observe(3091)
                .subscribe(msg -> onMuteChanged(msg));
        commandBus.observe(4120)
                .subscribe(msg -> onFeatureFlag(msg));
        commandBus.observe(4167)
                .subscribe(msg -> onSetVolume(msg));
        commandBus.observe(3086)
                .subscribe(msg -> onStartStats(msg));
        commandBus.observe(3087)
                .subscribe(msg -> onCancelTimer(msg));
        // The flag is converted to a `Boolean` first and then turned into the board-active state
        // of the layout source.
        commandBus.observe(3096)
                .map(msg -> parseBooleanArg(msg)).subscribe(this::applyAutoRecord);
        // Resolution changes are handled on the io scheduler, not on the posting thread.
        commandBus.observe(3100)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(msg -> onResolutionChanged(msg));
        // Whiteboard toggles run on the thread that posted them, since the immediate scheduler
        // does not switch threads.
        commandBus.observe(5004)
                .observeOn(rx.schedulers.Schedulers.immediate())
                .subscribe(msg -> onToggleWhiteboard(msg));
        // DTMF requests run on the io scheduler and read the cached layout list from there.
        commandBus.observe(3109)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(msg -> onDtmfRequest(msg));
        commandBus.observe(9107)
                .subscribe(msg -> setRemoteUri(msg));
        commandBus.observe(5002)
                .subscribe(msg -> onStopRecording(msg));
        commandBus.observe(5005)
                .subscribe(msg -> onStartMedia(msg));
        commandBus.observe(3044)
                .subscribe(msg -> onCallCreated(msg));
        commandBus.observe(3116)
                .subscribe(msg -> onReportStats(msg));

        // Remembers which remote URIs are subscribed, so `onCustomLayout` can hand the new set to
        // the engine through `sdk::subscribeUris`.
        layoutSubscriber = new LayoutSubscriber();

        // Only a change of the face-detect preference leads to an engine update; other keys are
        // ignored in `onPreferenceChanged`.
        this.callConfig.registerOnChangeListener(this::onPreferenceChanged);

        commandBus.observe(3120)
                .subscribe(msg -> handleEnableRecord(msg));
        // The message object is cast to `RequestStream` before it is handled; an object of another
        // type fails the cast.
        commandBus.observe(6006)
                .map(msg -> getRequestStream(msg))
                .subscribe(stream -> handleStreamRequest(stream));
    }

    private DeviceManager deviceManager;
    private PairingManager rosterController;
    private final SurveillanceManager surveillance;
    private Context context;
    private final MuteController muteController;

    private LayoutSource confState;
    /**
     * Last layout list from `onLayoutChanged`; null until the first call, and read by `sendDtmf`
     * for the first remote id and by the next `onLayoutChanged` to detect a change out of
     * observing mode.
     */
    private ArrayList<SDKLayoutInfo> layoutInfos = null;
    /**
     * Subscription of the periodic statistics timer; kept so `startStatsTimer` can cancel an
     * earlier timer before starting a new one.
     */
    private Subscription statsTimer;
    /**
     * Set from bus message 9107; `formatRemoteUri` sends it to the engine, and
     * `handleIncomingCallCheck` compares it with the caller's URI to decide whether a call is a
     * pairing call.
     */
    private String remoteUri;
    /**
     * Network state last set by `setNetworkState`, or rebuilt by `setNetworkAddress` around a
     * custom address; it only reaches the engine while `useCustomAddress` is true.
     */
    private NetworkState networkConfig;
    private LayoutSubscriber layoutSubscriber;

    /**
     * Resends only the three face-detect fields from `getFaceParams`, not the full startup
     * configuration.
     */
    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("enableFaceDetect".equals(key)) {
            sdk.updateConfig(getFaceParams());
        }
    }

    private void handleEnableRecord(Message2 msg) {
        // The message object must be a `Boolean`; unboxing it into `boolean` fails on null.
        boolean enable = (boolean) msg.getObj();
        setVideoSending(enable);
    }

    private static RequestStream getRequestStream(Message2 msg) {
        return (RequestStream) msg.getObj();
    }

    private void handleStreamRequest(RequestStream requestStream) {
        // Clearing tells the engine to drop its stream request and stops the external device's
        // local preview with an empty resolution.
        if (RequestStream.REQUEST_CLEAR == requestStream) {
            sdk.requestStream(RequestStream.REQUEST_CLEAR);
            deviceManager.sendPreviewAction("LocalPreviewAction_Stop", "");
        } else if (RequestStream.REQUEST_180P == requestStream
                || RequestStream.REQUEST_360P == requestStream
                || RequestStream.REQUEST_720P == requestStream
                || RequestStream.REQUEST_1080P == requestStream) {
            sdk.requestStream(requestStream);
            deviceManager.sendPreviewAction("LocalPreviewAction_Start", requestStream.resolutionIndex);
        }
    }

    private void onDeviceStateChanged(Message2 msg) {
        // `arg1` carries the enable flag and the object the camera whose state changed.
        boolean enabled = BooleanConverter.toBoolean(msg.getArg1());
        CameraInfo cameraInfo = (CameraInfo) msg.getObj();
        deviceManager.updateCamera(enabled, cameraInfo);
        // The audio mute state follows the camera only when the camera reports having audio, so a
        // video-only device leaves the microphone mute as it was.
        if (cameraInfo.hasAudio()) {
            audioController.setMute(cameraInfo.isAudioMuted());
        }
    }

    private void onVideoFlagChanged(Message2 msg) {
        setSdkFlag(BooleanConverter.toBoolean(msg.getArg1()));
    }

    private void onSdkIntCommand(Message2 msg) {
        sdk.setMediaOption(msg.getArg1());
    }

    private void onMuteChanged(Message2 msg) {
        setMuted(BooleanConverter.toBoolean(msg.getArg1()));
    }

    private void onFeatureFlag(Message2 msg) {
        setFeatureFlag(BooleanConverter.toBoolean(msg.getArg1()), msg.getArg2());
    }

    private void onSetVolume(Message2 msg) {
        setSpeakerVolume(msg.getArg1());
    }

    private void onStartStats(Message2 msg) {
        startStatsTimer();
    }

    private void onCancelTimer(Message2 msg) {
        cancelTimer();
    }

    private static Boolean parseBooleanArg(Message2 msg) {
        return BooleanConverter.toBoolean(msg.getArg1());
    }

    private void applyAutoRecord(Boolean enabled) {
        // The board-active flag lives in the layout source, and the refresh makes the engine take
        // it up.
        confState.setBoardActive(enabled.booleanValue());
        refreshSdkState();
    }

    private void onResolutionChanged(Message2 msg) {
        // 1080p support is set only when HD resolution is enabled in the configuration and the
        // message carries exactly "1920_1080"; any other string, or null, turns it off.
        OmapCameraHolder.getInstance().setSupport1080p(callConfig.isHdResolutionEnabled()
                && TextUtils.equals((String) msg.getObj(), "1920_1080"));
        OmapCameraHolder.getInstance().setCaptureOption(callConfig.getCaptureOption());
        // Reloading runs after both camera settings are stored, so the controller reads the new
        // values.
        layoutController.reloadCaptureSettings();
    }

    private void onToggleWhiteboard(Message2 msg) {
        log.debug("CallModuleProcessor: TOGGLE_WHITE_BOARD: " + Thread.currentThread().getName());
        int callIndex = msg.getArg1();
        // Starts the board only when it has no resolution yet and no start is pending; any other
        // case counts as a stop, which also clears the pending flag. For example, a second toggle
        // before the board reports a resolution sees `isRequested()` true and stops it.
        if (whiteboard.getResolution() == null && !whiteboard.isRequested()) {
            whiteboard.setRequested(true);
            sdk.startWhiteboard(callIndex);
        } else {
            whiteboard.setRequested(false);
            sdk.stopWhiteboard(callIndex);
        }
    }

    private void onDtmfRequest(Message2 msg) {
        sendDtmf((String) msg.getObj());
    }

    private void setRemoteUri(Message2 msg) {
        remoteUri = (String) msg.getObj();
    }

    private void onStopRecording(Message2 msg) {
        // The layout source switches its own mode; no engine call is made here.
        confState.switchMode();
    }

    private void onStartMedia(Message2 msg) {
        sdk.resetContent();
    }

    private void onCallCreated(Message2 msg) {
        // `arg1` is the call index, the object the parameter key and `arg2` its int value.
        setSessionParam(msg.getArg1(), (String) msg.getObj(), msg.getArg2());
    }

    private void onReportStats(Message2 msg) {
        reportStats();
    }

    /**
     * Returning an empty observable keeps the error from reaching the subscriber, which has no
     * error handler.
     */
    private static Observable<CustomLayout> onRosterError(Throwable e) {
        log.debug("CallModuleProcessor: on roster exception", e);
        return Observable.empty();
    }

    /**
     * Tones go to the remote id of the first cached layout entry. For example, with no connected
     * call the index is -1 and the tone is only logged; the same happens with a connected call
     * when the layout list is empty or its first entry has no remote id.
     */
    private void sendDtmf(String tone) {
        boolean noLayout = CollectionUtils.isEmpty(layoutInfos);
        String remoteId = null;
        if (!noLayout) {
            SDKLayoutInfo info = layoutInfos.get(0);
            if (info != null && !TextUtils.isEmpty(info.remoteID)) {
                remoteId = info.remoteID;
            } else {
                log.warn("info or remote id is null");
            }
        } else {
            log.warn("layout info is empty");
        }
        int callIndex = getConnectedCallIndex();
        // Index 0 is rejected as well as -1, since the check is for a positive index.
        if (callIndex > 0 && !TextUtils.isEmpty(remoteId)) {
            sdk.sendDtmf(callIndex, remoteId, tone);
        } else {
            log.warn(String.format("sendDtmf: faild index=%d, uri=%s", callIndex, remoteId));
        }
    }

    /**
     * Mirrors `startCameraPreview`: the external device gets stop actions; otherwise the camera
     * controller stops and message 6002 is posted.
     */
    private void stopCapture() {
        if (deviceManager.isEnabled()) {
            deviceManager.sendCameraAction("CameraAction_Stop");
            deviceManager.sendPreviewAction("LocalPreviewAction_Stop", "");
        } else {
            mediaController.stopCapture();
            commandBus.post(Message2.obtain(6002));
        }
    }

    /**
     * Returns "" when no remote URI is set, and otherwise replaces each "@" with "-"; for example
     * "user@host" becomes "user-host".
     */
    private String formatRemoteUri() {
        if (TextUtils.isEmpty(remoteUri)) {
            return "";
        }
        return remoteUri.replace("@", "-");
    }

    /**
     * Posts 3112 only when `isEnabled()` differs between the two states, carrying the new value as
     * 0 or 1, so repeated updates with the same result post nothing.
     */
    private void checkRecordStateChange(RecordState prev, RecordState current) {
        log.info("adjustEnableRecord() called with: previous = [" + prev + "], state = [" + current + "]");
        boolean canSend = current.isEnabled();
        if (prev.isEnabled() != canSend) {
            commandBus.post(Message2.obtain(3112, BooleanConverter.toInt(canSend)));
        }
    }

    /**
     * Builds the JSON startup configuration for `sdk.init`, creating the public ".appdata" folder
     * and its "log" and "recording" subfolders first so the paths handed to the engine already
     * exist.
     */
    private String buildSdkConfig() {
        File sdCard = Environment.getExternalStoragePublicDirectory(".appdata");
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }
        String logDir = sdCard.getPath() + File.separator + "log";
        File vulture = new File(logDir);
        if (!vulture.exists()) {
            vulture.mkdirs();
        }
        String logPath = new File(logDir, "logcat_full.log").getAbsolutePath();
        String recordingDir = sdCard.getPath() + "/recording/";
        File recordingPathFile = new File(recordingDir);
        if (!recordingPathFile.exists()) {
            recordingPathFile.mkdirs();
        }
        // The device model comes from the "ro.product.model" system property and is passed as
        // "nemoMachineType".
        String machineType = SystemProps.getProperty("ro.product.model");

        Map<String, Object> params = new HashMap<>();
        params.put("logPath", logPath);
        params.put("mpDebugMask", 0);
        params.put("logLevel", "LogLevel_Debug");
        params.put("recordingStorageFolder", recordingDir);
        params.put("sysType", "SYS_TYPE_TV_BOX");
        params.put("deviceModel", "tvbox");
        params.put("osVersion", android.os.Build.VERSION.RELEASE);
        params.put("swVersion", "Dummy");
        params.put("nemoMachineType", machineType);
        params.put("hwVersion", "Dummy");

        // The face-detect, security-key and server fields match `getFaceParams`, so the preference
        // updates later resend the same keys with new values.
        params.put("enableFaceDetect", callConfig.getEnableFaceDetect());
        params.put("securityKey", callConfig.getSecurityKey());
        params.put("matrixApplicationServer", callConfig.getMatrixApplicationServer());
        params.put("mpDebugFolder", sdCard.getAbsolutePath());
        params.put("stunServer", callConfig.getStunServer());
        params.put("sdkFolder", sdCard.getAbsolutePath());
        // Multi-resolution capture in the configuration selects the multi-resolution engine mode;
        // otherwise one dynamically changing resolution is used.
        params.put("videoCaptureMode", callConfig.isMultiResolutionCapture() ? "VideoCaptureMulitResolution" : "VideoCaptureOneResolutionDynamic");
        params.put("enableUserLog", callConfig.isUserLogEnabled());

        return JsonUtils.toJson(params);
    }

    /**
     * Holds only the face-detect related keys, so `onPreferenceChanged` can update them without
     * resending the whole startup configuration.
     */
    private String getFaceParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("enableFaceDetect", callConfig.getEnableFaceDetect());
        params.put("securityKey", callConfig.getSecurityKey());
        params.put("matrixApplicationServer", callConfig.getMatrixApplicationServer());
        // The security key is replaced by "***" in the log.
        log.debug("getFaceParams " + " face:" + callConfig.getEnableFaceDetect() + " sk:***" + " matrix:" + callConfig.getMatrixApplicationServer());
        return JsonUtils.toJson(params);
    }

    /**
     * Used by `generateCallIndex` for outgoing calls; the session is built with mode only, and
     * `startCall` or `startGroupCall` later sets its local id.
     */
    private void createSessionWithMode(int callIndex, String callMode) {
        sessions.put(callIndex, CallInfo2.createAudioVideo(callIndex, callMode));
        log.debug("onSessionCreated: session size " + sessions.size());
        onFirstSessionCreated();
    }

    /**
     * Used by `createCall` for incoming calls; unlike `createSessionWithMode`, the remote URI is
     * stored in the session.
     */
    private void createSession(int callIndex, String callMode, String remoteUri) {
        sessions.put(callIndex, CallInfo2.createWithMode(callIndex, remoteUri, callMode));
        log.debug("onSessionCreated: session size " + sessions.size());
        onFirstSessionCreated();
    }

    /**
     * Posts sticky 3030 and 3130 only when the map has just gone from empty to one session, so a
     * second concurrent session does not repeat them.
     */
    private void onFirstSessionCreated() {
        if (sessions.size() == 1) {
            commandBus.postSticky(Message2.obtain(3030));
            commandBus.postSticky(Message2.obtain(3130));
            log.debug("onSessionCreated CA_IN_CALL: ");
        }
    }

    private void notifySessions() {
        // Posts a shallow copy of the map: later adds and removes do not show up in the posted
        // copy, but the session objects in it are the same ones this class keeps changing.
        commandBus.postSticky(Message2.obtain(3080, sessions.clone()));
    }

    /**
     * Removes the session and republishes the map first, so `hasDialingCall` and `isInCall` below
     * judge the sessions that remain.
     */
    private void onCallDisconnected(int sessionID, String reason, CallInfo2 sessionInfo) {
        log.debug("onCallDisconnect CA_OUT_CALL: ");
        removeSession(sessionID);
        notifySessions();
        // Teardown runs only when no other session is dialing or active; a second ongoing call
        // keeps capture running and the conference state intact.
        if (!hasDialingCall() && !isInCall()) {
            int sessionCallIndex = sessionInfo.getCallIndex();
            // The out-of-call messages and capture stop are skipped only when the session reports
            // index -1 while other sessions remain.
            if (sessionCallIndex != -1 || sessions.size() == 0) {
                commandBus.post(Message2.obtain(3031, sessionCallIndex, reason));
                commandBus.post(Message2.obtain(3131, sessionCallIndex, reason));
                stopCapture();
            }
            // Video that this session had muted is unmuted, and so is the microphone if the
            // session was muted through conference management, so the next call does not start
            // muted.
            if (sessionInfo.isToggled()) {
                mediaController.unmuteVideo();
            }
            if (sessionInfo.isInviting()) {
                audioController.setMute(false);
            }
            // Removes the sticky conference-management mute state and resets the layout source for
            // the next call.
            commandBus.removeSticky(Integer.valueOf(3075));
            confState.reset();
        }
    }

    /**
     * When the last session goes, the sticky 3103 state is removed and capture stops; callers such
     * as `onCallDisconnected` may stop capture again afterwards.
     */
    private void removeSession(int sessionID) {
        sessions.remove(sessionID);
        if (sessions.size() == 0) {
            commandBus.removeSticky(Integer.valueOf(3103));
            stopCapture();
        }
    }

    /**
     * Returns -1 and creates no session when any session is active, dialing or incoming ringing;
     * otherwise the engine picks the index, a session is stored under it and the map is
     * republished.
     */
    public int generateCallIndex(String callMode) {
        checkHandlerThread();
        boolean hasOutCall = isInCall();
        boolean hasDialingCall = hasDialingCall();
        boolean hasIncomingCall = hasIncomingCall();
        boolean busy = hasOutCall || hasDialingCall || hasIncomingCall;
        if (busy) {
            log.warn("generateCallIndex: failed since it's busy");
            return -1;
        }

        int callIndex = sdk.generateCallIndex();
        createSessionWithMode(callIndex, callMode);
        notifySessions();
        return callIndex;
    }

    /**
     * Initialises the engine with the full configuration, then sends the face-detect fields again,
     * then starts the external device manager with a default startup parameter.
     */
    public void initSdk() {
        checkHandlerThread();
        sdk.init(buildSdkConfig());
        sdk.updateConfig(getFaceParams());
        deviceManager.start(JsonUtils.toJson(new MasterStartupParam()));
    }

    public void setNewFcEnabled(int enabled) {
        sdk.setIntParam("enableNewFc", enabled);
    }

    /**
     * Moves the session to its new key and updates its index so map key and session agree; a
     * missing old index only logs a warning and posts nothing.
     */
    public void replaceCall(int oldCallIndex, int newCallIndex) {
        CallInfo2 session = sessions.get(oldCallIndex);
        if (session != null) {
            log.debug("replace call old " + oldCallIndex + " new " + newCallIndex);
            session.setCallIndex(newCallIndex);
            sessions.remove(oldCallIndex);
            sessions.put(newCallIndex, session);
            commandBus.post(Message2.obtain(3076, newCallIndex));
        } else {
            log.warn("replaceCall not session found with " + oldCallIndex);
        }
    }

    /**
     * Applies a mute locally, tells the engine, then posts 3084 with the resulting flag and media
     * type; an unknown session or media type returns before any engine call.
     */
    public void requestMediaMute(int callIndex, int action, String muteType) {
        CallInfo2 session = sessions.get(callIndex);
        if (session == null) {
            log.error("ignore requestMediaMute: session is null, callIndex: " + callIndex);
            return;
        }

        boolean enabled = false;
        switch (muteType) {
            case "MeidaType_PeopleVideo": {
                // For video the session's own toggle picks the new state and `action` is ignored;
                // for example, two requests in a row mute and then unmute.
                enabled = session.toggle();
                if (enabled) {
                    mediaController.muteVideo();
                } else {
                    mediaController.unmuteVideo();
                }
                break;
            }
            case "MeidaType_Audio": {
                // For audio the state comes from `action`, and the session records it so a later
                // disconnect can unmute the microphone.
                enabled = BooleanConverter.toBoolean(action);
                session.setInviting(enabled);
                audioController.setMute(enabled);
                String muteMessage2 = enabled ? "microphone mute" : "microphone unmute";
                sdk.reportEvent(muteMessage2);
                break;
            }
            default:
                log.error("requestMediaMute: unknown media type: " + muteType);
                return;
        }
        sdk.setMediaMute(callIndex, muteType, enabled);
        commandBus.post(Message2.obtain(3084,
                BooleanConverter.toInt(enabled), muteType));
    }

    /**
     * Starts the camera preview before creating the session, so capture is running while the
     * incoming call is shown; a second call with an existing index throws instead of overwriting
     * it.
     */
    public void createCall(int callIndex, CallInfo callInfo) {
        checkHandlerThread();
        CallInfo2 session = sessions.get(callIndex);
        if (session != null) {
            throw new IllegalStateException("call index is duplicated: " + callIndex);
        }
        String callMode = callInfo.getCallMode();
        String remoteURI = callInfo.getRemoteURI();
        startCameraPreview();
        createSession(callIndex, callMode, remoteURI);
        notifySessions();
    }

    /**
     * `createCall` runs first, so the incoming session already exists and counts in the `isInCall`
     * and `hasDialingCall` checks below. The branches are tried in order: busy, pairing URI,
     * conference invite while in a call, auto answer, observed call failing privacy, and otherwise
     * the call is shown through `updateLayout`.
     */
    public void handleIncomingCallCheck(int callId, CallInfo callInfo, boolean isConferenceInvite) {
        createCall(callId, callInfo);
        boolean checkPrivacy = layoutController.toCallDetail(callInfo).privacyChecked;
        String callMode = callInfo.getCallMode();
        // A call counts as a pairing call when its remote URI equals the one last set from bus
        // message 9107; both null also count as equal.
        boolean checkPairCall = TextUtils.equals(remoteUri, callInfo.getRemoteURI());
        boolean checkAutoAnswer = callInfo.isAutoAnswer();
        boolean isAlreadyIncall = isInCall();
        boolean onlySupportP2P = callConfig.isOnlySupportP2PCall();
        boolean isOutgoingMode = hasDialingCall();
        boolean noDisturbIncall = callConfig.isNoDisturbInCall();
        boolean isObserverCall = "CallMode_Observed".equals(callMode);
        log.debug("handleIncomingCallCheckResult status, callIndex:" + callId
                + ", isConferenceInvite:" + isConferenceInvite
                + ", checkPrivacy:" + checkPrivacy
                + ", isOutgoingMode:" + isOutgoingMode
                + ", isObserverCall:" + isObserverCall
                + ", isAlreadyIncall:" + isAlreadyIncall
                + ", CallMode:" + callMode
                + ", checkPairCall:" + checkPairCall
                + ",isAutoAnswer:" + checkAutoAnswer);
        log.debug("handleIncomingCallCheckResult onlySupportP2PCall=" + onlySupportP2P + " , noDisturbIncallType=" + noDisturbIncall);
        // hasDialingCall is true for any dialing session, including the incoming session just
        // created, if that session counts as dialing.
        if (isOutgoingMode || (onlySupportP2P && isAlreadyIncall) ||
                (noDisturbIncall && isAlreadyIncall)) {
            // Since the incoming session has no local id yet, `dropCall` removes it locally
            // without involving the engine.
            dropCall(callId, "BUSY");
            log.debug("handleIncomingCallCheckResult drop call because of isOutgoingMode.");
        } else if (checkPairCall) {
            // The session is applied to the layout controller only for a non-observed call while
            // no other call is active, so an existing call keeps its layout.
            if (!isObserverCall && !isAlreadyIncall) {
                CallInfo2 sessionInfo = getSession(callId);
                layoutController.applySession(sessionInfo);
            }
            startCallWithInfo(callId, false, callInfo);
        } else if (isConferenceInvite && isAlreadyIncall) {
            log.debug("conference invite call showIncomingCall");
            layoutController.updateLayout(callId, callInfo, isConferenceInvite);
        } else if (checkAutoAnswer) {
            if (!isObserverCall && !isAlreadyIncall) {
                CallInfo2 sessionInfo = getSession(callId);
                layoutController.applySession(sessionInfo);
            }
            // Auto answer posts 4169 with the call info before answering, so listeners hear of the
            // call before the engine connects it.
            commandBus.post(Message2.obtain(4169,
                    0, 0, callInfo));
            startCallWithInfo(callId, false, callInfo);
            log.debug("handleIncomingCallCheckResult auto answer.");
        } else if (!checkPrivacy && isObserverCall) {
            dropCall(callId, "AUTHENTICATION_ERROR");
            log.debug("handleIncomingCallCheckResult drop call because of Authentication Error."
                    + " check result:"
                    + ", CallMode:" + callMode);
        } else {
            layoutController.updateLayout(callId, callInfo, isConferenceInvite);
        }
    }

    /**
     * A session whose local id is still empty has not been handed to the engine, so it is dropped
     * locally and 3031 posted once no sessions remain. For example, a session from
     * `generateCallIndex` that never reached `startCall` is removed here. All other indexes,
     * including ones without a session, go to the engine.
     */
    public void dropCall(int callIndex, String reason) {
        CallInfo2 session = sessions.get(callIndex);
        boolean beforeConnect = session != null && TextUtils.isEmpty(session.getLocalId());

        if (beforeConnect) {
            removeSession(callIndex);
            if (sessions.size() == 0) {
                commandBus.post(Message2.obtain(3031));
            }
        } else {
            sdk.dropCall(callIndex, reason);
        }
    }

    /**
     * Stores the local id that `dropCall` later checks; throws `IllegalArgumentException` when no
     * session has this index, so the session must be created first.
     */
    private void setSessionUri(int callIndex, String impId) {
        CallInfo2 sessionInfo = sessions.get(callIndex);
        if (sessionInfo != null) {
            sessionInfo.setLocalId(impId);
        } else {
            throw new IllegalArgumentException("Invalid callIndex");
        }
    }

    public void setSessionParam(int callIndex, String key, int value) {
        sdk.setSessionParam(callIndex, key, value);
    }

    /**
     * Updates the session from the engine's state report and posts it as sticky 3004 before any
     * disconnect or connect handling. For example, CALL_STATE_DISCONNECTED removes the session in
     * `onCallDisconnected`, and CALL_STATE_CONNECTED starts record authorisation.
     */
    public void onCallStateUpdated(int callIndex, String state, String reason, String sessionKey,
                                   String remoteURI, String vcNumber) {
        checkHandlerThread();
        log.debug(String.format(Locale.US,
                "onCallStateUpdated: callIndex: %d, state: %s, reason: %s, meetingId: %s , remoteURI: %s, vcnumber: %s",
                callIndex, state, reason, sessionKey, remoteURI, vcNumber));

        // Content is reset on every connect, even when the index has no session.
        if ("CALL_STATE_CONNECTED".equals(state))
            sdk.resetContent();

        CallInfo2 sessionInfo = sessions.get(callIndex);
        if (sessionInfo != null) {
            sessionInfo.setSessionKey(sessionKey);
            sessionInfo.setCallState(state);
            sessionInfo.setExtraInfo(vcNumber);
            commandBus.postSticky(Message2.obtain(3004, callIndex, sessionInfo));
            if ("CALL_STATE_DISCONNECTED".equals(state)) {
                onCallDisconnected(callIndex, reason, sessionInfo);
                log.debug("onCallStateUpdated: session size " + sessions.size());
            } else if ("CALL_STATE_CONNECTED".equals(state)) {
                // The pairing manager gets the conference number whether or not it is empty.
                rosterController.setVcNumber(vcNumber);
                if (!TextUtils.isEmpty(vcNumber)) {
                    // With a conference number the roster is fetched asynchronously and its result
                    // goes to `onCallFlagsChanged`; fetch errors are only logged.
                    layoutController.fetchRoster(callIndex, vcNumber)
                            .subscribe(this::onCallFlagsChanged, CallModuleProcessor::logRecordAuthError);
                } else {
                    RecordState prevState = sessionInfo.getRecordState();
                    // Without a conference number recording is marked unauthorised with an empty
                    // control URI, and listeners hear about it at once.
                    RecordState current = prevState.toBuilder().authorized(false).controlUri("").build();
                    sessionInfo.setRecordState(current);
                    checkRecordStateChange(prevState, current);
                    sendSessionInfo(sessionInfo);
                }
            }

            // Republishes the map last, so the copy carries this update and, after a disconnect,
            // no longer holds the removed session.
            notifySessions();
        } else {
            log.error("onCallStateUpdated: ignore since session is null");
        }
    }

    private static void logRecordAuthError(Throwable e) {
        log.debug("fail to authorize record ", e);
    }

    /**
     * Drops the connected call when the pairing manager signals; with no connected call, index -1
     * is passed on and, having no session, reaches the engine.
     */
    private void onRosterEmpty(Void result) {
        int connectedCallIndex = getConnectedCallIndex();
        dropCall(connectedCallIndex, "roster_empty");
    }

    private void sendSessionInfo(CallInfo2 sessionInfo) {
        commandBus.post(Message2.obtain(9003, sessionInfo));
    }

    /**
     * Answers through the engine with the caller's URI, peer type and mode, the local display
     * name, the formatted remote URI and the current camera id.
     */
    public void startCallWithInfo(int callIndex, boolean pairing, CallInfo callInfo) {
        final String cameraId = deviceManager.getCameraId();
        sdk.answerCall(callIndex, callInfo.getRemoteURI(), callInfo.getPeerType(),
                callInfo.getCallMode(), false, layoutController.getDisplayName(), formatRemoteUri(),
                pairing, layoutController.getExtendedInfo(), cameraId);
    }

    /**
     * Posts 3089 for every report, but changes the record state only for the connected call and
     * only when the recording flag actually flips. Starting makes recording true and allowed
     * false, stopping does the reverse, and the state is marked as not coming from the engine's
     * state callback.
     */
    public void onRecordStatus(int callIndex, boolean start, String recordInfo) {
        log.debug("onRecordStatusNotification " + callIndex + " isStart " + start + " url " + recordInfo);
        commandBus.post(Message2.obtain(3089, callIndex,
                BooleanConverter.toInt(start), recordInfo));

        int curCallIndex = getConnectedCallIndex();
        if (curCallIndex == callIndex) {
            CallInfo2 sessionInfo = sessions.get(callIndex);
            RecordState prevState = sessionInfo.getRecordState();
            boolean updated = prevState.recording != start;
            if (updated) {
                RecordState current = prevState.toBuilder()
                        .recording(start).allowed(!start).recordUrl(recordInfo).fromSdk(false).build();
                sessionInfo.setRecordState(current);
                commandBus.post(Message2.obtain(3005, current));
                checkRecordStateChange(prevState, current);
                sendSessionInfo(sessionInfo);
            }
        }
    }

    public void sendCallUris(int callIndex, String[] succUriList, String err) {
        sdk.sendCallUris(callIndex, succUriList, err);
    }

    public void onCaptionInfo(AiCaptionInfo info) {
        log.debug("onBroadcastRecv:" + info.toString());
        commandBus.post(Message2.obtain(3125, info));
    }

    public void onFacesInfo(AiFacesInfo facesInfo) {
        commandBus.post(Message2.obtain(3119, facesInfo));
    }

    /**
     * Boards with empty data are ignored; otherwise the JSON is parsed into a `BoardState` and
     * passed on with the call index.
     */
    public void onBoardStateChanged(BoardStateChanged info) {
        if (!TextUtils.isEmpty(info.whiteboardData)) {
            BoardState boardState = JsonUtils.fromJson(info.whiteboardData, BoardState.class);
            whiteboard.onSharingStateChanged(info.callIndex, boardState);
        }
    }

    /**
     * Applies conference management to the session: the mute operation, the chairman, and the
     * disabled flags, each stored negated. Only a change in the receive-audio flag is posted on
     * its own, as sticky 3103; everything ends with the session info being sent and the engine
     * refreshed.
     */
    public void onConferenceManagement(ConferenceManagement info) {
        log.debug("ConferenceManagement:" + info);
        CallInfo2 sessionInfo = sessions.get(info.callIndex);
        if (sessionInfo != null) {
            // An empty operation leaves the session's mute flag alone, but 3075 is still posted
            // with the current value.
            if (!TextUtils.isEmpty(info.operation)) {
                sessionInfo.setInviting(info.isMute());
            }
            commandBus.postSticky(Message2.obtain(3075,
                    BooleanConverter.toInt(sessionInfo.isInviting()),
                    BooleanConverter.toInt(info.muteIsDisabled), info.operation));
            confState.onConferenceManagement(info);

            if (!TextUtils.isEmpty(info.chairmanUri)) {
                commandBus.postSticky(Message2.obtain(3127, info.chairmanUri));
            }

            boolean sendVideo = !info.contentIsDisabled;
            if (sendVideo != sessionInfo.isSendVideo()) {
                sessionInfo.setSendVideo(sendVideo);
            }

            boolean recvAudio = !info.whiteboardIsDisabled;
            if (recvAudio != sessionInfo.isRecvAudio()) {
                sessionInfo.setRecvAudio(recvAudio);
                commandBus.postSticky(Message2.obtain(3103,
                        BooleanConverter.toInt(sessionInfo.isRecvAudio())));
            }

            boolean enableNotify = !info.muteIsDisabled;
            if (enableNotify != sessionInfo.isNotifyEnabled()) {
                sessionInfo.setNotifyEnabled(enableNotify);
            }

            // Meeting control is the negation of `recordIsDisabled`; only a real change rebuilds
            // the record state and may post 3112.
            boolean meetingControl = !info.recordIsDisabled;
            RecordState prevState = sessionInfo.getRecordState();
            if (prevState.meetingControl != meetingControl) {
                RecordState current = prevState.toBuilder().meetingControl(meetingControl).build();
                sessionInfo.setRecordState(current);
                checkRecordStateChange(prevState, current);
            }
            sendSessionInfo(sessionInfo);
            refreshSdkState();
        } else {
            log.warn("onConfMgmtStateChanged: cannot find call session: " + info.callIndex);
        }
    }

    /**
     * Applies the layout to the engine, updates the URI subscriptions, then picks a local preview
     * resolution from the layout's heights when the external device is in use; without it any
     * stream request is cleared.
     */
    public void onCustomLayout(CustomLayout data) {
        sdk.setCustomLayout(data);
        sdk.refresh();

        layoutSubscriber.update(data.subscribeUris, sdk::subscribeUris);

        if (deviceManager.isEnabled()) {
            // Heights are turned into resolution indexes, unknown heights dropped and the rest
            // counted per index. For example, heights 360, 360, 720 and 500 give counts {1: 2, 2:
            // 1}; the layout source then picks a stream from the counts, and preview starts only
            // for a non-null stream while a session exists.
            Observable.from(data.layoutInfos)
                    .map(CallModuleProcessor::getHeight)
                    .map(this::toResolutionIndex)
                    .filter(CallModuleProcessor::isValidIndex)
                    .reduce(new SparseIntArray(4), CallModuleProcessor::incrementCount)
                    .map(confState::resolveStream)
                    .filter(stream -> canRequestStream(stream))
                    .subscribe(requestStream -> startLocalPreview(requestStream));
        } else {
            sdk.requestStream(RequestStream.REQUEST_CLEAR);
        }
    }

    private static Integer getHeight(RosterInfo info) {
        return info.height;
    }

    /**
     * Returns false for a null stream or when no session exists, so a layout arriving between
     * calls starts no preview.
     */
    private Boolean canRequestStream(RequestStream stream) {
        return stream != null && sessions.size() > 0;
    }

    private void startLocalPreview(RequestStream requestStream) {
        sdk.requestStream(requestStream);
        deviceManager.sendPreviewAction("LocalPreviewAction_Start", requestStream.resolutionIndex);
    }

    /**
     * Adds one to the count for this index, starting from 0, and returns the same array so
     * `reduce` can carry it forward.
     */
    private static SparseIntArray incrementCount(SparseIntArray counts, Integer resIndex) {
        int count = counts.get(resIndex, 0);
        counts.put(resIndex, count + 1);
        return counts;
    }

    /**
     * Rejects only -1, the value `toResolutionIndex` returns for an unknown height.
     */
    private static Boolean isValidIndex(Integer idx) {
        return idx != -1;
    }

    /**
     * Ignored unless content sharing is active; then reason 11 posts 3101 and state 0 resets the
     * content.
     */
    public void onDualStreamState(DualStreamState state) {
        log.debug("onDualStreamStateChanged " + state.dualStreamState + " , active " + exStreamController.getState().active);
        if (exStreamController.getState().active) {
            if (state.dualStreamReason == 11) {
                commandBus.post(Message2.obtain(3101, true));
            }
            if (state.dualStreamState == 0) {
                sdk.resetContent();
            }
        }
    }

    /**
     * Incoming content is refused when the connected session does not send video or content
     * sharing is not allowed; refusal resets content and posts 3101 with false. With no connected
     * session the video is accepted.
     */
    public void onExStreamVideo(ExStreamVideoInfo state) {
        int connectedCallIndex = getConnectedCallIndex();
        CallInfo2 sessionInfo = sessions.get(connectedCallIndex);
        if (sessionInfo != null && (!sessionInfo.isSendVideo() || !callConfig.isContentSharingAllowed())) {
            sdk.resetContent();
            commandBus.post(Message2.obtain(3101, false));
        } else {
            exStreamController.onVideoAdded(state);
        }
    }

    public void onInspectionInfo(InspectionInfo info) {
        log.debug("onInspectionInfoChange:" + info.toString());
        commandBus.postSticky(Message2.obtain(3128, info));
    }

    public void onNetworkLevel(NetworkIndicatorLevel level) {
        commandBus.postSticky(Message2.obtain(3140, level));
    }

    public void sendProvision(Provision provisionInfo) {
        sdk.updateConfig(JsonUtils.toJson(provisionInfo));
    }

    /**
     * The equalizer curve goes to the engine as the configuration value "audioEqualizer"; an
     * empty string turns it off.
     */
    public void setAudioEqualizer(String equalizer) {
        Map<String, Object> params = new HashMap<>();
        params.put("audioEqualizer", equalizer);
        sdk.updateConfig(JsonUtils.toJson(params));
    }

    /**
     * Points the engine's log files at the given folder, with their size and count limits.
     */
    public void setLogDirectory(String logDir, int logFileSize, int logFileCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("logDir", logDir);
        params.put("logFileSize", logFileSize);
        params.put("logFileCount", logFileCount);
        sdk.updateConfig(JsonUtils.toJson(params));
    }

    /**
     * Video input detection, switched on while the Wi-Fi hotspot is up and off when it goes down.
     */
    public void startDetectVideo() {
        sdk.setVideoInputCheck(true);
    }

    public void stopDetectVideo() {
        sdk.setVideoInputCheck(false);
    }

    /**
     * The storage check made before recording goes through the record-space handling below.
     */
    public void startRecording(MemberInfo memberInfo) {
        onRecordSpace(new RecordSpaceInfo(memberInfo.callIndex, memberInfo.available));
    }

    public void onCdrEvent(SdkCdrEvent event) {
        commandBus.post(Message2.obtain(3008, event));
    }

    public void onExStreamSessions(SdkExStreamSessions sessions) {
        exStreamController.onSessionsChanged(sessions);
    }

    /**
     * With no connected call the index is -1, no session is found, and only the 3089 message is
     * posted.
     */
    public void onRecordingState(SdkRecordingState state) {
        int connectedCallIndex = getConnectedCallIndex();
        commandBus.post(Message2.obtain(3089,
                connectedCallIndex, BooleanConverter.toInt(false), state.reason));

        CallInfo2 sessionInfo = sessions.get(connectedCallIndex);
        if (sessionInfo == null) {
            return;
        }
        boolean recording = "RECORDING_STATE_ACTING".equals(state.state);
        boolean allowed = "RECORDING_STATE_IDLE".equals(state.state);

        RecordState prevState = sessionInfo.getRecordState();
        boolean same = prevState.recording == recording && prevState.allowed == allowed;
        if (!same) {
            RecordState current = prevState.toBuilder().recording(recording)
                    .allowed(allowed).controlUri(state.controlUri).fromSdk(true).build();
            sessionInfo.setRecordState(current);
            commandBus.post(Message2.obtain(3005, current));
            checkRecordStateChange(prevState, current);
            sendSessionInfo(sessionInfo);
        }
    }

    public void onRosterInfo(SdkRosterInfo rosterData) {
        confState.onRosterChanged(rosterData);
        rosterController.onRosterChanged(rosterData);
    }


    public void onSurveillanceStatus(SurveillanceStatusList data) {
        surveillance.updateStatus(data);
    }

    /**
     * Outside a call only the layout controller is told. In a call an active state starts the
     * engine stream unless the session may not send video, in which case 3101 is posted and the
     * active flag cleared; an inactive state stops the stream.
     */
    void onExStreamSharingChanged(ExStreamState state) {
        boolean inCall = isInCall();

        if (inCall) {
            int callIndex = getConnectedCallIndex();
            if (state.active) {
                CallInfo2 session = sessions.get(callIndex);
                // Reads as `session == null || (isSendVideo() && sharing allowed)`, so without a
                // session for the connected index sharing always starts.
                boolean shouldStartSharing = session == null || session.isSendVideo() && callConfig.isContentSharingAllowed();
                if (shouldStartSharing) {
                    sdk.startStream(callIndex, 2, 2);
                } else {
                    commandBus.post(Message2.obtain(3101, true));
                    exStreamController.clearActive();
                }
            } else {
                sdk.stopStream(callIndex, 2, 2);
            }
            // The layout source gets the requested active state, even when sharing was just
            // refused and cleared above.
            confState.setContentActive(state.active);
            refreshSdkState();
        }


        log.debug(String.format("onExStreamSharingStateChanged: inCall=%b, ExStreamState=%b", inCall, state.active));
        layoutController.setSurveillance(inCall, state);
    }

    /**
     * Result of the roster fetch started in `onCallStateUpdated`; the record state changes only
     * when the authorisation differs, but the session info is sent either way.
     */
    void onCallFlagsChanged(RosterList flags) {
        int callIndex = flags.callIndex;
        CallInfo2 session = sessions.get(callIndex);
        if (session != null) {
            RecordState prevState = session.getRecordState();
            boolean same = prevState.authorized == flags.authorized;
            if (!same) {
                RecordState current = prevState.toBuilder()
                        .authorized(flags.authorized)
                        .controlUri(flags.controlUri).build();
                session.setRecordState(current);
                checkRecordStateChange(prevState, current);
            }
            sendSessionInfo(session);
        }
    }

    /**
     * Forwards to `notifyRecordSpace` only for a known, active session that reports space; every
     * other case only logs a warning.
     */
    public void onRecordSpace(RecordSpaceInfo value) {
        int callIndex = value.callIndex;

        CallInfo2 session = sessions.get(callIndex);
        if (session != null &&
                session.isActiveCall() &&
                value.hasSpace) {
            notifyRecordSpace(callIndex, session.getRecordState().uri);
        } else {
            log.warn("handleRecordSpace: no enough space");
        }
    }

    public void onMediaParams(IntPair sizes) {
        sdk.setMediaParams(sizes.width, sizes.height);
    }

    /**
     * A custom address replaces only the address and keeps the network type and MAC of the state
     * set earlier, or of the empty state if none was.
     */
    public void setNetworkAddress(boolean useCustomAddress, InetAddress inetAddress) {
        checkHandlerThread();
        this.useCustomAddress = useCustomAddress;

        // A null address counts as "", and so does a missing earlier address, so the two can be
        // compared as strings.
        String hostAddress = (inetAddress == null) ? "" : inetAddress.getHostAddress();

        InetAddress install = (networkConfig == null) ? null : networkConfig.address;
        String installAddress = (install == null) ? "" : install.getHostAddress();

        // The state is rebuilt only when custom addresses are on, the new address is non-empty and
        // it differs, ignoring case, from the current one; the engine is updated in every case.
        boolean addressChanged = useCustomAddress && !TextUtils.isEmpty(hostAddress) && !hostAddress.equalsIgnoreCase(installAddress);
        if (addressChanged) {
            NetworkState current = (networkConfig == null) ? NetworkState.EMPTY : networkConfig;
            networkConfig = new NetworkState(current.type, inetAddress, current.mac);
        }
        applyNetworkConfig();
    }


    /**
     * Replaces the whole network state; it reaches the engine only if custom addresses are on,
     * otherwise the empty state is sent.
     */
    public void setNetworkState(NetworkState networkState) {
        checkHandlerThread();
        this.networkConfig = networkState;
        applyNetworkConfig();
    }

    public void setAudioProperty(String key, int value) {
        audioController.onAudioSourceRequested(key, value);
    }

    /**
     * Only type, width and height reach the camera controller; `fps` is not passed on.
     */
    public void setMediaParam(String type, int width, int height, float fps) {
        mediaController.requestVideo(type, width, height);
    }

    public void setStringFlag(String key, boolean value) {
        sdk.setBoolParam(key, value);
    }

    /**
     * Runs the engine's audio measurement, publishes the result as 3118, stores the speaker sample
     * rate in the configuration and then reapplies the output rate.
     */
    public void calcAudio(String mode, boolean vbcEnabled, boolean bMeasure) {
        AudioCalcResult result = sdk.calcAudio(mode, vbcEnabled, bMeasure);
        commandBus.post(Message2.obtain(3118, result));
        callConfig.setSpeakerSampleRate(result.getSpkSampleRate());

        applyAudioOutputRate();
    }

    /**
     * Resets the source type to 0 first, so only HDMI output with a positive, enabled HDMI rate
     * ends up with a rate; for example, a missing setting or any non-HDMI value leaves 0.
     */
    private void applyAudioOutputRate() {
        audioController.setSourceType(0);
        String pref = Settings.System.getString(context.getContentResolver(), "audiooutperferred");
        if (pref == null) {
            log.debug("Not set audio param:" + pref);
            return;
        } else if (pref.equalsIgnoreCase("hdmi")) {
            if (callConfig.isHdmiSampleRateEnabled() && callConfig.getHdmiSampleRate() > 0) {
                log.debug("audioDiagnoseProcess set speaker rate" + callConfig.getHdmiSampleRate());
                audioController.setSourceType(callConfig.getHdmiSampleRate());
            } else {
                log.debug("Not set audio param:" + callConfig.isHdmiSampleRateEnabled() + " rate" + callConfig.getHdmiSampleRate());
            }
        }
    }

    public void setSdkFlag(boolean value) {
        sdk.setFlag(value);
    }

    public void setFeatureFlag(boolean value, int flag) {
        sdk.setFeature(value, flag);
    }

    public void onNotifyStatus(boolean handled, String message) {
        // Handled statuses post level 4 and unhandled ones level 1 in message 2007.
        int level = handled ? 4 : 1;
        commandBus.post(Message2.obtain(2007,
                level, message));
    }

    public void onInspectionVideoInput(boolean frozen, boolean pureColor) {
        log.info("InspectionAction VideoInputCheck bFrozen = [" + frozen + "], bPureColor = [" + pureColor + "]");
        commandBus.post(Message2.obtain(3134,
                BooleanConverter.toInt(frozen),
                BooleanConverter.toInt(pureColor)));
    }

    /**
     * Before the cache is replaced, a change from all-observing to not-all-observing switches the
     * first connected observed session to audio-video and posts 3083 with its id. The new list is
     * then cached and the layout rebuilt.
     */
    public void onLayoutChanged(boolean group, boolean speech, boolean webStream, int layoutCount,
                                ArrayList<SDKLayoutInfo> updateInfos) {
        if (!CollectionUtils.isEmpty(updateInfos)) {

            boolean hasOldLayout = !CollectionUtils.isEmpty(layoutInfos);
            boolean isAllOldViewObserving = hasOldLayout && allLayoutsObserving(layoutInfos);
            boolean isAllCurrentViewObserving = allLayoutsObserving(updateInfos);
            if (isAllOldViewObserving && !isAllCurrentViewObserving) {
                // The loop stops after the first match, so at most one session is switched per
                // layout change.
                for (int i = 0; i < sessions.size(); i++) {
                    CallInfo2 sessionInfo = sessions.valueAt(i);
                    if ("CALL_STATE_CONNECTED".equals(sessionInfo.getCallState())
                            && "CallMode_Observed".equals(sessionInfo.getModeName())) {
                        sessionInfo.setModeName("CallMode_AudioVideo");
                        notifySessions();
                        commandBus.post(Message2.obtain(3083, sessionInfo.callId));
                        break;
                    }
                }
            }
        }
        layoutInfos = updateInfos;
        forceLayout(group, speech, webStream, layoutCount, updateInfos);
    }

    /**
     * Iterates over a copy of the list; an empty list returns true, which is why `onLayoutChanged`
     * requires a non-empty old list before trusting the result.
     */
    public static boolean allLayoutsObserving(ArrayList<SDKLayoutInfo> infos) {
        for (SDKLayoutInfo info : new ArrayList<>(infos)) {
            if (!"kLayoutStateObserving".equals(info.layoutVideoState)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fails when any session is active or incoming ringing, removing the session prepared for
     * `callId`; dialing sessions do not count here, unlike in `generateCallIndex`. On success the
     * dialed URI becomes the session's local id, so a later `dropCall` goes through the engine.
     */
    public boolean startCall(int callId, String uriDialed, String[] asrList, boolean isObserver,
                             String displayName, String meetingId) {
        checkHandlerThread();
        boolean hasOutCall = isInCall();
        boolean hasIncomingCall = hasIncomingCall();
        boolean busy = hasOutCall || hasIncomingCall;
        log.debug(String.format("startCall: mutual=%b, incoming=%b", hasOutCall, hasIncomingCall));
        if (busy) {
            log.warn("startCall: failed since it's busy");
            removeSession(callId);
            notifySessions();
            return false;
        }

        String cameraId = deviceManager.getCameraId();
        setSessionUri(callId, uriDialed);
        sdk.makeCall(callId, uriDialed, asrList, null,
                "PeerType_Peer", "CallMode_AudioVideo", meetingId, "app_contact",
                displayName, layoutController.getDisplayName(), formatRemoteUri(),
                isObserver, layoutController.getExtendedInfo(), cameraId);

        notifySessions();
        return true;
    }

    /**
     * Same busy rule and session handling as `startCall`, with the board id stored as the local id
     * and the call placed as a group call.
     */
    public boolean startGroupCall(int callId, String boardId, String[] asrUris, String[] uris,
                                  String config) {
        checkHandlerThread();
        boolean hasOutCall = isInCall();
        boolean hasIncomingCall = hasIncomingCall();
        boolean busy = hasOutCall || hasIncomingCall;
        log.debug(String.format("startGroupCall: mutual=%b, incoming=%b",
                hasOutCall, hasIncomingCall));
        if (busy) {
            log.warn("startGroupCall: failed since it's busy");
            removeSession(callId);
            notifySessions();
            return false;
        }

        String cameraId = deviceManager.getCameraId();

        setSessionUri(callId, boardId);
        sdk.startGroupCall(callId, boardId, asrUris, uris,
                "CallMode_AudioVideo", config, "app_contact", formatRemoteUri(), cameraId);
        notifySessions();
        return true;
    }

    public CallInfo2 getSession(int callIndex) {
        return sessions.get(callIndex);
    }

    public void resetSdk() {
        checkHandlerThread();
        sdk.reset(0);
    }

    /**
     * Posts 6000 only when the record-space check is enabled in the configuration; otherwise
     * nothing happens.
     */
    public void notifyRecordSpace(int callIndex, String uri) {
        if (callConfig.isRecordSpaceCheckEnabled()) {
            commandBus.post(Message2.obtain(6000, callIndex, uri));
        }
    }

    public void setSessionMode(int sessionId, String mode) {
        sdk.setSessionMode(sessionId, mode);
    }

    /**
     * Only dialing sessions are handled, and a NO_MEDIA_EXCEPTION is only logged. Any other reason
     * removes the session, posts it as disconnected and, when none remain, posts the out-of-call
     * messages, resets content and stops capture.
     */
    public void onCallException(int callID, String[] uriList, String errorReason) {
        checkHandlerThread();
        CallInfo2 tmpSession = sessions.get(callID);
        if (tmpSession == null) {
            log.debug("CMP, onCallException return with null session");
            return;
        }

        if (tmpSession.isDialing()) {
            if ("NO_MEDIA_EXCEPTION".equalsIgnoreCase(errorReason)) {
                log.debug("CMP, handleCallException, NO_MEDIA_EXCEPTION");
            } else {
                // The out-of-call message carries -1 rather than the failed index, with the error
                // reason as its object.
                int tmpCallID = -1;
                String state = errorReason;
                removeSession(callID);
                tmpSession.setCallState("CALL_STATE_DISCONNECTED");
                commandBus.postSticky(Message2.obtain(3004, tmpSession));
                notifySessions();

                if (sessions.size() == 0) {
                    commandBus.post(Message2.obtain(3031, tmpCallID, state));
                    commandBus.post(Message2.obtain(3131, errorReason));
                    log.debug("onCallException CA_OUT_CALL: ");
                    sdk.resetContent();
                    stopCapture();
                }
            }
        }
    }

    public void onFacesInfoBroadcast(AiFacesInfo facesInfo) {
        commandBus.post(Message2.obtain(3119, facesInfo));
    }

    public void updateExStreamVideo(ExStreamVideoInfo state) {
        exStreamController.onVideoRemoved(state);
    }

    /**
     * The map is walked from the end, so sessions that dropCall removes before connect do not
     * shift the keys still to be visited.
     */
    public void dropAllCalls(String reason) {
        int size = sessions.size();
        for (int i = size - 1; i >= 0; i--) {
            dropCall(sessions.keyAt(i), reason);
        }
    }

    public void setAudioInt(String key, int value) {
        audioController.onAudioSourceReleased(key, value);
    }

    public void setMuted(boolean muted) {
        sdk.setMuted(muted);
    }

    /**
     * Builds the `CallState` posted as sticky 3025 and picks the `LayoutData` for it. A manual
     * multi-view comes from the force-layout message when its `arg1` is 6, its view layout has no
     * data set and no web stream, content or whiteboard is active; otherwise the engine's layout
     * list is used.
     */
    public void forceLayout(boolean group, boolean speech, boolean webStream, int layoutCount,
                            ArrayList<SDKLayoutInfo> updateInfos) {
        int layoutInfoSize = updateInfos.size();
        Message2 forceLayoutMsg = confState.getForceLayout();
        log.debug("force layout" + forceLayoutMsg.getArg1());
        boolean contentActive = exStreamController.getState().active;
        Reso reso = whiteboard.getResolution();
        boolean whiteboardActive = reso != null;

        List<LayoutItem> list;
        LayoutData data;

        if (forceLayoutMsg.getArg1() == 6
                && !((ViewLayout) forceLayoutMsg.getObj()).isDataSet
                && !webStream
                && !contentActive
                && !whiteboardActive) {
            log.debug("multiView manual");
            List<ViewLayout.ViewCell> cells = ((ViewLayout) forceLayoutMsg.getObj()).viewList;
            int size = cells.size();
            list = new ArrayList<>(size);
            // Engine entries are indexed by remote id, so each manual cell finds its participant
            // in one lookup; duplicate ids keep the last entry.
            Map<String, SDKLayoutInfo> remotes = new HashMap<>(size);
            for (SDKLayoutInfo info : updateInfos) {
                remotes.put(info.remoteID, info);
            }
            String remoteID;
            ArrayList<CellData> dataList = new ArrayList<>();
            CellData preview = LayoutConstants.LOCAL_PREVIEW;
            String self = callConfig.getSelfId();
            for (ViewLayout.ViewCell cell : cells) {
                // The cell matching the local id only supplies the preview position and is left
                // out of the item and cell lists.
                if (TextUtils.equals(cell.viewItem.di, self)) {
                    preview = cell.cellData;
                    continue;
                }
                remoteID = cell.viewItem.di;
                // A cell with no id becomes a "kLayoutStateNotSet" placeholder, a cell whose id
                // the engine does not list becomes "kLayoutStateMiss" with its name
                // Base64-decoded, and a listed id takes the engine's data.
                if (TextUtils.isEmpty(remoteID)) {
                    LayoutItem itemData = new LayoutItem(0);
                    itemData.layoutVideoState = "kLayoutStateNotSet";
                    list.add(itemData);
                } else if (remotes.containsKey(remoteID)) {
                    SDKLayoutInfo info = remotes.get(remoteID);
                    int viewId = info.layoutUIResources.viewId;
                    LayoutItem itemData = new LayoutItem(viewId);
                    itemData.updateFrom(info);
                    itemData.avatar = layoutController.loadAvatar(itemData.remoteId);
                    list.add(itemData);
                } else {
                    LayoutItem itemData = new LayoutItem(0);
                    itemData.layoutVideoState = "kLayoutStateMiss";
                    itemData.participantId = cell.viewItem.pi();
                    itemData.remoteId = cell.viewItem.di;
                    itemData.remoteName = new String(Base64.decode(cell.viewItem.dn, Base64.DEFAULT));
                    itemData.avatar = layoutController.loadAvatar(itemData.remoteId);
                    list.add(itemData);
                }
                dataList.add(cell.cellData);
            }

            data = new LayoutData(preview, dataList.toArray(new CellData[0]));
        } else {
            list = new ArrayList<>(layoutInfoSize);
            for (int i = 0; i < layoutInfoSize; i++) {
                SDKLayoutInfo updateInfo = updateInfos.get(i);
                // Idle entries are left out of the items but still count in `viewCount` below.
                if (!"kLayoutStateIdle".equals(updateInfo.layoutVideoState)) {
                    LayoutItem layoutItem = new LayoutItem(updateInfo.layoutUIResources.viewId);
                    layoutItem.updateFrom(updateInfo);
                    layoutItem.avatar = layoutController.loadAvatar(layoutItem.remoteId);
                    list.add(layoutItem);
                } else {
                    log.warn(String.format("ignore %s state=%s",
                            updateInfo.dataSourceID, updateInfo.layoutVideoState));
                }
            }

            int viewCount = updateInfos.size();
            data = confState.getLayoutData(viewCount, webStream, contentActive, whiteboardActive);
            // While content is being sent and is active, an item for the content view is put first
            // in the list.
            if (layoutController.isContentSending() && contentActive) {
                ExStreamState state = exStreamController.getState();
                LayoutItem item = new LayoutItem(state.viewId);
                item.remoteName = state.displayName;
                list.add(0, item);
            }
        }

        // No items and a layout count of 0 switch to the local-only layout, replacing whichever
        // data was chosen above.
        boolean isLocalOnly = CollectionUtils.isEmpty(list) && layoutCount == 0;
        if (isLocalOnly) {
            data = confState.getLocalOnlyLayout();
        }
        commandBus.postSticky(Message2.obtain(3025,
                new CallState(group, speech, webStream, layoutCount, list, reso, data)));
        // Only a layout whose preview is the local-preview constant counts as enabled; a null
        // layout or any other preview counts as disabled.
        setContentEnabled(data != null && data.getPreview() == LayoutConstants.LOCAL_PREVIEW);
    }

    /**
     * Maps the four supported heights to indexes 0 to 3; for example, 720 gives 2 and 480 gives
     * -1.
     */
    public int toResolutionIndex(int height) {
        switch (height) {
            case 180:
                return 0;
            case 360:
                return 1;
            case 720:
                return 2;
            case 1080:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Gives the engine a fresh set of surface resources for the 1xN mode and for dynamic layouts,
     * then refreshes the external device.
     */
    public void refreshLayoutResources() {
        checkHandlerThread();
        SurfaceTextureManager manager = SurfaceTextureManager.create(10, 1, 1);

        final List<UILayoutResource> resourceCell1xN = manager.getLayout1xNResources();
        sdk.setLayoutResources("kLayoutMode1xN", resourceCell1xN);

        final List<UILayoutResource> resourceCellDynamic = manager.getDynamicResources();
        sdk.setDynamicLayoutResources(resourceCellDynamic);
        deviceManager.refresh();
    }

    public void setSessionOption(int sessionId, String key) {
        sdk.setSessionOption(sessionId, key);
    }

    public void setMediaSource(String type) {
        mediaController.setSource(type);
    }

    public void setAudioIntOption(String key, int value) {
        audioController.onAudioSinkRequested(key, value);
    }

    public void onVideoInputException(boolean exception) {
        log.info("InspectionAction onVideoInputException exception = [" + exception + "]");
        commandBus.post(Message2.obtain(3138,
                BooleanConverter.toInt(exception), 0));
    }

    /**
     * A non-default audio mode sends 1 with the configured value; the default mode sends 0 and 0.
     */
    public void configureAudioPaths() {
        sdk.setAudioMode(!callConfig.isDefaultAudioMode() ? 1 : 0,
                callConfig.isDefaultAudioMode() ? 0 : callConfig.getAudioModeValue(),
                0
        );
        // Data and dump files both go to "files/audio" under the app's files folder.
        String internalPath = new File(context.getFilesDir(), "files/audio").getAbsolutePath();
        sdk.setAudioDataPath(internalPath);
        sdk.setAudioDumpPath(internalPath);
        sdk.setMediaOption(0);
    }

    public void setVideoInputEnabled(int enable) {
        log.debug("InspectionAction VideoInputCheck enable:" + enable);
        // Only 0 and 1 are accepted; any other value changes nothing.
        if (enable == 0) {
            sdk.setVideoInputCheck(false);
        } else if (enable == 1) {
            sdk.setVideoInputCheck(true);
        }
    }

    /**
     * Returns quietly when no call is connected. Switching to device detection first stops the
     * content stream and resets content, then the engine changes mode; index 0 is only logged.
     */
    public void changeCallMode(String callMode) {
        checkHandlerThread();
        int callIndex = getConnectedCallIndex();
        log.debug("handleChangeCallMode callMode:" + callMode);
        if (callIndex == -1) {
            log.debug("handleChangeCallMode return with NO Active Call");
            return;
        }

        if (callIndex > 0) {
            if (callMode.equalsIgnoreCase("CallMode_DeviceDetection")) {
                log.debug("handleChangeCallMode: stop content NOT 9518");
                sdk.stopStream(callIndex, 2, 2);
                sdk.resetContent();
            }
            sdk.changeCallMode(callIndex, callMode);
        } else {
            log.debug(String.format("handleChangeCallMode: faild index=%d, callMode=%s", callIndex, callMode));
        }
    }

    public void setAudioFloat(String key, int value) {
        audioController.onAudioSinkReleased(key, value);
    }

    /**
     * Inverts the flag for camera command 304: enabled sends 0 and disabled sends 1.
     */
    void setContentEnabled(boolean enabled) {
        final int enableAsPrivacy = enabled ? 0 : 1;
        mediaController.sendCommand(304, enableAsPrivacy, -1);
    }

    /**
     * Removes the sticky session map and layout state, so later subscribers do not receive the
     * last call's values.
     */
    public void clearSessionState() {
        commandBus.removeSticky(Integer.valueOf(3080));
        commandBus.removeSticky(Integer.valueOf(3025));
    }

    public void setAecEnabled(int cmd) {
        log.debug("InspectionAction enableAEC Cmd:" + cmd);
        // Only 0 and 1 are accepted; other values leave the echo cancellation setting as it was.
        if (cmd == 0) {
            audioController.setAecEnabled(false);
        } else if (cmd == 1) {
            audioController.setAecEnabled(true);
        }
    }

    public void setAudioRoute(final String operation) {
        sdk.setAudioRoute(operation);
    }

    public void setVideoSending(boolean send) {
        sdk.setVideoSending(send);
    }

    /**
     * Sends `networkConfig` only while custom addresses are on; otherwise the empty state is sent,
     * whatever was stored.
     */
    public void applyNetworkConfig() {
        NetworkState config = NetworkState.EMPTY;
        if (useCustomAddress) {
            config = networkConfig;
        }
        sdk.setNetworkConfig(config);
    }

    /**
     * Only 0 and 1 are acted on: 0 resets the source type, 1 reapplies the output rate from
     * settings.
     */
    public void handleCalcCommand(int cmd) {
        log.debug("handleCalc Cmd:" + cmd);
        if (cmd == 0) {
            audioController.setSourceType(0);
        } else if (cmd == 1) {
            applyAudioOutputRate();
        }
    }

    public void setSpeakerVolume(int value) {
        audioController.setGain(value);
    }

    /**
     * True while any session is dialing.
     */
    public boolean hasDialingCall() {
        int size = sessions.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CallInfo2 session = sessions.valueAt(i);
                if (session != null && session.isDialing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a record error for the connected call into an idle recording state with a reason and
     * runs it through `onRecordingState`. Each of 639, 640 and 641 picks its own reason, and any
     * other code the server-space-full reason; since the state is idle, recording ends up allowed.
     */
    public void onRecordError(int reason) {
        int callIndex = getConnectedCallIndex();
        CallInfo2 session = sessions.get(callIndex);
        if (session == null) {
            return;
        }

        RecordState data = session.getRecordState();
        SdkRecordingState state;
        switch (reason) {
            case 639:
                state = new SdkRecordingState(data.uri, "RECORDING_STATE_IDLE", "USER_CONF_STORAGE_EXCEED", false);
                break;
            case 640:
                state = new SdkRecordingState(data.uri, "RECORDING_STATE_IDLE", "DEP_CONF_STORAGE_EXCEED", false);
                break;
            case 641:
                state = new SdkRecordingState(data.uri, "RECORDING_STATE_IDLE", "ENT_CONF_STORAGE_EXCEED", false);
                break;
            default:
                state = new SdkRecordingState(data.uri, "RECORDING_STATE_IDLE", "RECORD_REASON_SERVER_SPACE_FULL", false);
                break;
        }
        onRecordingState(state);
    }


    // ------------------------------------------------
    //      call related
    // ------------------------------------------------

    public boolean isInCall() {
        // True when any session reports an active call; the loop stops at the first one.
        boolean hasOutCall = false;
        int size = sessions.size();
        for (int i = 0; i < size; i++) {
            CallInfo2 session = sessions.valueAt(i);
            if (session.isActiveCall()) {
                hasOutCall = true;
                break;
            }
        }
        return hasOutCall;
    }

    /**
     * Returns the `callId` of the first connected session in ascending key order, or -1 when none
     * is connected; callers use -1 to detect that no call is connected.
     */
    public int getConnectedCallIndex() {
        int index = -1;
        int size = sessions.size();
        for (int i = 0; i < size; i++) {
            CallInfo2 session = sessions.valueAt(i);
            if ("CALL_STATE_CONNECTED".equals(session.getCallState())) {
                index = session.callId;
                break;
            }
        }
        return index;
    }

    /**
     * True when any session is ringing as incoming; both `generateCallIndex` and `startCall` treat
     * this as busy.
     */
    public boolean hasIncomingCall() {
        boolean hasIncoming = false;
        int size = sessions.size();
        for (int i = 0; i < size; i++) {
            CallInfo2 session = sessions.valueAt(i);
            if (session.isIncomingRinging()) {
                hasIncoming = true;
                break;
            }
        }
        return hasIncoming;
    }

    public void requestStatus() {
        Message2 message = Message2.obtain(3092);
        commandBus.post(message);
    }

    /**
     * Throws `IllegalArgumentException` when the checker reports the current thread as invalid.
     */
    protected void checkHandlerThread() {
        if (handlerChecker == null) {
            return;
        }
        if (handlerChecker.invalidate()) {
            throw new IllegalArgumentException("Method must be called in process handler thread");
        }
    }

    /**
     * Cancels an earlier timer first, so at most one timer runs. It then reports every two seconds
     * on the io scheduler and once right away on the calling thread.
     */
    public void startStatsTimer() {
        cancelTimer();
        statsTimer = Observable.interval(2L, TimeUnit.SECONDS)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::onTimerTick);
        reportStatistics();
    }

    private void onTimerTick(Long tick) {
        reportStatistics();
    }

    public void cancelTimer() {
        // Safe to call before any timer was started, since a null subscription is skipped.
        if (statsTimer != null && !statsTimer.isUnsubscribed()) {
            statsTimer.unsubscribe();
        }
    }

    public void reportStatistics() {
        StatisticsInfo data = sdk.getStatistics();
        // A null result from the engine posts nothing.
        if (data != null) {
            commandBus.post(Message2.obtain(3088, data));
        }
    }

    public void reportStats() {
        Map<String, String> stats = sdk.getAudioInfo();
        if (stats != null) {
            // The mute controller sees the audio stats only while it is enabled; listeners get
            // them as 3115 either way.
            if (muteController.isEnabled()) {
                muteController.onAudioInfo(stats);
            }
            commandBus.post(Message2.obtain(3115, stats));
        }
    }

    public void refreshSdkState() {
        sdk.refresh();
    }

    public boolean isExStreamActive() {
        return exStreamController.getState().active;
    }

    public void stopSharing() {
        // The content controller's active state is restored before the engine stops sharing.
        exStreamController.resumeActive();
        sdk.stopSharing();
    }

    public void resetVideoDetection() {
        sdk.sendCommand("", 9518);
    }

    /**
     * Mirrors `stopCapture`: the external device gets start actions with the 1080P resolution
     * index; otherwise the camera controller starts and message 6001 is posted.
     */
    public void startCameraPreview() {
        if (deviceManager.isEnabled()) {
            deviceManager.sendCameraAction("CameraAction_Start");
            deviceManager.sendPreviewAction("LocalPreviewAction_Start", "ResolutionIndex_1080P");
        } else {
            mediaController.startCapture();
            commandBus.post(Message2.obtain(6001));
        }
    }
}
