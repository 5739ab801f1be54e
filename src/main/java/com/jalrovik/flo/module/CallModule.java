/*
 * Connects the app's event bus to the call SDK processor, with all of its work running on one
 * SafeQuitHandler thread. The constructor builds the processor, a JNI listener and a network
 * diagnose callback around that thread. It then queues SDK setup on the thread and subscribes
 * handleMessage to the codes from getHandledMsgCodes, using a scheduler backed by the same thread.
 * handleMessage turns the codes it knows into processor calls: placing, answering and dropping
 * calls, recording, camera and audio settings, and resending the provision built from AppConfig.
 * The CallDelegate callbacks let the processor fetch REST data, load avatars, open the incoming
 * call and sharing screens, and pass sessions to the core service. start adds a heartbeat and the
 * network diagnose subscriptions to the shared CompositeSubscription, and stop unsubscribes it.
 */
package com.jalrovik.flo.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.control.CallDelegate;
import com.valvirex.module.call.data.CallDetail;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallInfo2;
import com.valvirex.module.call.data.ExStreamState;
import com.valvirex.module.call.data.MemberInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.module.call.data.RosterList;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.ActiveSession;
import com.jalrovik.api.rest.sdk.data.Health;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.RestMessage;
import com.jalrovik.flo.feedback.LogEvent;
import com.jalrovik.flo.feedback.LogFormatter;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.service.CoreServiceObserver;
import com.jalrovik.flo.utils.HostPortUtil;
import com.jalrovik.flo.util.DeviceUtil;
import com.jalrovik.flo.utils.ImageLoader;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;
import com.jalrovik.util.SafeQuitHandler;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.schedulers.HandlerScheduler;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import vulture.module.call.CallModuleProcessor;
import vulture.module.call.HandlerChecker;
import vulture.module.call.sdk.CallSdkHelper;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.CallSdkJniListener;
import vulture.module.update.UsbUpdateManager;
import vulture.module.usb.UsbEventModule;
import vulture.module.usb.UsbModule;
import vulture.module.usb.UsbStateModule;
import vulture.nettool.DiagnoseCallback;
import vulture.nettool.DiagnoseConfig;
import vulture.nettool.NNTControl;
import vulture.nettool.NNTControlImpl;

public class CallModule implements CallDelegate, ModuleLifecycle {

    private static final Logger2 log = LoggerManager.getLogger(CallModule.class.getSimpleName());

    private final EventBus eventBus;
    private final DeviceApi restClient;
    /**
     * Built from executor, so anything scheduled on it (handleMessage, the REST subscriptions, the
     * heartbeat's observeOn) runs on the call module thread, in the order it was posted.
     */
    private final HandlerScheduler scheduler;
    private final AppConfig config;
    private final CoreServiceObserver service;

    private Context appContext;

    /**
     * Holds the heartbeat, the diagnose subscriptions and each pending disconnect-reason chain
     * from the 3031 case. After stop unsubscribes it, a CompositeSubscription also unsubscribes
     * anything added to it later.
     */
    protected CompositeSubscription subscriptions;
    /**
     * Read once, in the constructor, where it decides whether the processor gets isNotMainThread
     * as its HandlerChecker or null.
     */
    private boolean hangCheckEnabled;
    /**
     * Passed to ImageLoader.load in loadAvatar. It is 0 until setRotation is called.
     */
    private int rotation;

    private CallModuleProcessor callSdk;
    private CallSdkJniListener sdkListener;
    /**
     * The call module thread. initSdk, handleMessage, the REST subscriptions,
     * reloadCaptureSettings and the JNI listener all share this thread.
     */
    private SafeQuitHandler executor;

    private RecordRepository roomManager;

    /**
     * Initialised on the call module thread in initSdk. It is started and stopped by the event bus
     * codes 9 and 10 that start subscribes to.
     */
    private NNTControl netTool = new NNTControlImpl();
    private DiagnoseCallback netChecker;

    /**
     * The order matters here. The executor must exist before the listener, the diagnose callback
     * and the scheduler that wrap it. SDK setup is also posted to it before the event bus
     * subscription, so a message delivered through that scheduler is queued behind initSdk and
     * cannot reach handleMessage before setup has run.
     */
    public CallModule(Context context, EventBus eventBus, AppConfig appConfig,
                      CoreServiceObserver coreService, DeviceApi client, CallManager camera,
                      RecordRepository recordManager, Observable<LogEvent> logEventObservable) {
        this.appContext = context;
        this.config = appConfig;
        this.eventBus = eventBus;
        service = coreService;
        this.restClient = client;
        this.roomManager = recordManager;
        subscriptions = new CompositeSubscription();

        executor = SafeQuitHandler.create("CallModuleThread", 10);
        HandlerChecker checker = hangCheckEnabled ? this::isNotMainThread : null;
        CallSdkHelper sdkHelper = new CallSdkHelper();
        // getCameraSet runs on the constructing thread. Its result fixes which cameras the
        // processor is given.
        callSdk = new CallModuleProcessor(context, eventBus, checker, appConfig, this, camera,
                sdkHelper, getCameraSet());
        // The listener and the diagnose callback both receive executor, the same thread that
        // handleMessage runs on.
        sdkListener = new CallSdkJniListener(executor, callSdk);
        netChecker = new DiagnoseCallback(eventBus, executor);

        scheduler = HandlerScheduler.from(executor);

        executor.post(() -> initSdk(context, eventBus, logEventObservable, sdkHelper));

        // Only the codes returned by getHandledMsgCodes reach handleMessage, each one delivered on
        // the call module thread.
        eventBus.observeMatching(getHandledMsgCodes(), this::handleMessage, scheduler);
    }

    /**
     * Runs once on the call module thread. The processor is set up in this order: init, reset,
     * layout resources, audio paths. After that the USB modules are initialised with the app
     * context and event bus, and the face detect model is loaded from the assets.
     */
    private void initSdk(Context context, EventBus eventBus, Observable<LogEvent> logEventObservable, CallSdkHelper sdkHelper) {
        callSdk.initSdk();
        callSdk.resetSdk();
        callSdk.refreshLayoutResources();
        callSdk.configureAudioPaths();
        UsbModule.init(context, eventBus);
        UsbStateModule.init(context, eventBus);
        UsbEventModule.init(context, eventBus);
        UsbUpdateManager.init(context, eventBus);
        CallSdkJni.initFaceDetectModel(context.getAssets());

        LogFormatter logFormatter = new LogFormatter();
        // Each log event is formatted and handed to the SDK helper for as long as the observable
        // emits. This subscription is not kept in subscriptions, so stop does not end it.
        logEventObservable.map(logFormatter::format).subscribe(sdkHelper::log);

        netTool.init();
    }

    @Override
    public String getConferenceId() {
        // Always null, so callers of this delegate get no conference id from this module.
        return null;
    }

    @Override
    public String getHostName() {
        // Always null, like getConferenceId.
        return null;
    }

    @Override
    public Single<RosterList> fetchRoster(final int sessionIndex, String confId) {
        return restClient.getRecordingAuthorization(confId, config.getSecurity())
                .map(it -> toPeerInfo(sessionIndex, it))
                .subscribeOn(scheduler);
    }

    /**
     * Reads AppConfig afresh on every call, so a call made after a config change carries the new
     * values, as the 6008 case relies on. Max receive video is set to 1 only when that option is
     * enabled; otherwise Provision keeps its own default.
     */
    private void sendProvision() {
        Provision provision = new Provision(config.getDeviceUri(), config.getDeviceDisplayName(), config.getAdminId(), config.getDeviceId());
        if (config.isMaxRecvVideoEnabled()) {
            provision.setMaxRecvVideo(1);
        }
        // FECC gets the configured camera control capability when FECC is enabled, and 0 when it
        // is not.
        provision.setFeccOri(config.isFeccEnabled() ? config.getCameraControlCapability() : 0);
        provision.setDeviceType(config.getDeviceType());
        provision.setMaxFrameRateTx(config.getTxFrameRate());
        provision.setMaxResolutionTx(config.getTxResolution());
        provision.setMaxFrameRateRx(config.getRxFrameRate());
        provision.setMaxResolutionRx(config.getRxResolution());
        provision.setEncoderGroups(config.getTxEncoderGroup());
        provision.setMaxFrameRateRx265(config.getRxFrameRate265());
        provision.setMaxResolutionRx265(config.getRxResolution265());
        provision.setMaxFrameRateTx265(config.getTxFrameRate265());
        provision.setMaxResolutionTx265(config.getTxResolution265());
        provision.setEncoderGroups265(config.getTxEncoderGroup265());
        provision.setMaxResolutionPeopleCapture(config.getPeopleCaptureResolution());
        provision.setMaxFrameratePeopleCapture(config.getPeopleCaptureFrameRate());

        provision.setEnableIce(config.isIceEnabled());
        provision.setEnableOpus(config.isOpusEnabled());
        provision.setEnableMulti720P(config.isMulti720PEnabled());
        provision.setStunServer(config.getStunServer());
        provision.setRemoteSDKConfig(config.getRemoteSdkConfig());

        // Callers are handleMessage for 4000, 4006 and 6008, reloadCaptureSettings (both on the
        // call module thread), and reset, which runs on whichever thread calls it.
        callSdk.sendProvision(provision);
    }

    /**
     * Builds a RosterList from the session index plus Health's enabled flag and label.
     */
    private static RosterList toPeerInfo(int sessionIndex, Health health) {
        return new RosterList(sessionIndex, health.enabled(), health.label());
    }

    /**
     * Copies the active flag and the start and end times from ActiveSession, tagged with the
     * session index.
     */
    private static MemberInfo toMemberInfo(int sessionIndex, ActiveSession active) {
        return new MemberInfo(sessionIndex, active.active(), active.startTime(), active.endTime());
    }

    @Override
    public Drawable loadAvatar(String peerId) {
        Resources resources = appContext.getResources();
        return ImageLoader.load(roomManager.getAvatarFile(peerId), resources, rotation)
                .map(CallModule::roundedDrawable)
                .toBlocking()
                .first();
    }

    /**
     * The cast assumes fromDrawable returns a RoundedDrawable for the loaded image. setOval makes
     * the image an oval with a 2-unit border, and the colour -1, as an ARGB int, is opaque white.
     */
    private static RoundedDrawable roundedDrawable(Drawable drawable) {
        RoundedDrawable roundedDrawable = (RoundedDrawable) RoundedDrawable.fromDrawable(drawable);
        roundedDrawable.setCornerRadius(1);
        roundedDrawable.setBorderWidth(2);
        roundedDrawable.setOval(true);
        roundedDrawable.setBorderColor(-1);
        return roundedDrawable;
    }

    @Override
    public void reset() {
        sendProvision();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Builds a new array on every call. Codes 3080 and 3097 are subscribed but have no case in
     * handleMessage, so they fall to its default branch and are only logged.
     */
    public static Integer[] getHandledMsgCodes() {
        return new Integer[]{1000, 2000, 2005, 3000, 3031, 3078, 3080, 3081, 3082, 3083, 3085, 3090, 3091, 3097, 3108,
                3110, 3111, 3114, 3117, 3121, 3126, 3132, 3133, 3143, 4000, 4005, 4006, 4125, 5000, 6008, 8000, 8001};
    }

    @Override
    public boolean isContentSending() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return config.getDeviceDisplayName();
    }

    /**
     * Carries this device's number as "caller_number", the key the answering side reads from the
     * call's appended map.
     */
    @Override
    public String getExtendedInfo() {
        // The map is sized for one entry, and JsonUtils turns it into a one-key JSON object.
        Map<String, Object> info = new HashMap<>(1);
        info.put("caller_number", config.getDeviceNumber());
        return JsonUtils.toJson(info);
    }

    /**
     * The provision carries the capture settings, so it is sent again, on the call module thread.
     */
    @Override
    public void reloadCaptureSettings() {
        executor.post(this::sendProvision);
    }

    /**
     * Runs on the call module thread through the scheduler given to observeMatching. The locals
     * are shared across cases and set again in each case. Every cast of getObj assumes the sender
     * supplied the type that case expects; a different type throws ClassCastException.
     */
    public void handleMessage(Message2 msg) {
        Map<String, Object> params;
        String[] uris;
        String[] alias;
        String uri;
        String live;

        int callIndex;
        switch (msg.getWhat()) {
            case 1000:
                NetworkState state = (NetworkState) msg.getObj();
                callSdk.setNetworkState(state);
                break;
            case 2000:
                final boolean networkOk = BooleanConverter.toBoolean(msg.getArg1());
                // A null obj stays null, so the address is optional while the arg1 flag is always
                // read.
                InetAddress inetAddress = msg.getObj() != null ? (InetAddress) msg.getObj() : null;
                callSdk.setNetworkAddress(networkOk, inetAddress);
                break;
            case 2005:
                final boolean flagValue = BooleanConverter.toBoolean(msg.getArg1());
                // obj must not be null here, since its toString is used as the flag key.
                String flagKey = msg.getObj().toString();
                callSdk.setStringFlag(flagKey, flagValue);
                break;
            case 3000:
                callIndex = msg.getArg1();
                uri = stringData(msg);
                // This case always asks for SIP and always uses an empty live id, unlike 3108,
                // which reads liveId from the bundle.
                boolean useSIP = true;
                params = new HashMap<>(1);
                params.put("caller_number", config.getDeviceNumber());
                // getBundle must not be null. The alias array is null if the bundle has no "alias"
                // key.
                Bundle data = msg.getBundle();
                alias = data.getStringArray("alias");
                live = "";
                // With a call already connected, the new call is started first, and only on
                // success is the old index replaced and then dropped, so a failed start leaves the
                // current call up. For example, with index 0 connected and new index 1:
                // startCall(1, ...) returns true, then replaceCall(0, 1), then dropCall(0, ...).
                if (callSdk.isInCall()) {
                    int oldCallIndex = callSdk.getConnectedCallIndex();
                    if (callSdk.startCall(callIndex, uri, alias, useSIP, live, JsonUtils.toJson(params))) {
                        callSdk.replaceCall(oldCallIndex, callIndex);
                        callSdk.dropCall(oldCallIndex, "second make call");
                    }
                } else {
                    // When no call is up, the camera preview starts only if the call itself
                    // started.
                    if (callSdk.startCall(callIndex, uri, alias, useSIP, live, JsonUtils.toJson(params))) {
                        callSdk.startCameraPreview();
                    }
                }
                break;
            case 3031:
                // the disconnect reason is shown on the main thread
                subscriptions.add(Observable.just(msg)
                        .map(CallModule::stringData)
                        .filter(CallModule::isNotEmpty)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showDisconnectReason));
                break;
            case 3078:
                final boolean flag = BooleanConverter.toBoolean(msg.getArg1());
                // The arg1 value is converted to a boolean before it reaches the processor.
                callSdk.setSdkFlag(flag);
                break;
            case 3081:
                // arg1 is the call index and arg2 the conference-invite flag. When idle, the
                // session is passed to the core service first. When in a call, only a conference
                // invite replaces and drops the current call; otherwise the current call stays
                // connected. startCallWithInfo runs in every branch with the CallInfo from obj.
                boolean conferenceInvite = BooleanConverter.toBoolean(msg.getArg2());
                callIndex = msg.getArg1();
                if (!callSdk.isInCall()) {
                    applySession(callSdk.getSession(callIndex));
                } else if (conferenceInvite) {
                    int oldCallIndex = callSdk.getConnectedCallIndex();
                    callSdk.replaceCall(oldCallIndex, callIndex);
                    callSdk.dropCall(oldCallIndex, "ConferenceInvite");
                }
                callSdk.startCallWithInfo(callIndex, true, (CallInfo) msg.getObj());
                break;
            case 3082:
                callIndex = msg.getArg1();
                // obj must be a String; it is passed on as the drop reason for the call at arg1.
                String reason = (String) msg.getObj();
                callSdk.dropCall(callIndex, reason);
                break;
            case 3083:
                callIndex = msg.getArg1();
                applySession(callSdk.getSession(callIndex));
                break;
            case 3085:
                // Drops every call, with obj as the shared reason.
                callSdk.dropAllCalls((String) msg.getObj());
                break;
            case 3090:
                // Takes the uri from obj, and the member uris and aliases from the bundle keys
                // "uris" and "uri_alias". The preview starts only if the group call started.
                // Unlike 3000, this case does not check for or drop an existing call.
                callIndex = msg.getArg1();
                params = new HashMap<>(1);
                params.put("caller_number", config.getDeviceNumber());
                uri = (String) msg.getObj();
                uris = msg.getBundle().getStringArray("uris");
                alias = msg.getBundle().getStringArray("uri_alias");
                if (callSdk.startGroupCall(callIndex, uri, uris, alias, JsonUtils.toJson(params))) {
                    callSdk.startCameraPreview();
                }
                break;
            case 3091:
                callSdk.setMuted(BooleanConverter.toBoolean(msg.getArg1()));
                break;
            case 3108:
                // Same as the idle path of 3000, except the live id comes from the bundle's
                // "liveId" and an existing call is not checked or dropped.
                callIndex = msg.getArg1();
                params = new HashMap<>(1);
                params.put("caller_number", config.getDeviceNumber());
                live = msg.getBundle().getString("liveId");
                uri = (String) msg.getObj();
                alias = msg.getBundle().getStringArray("alias");
                if (callSdk.startCall(callIndex, uri, alias, true, live, JsonUtils.toJson(params))) {
                    callSdk.startCameraPreview();
                }
                break;
            case 3110:
                startRecording(msg.getArg1());
                break;
            case 3111:
                stopRecording(msg.getArg1());
                break;
            case 3114:
                // obj is an array of aliases. They are sent to the currently connected call
                // together with this device's number.
                alias = (String[]) msg.getObj();
                callIndex = callSdk.getConnectedCallIndex();
                callSdk.sendCallUris(callIndex, alias, config.getDeviceNumber());
                break;
            case 3117:
                // The directory is a fixed path; the size and count limits come from config.
                callSdk.setLogDirectory("/data/log/", config.getLogFileSize(), config.getLogFileCount());
                break;
            case 3121:
                callSdk.setAecEnabled(msg.getArg1());
                break;
            case 3126:
                callSdk.changeCallMode((String) msg.getObj());
                break;
            case 3132:
                callSdk.handleCalcCommand(msg.getArg1());
                break;
            case 3133:
                callSdk.setNewFcEnabled(msg.getArg1());
                break;
            case 3143:
                // A result of -1 is skipped. Any other index has its session passed to the core
                // service.
                callIndex = callSdk.generateCallIndex((String) msg.getObj());
                if (callIndex != -1) {
                    applySession(callSdk.getSession(callIndex));
                }
                break;
            case 6008:
                // For an HD camera, config switches to 1920_1080 and the processor gets a fixed
                // equalizer string; otherwise config switches to 1280_720 and the equalizer gets
                // an empty string. Config is written before the fall-through so that the next
                // sendProvision reads the new values.
                if (((CameraInfo) msg.getObj()).isHighDefinition()) {
                    config.setHdCameraEnabled(true);
                    config.setCameraResolution("1920_1080");
                    callSdk.setAudioEqualizer("0,0.0;250,0.0;500,6.0;2000,6.0;4000,0.0;8000,-12.0;16000,-18.0");
                } else {
                    config.setHdCameraEnabled(false);
                    config.setCameraResolution("1280_720");
                    callSdk.setAudioEqualizer("");
                }
                // falls through: the provision is sent again with the new camera settings
            case 4000:
            case 4006:
                sendProvision();
                break;
            case 4005:
                // Clears session state only; unlike 4000 and 4006, no provision is sent.
                callSdk.clearSessionState();
                break;
            case 4125:
                callSdk.setVideoInputEnabled(msg.getArg1());
                break;
            case 5000:
                // arg1, arg2 and the obj string are passed through unchanged.
                callSdk.requestMediaMute(msg.getArg1(), msg.getArg2(), (String) msg.getObj());
                break;
            case 8000:
                callSdk.startDetectVideo();
                break;
            case 8001:
                callSdk.stopDetectVideo();
                break;

            default:
                log.debug("unHandle msg = " + msg.getWhat());
                break;
        }
    }

    @Override
    public void updateLayout(int index, CallInfo info, boolean canTransfer) {
        // FLAG_ACTIVITY_NEW_TASK is needed whenever appContext is not an Activity context.
        // isInMutualCall is true when a call is connected or another incoming call is already
        // pending. canTransfer is sent as isConfInvite.
        Intent intent = new Intent(appContext, IncomingCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callIndex", index);
        intent.putExtra("callInfo", info);
        intent.putExtra("isConfInvite", canTransfer);
        intent.putExtra("isInMutualCall",
                callSdk.isInCall() || callSdk.hasIncomingCall());
        appContext.startActivity(intent);
    }

    @Override
    public void applySession(CallInfo2 session) {
        // Forwards the session to the core service, on the calling thread.
        service.onCallSession(session);
    }

    @Override
    public CallDetail toCallDetail(CallInfo info) {
        // Ignores info and always returns a CallDetail with all three flags true.
        return new CallDetail(true, true, true);
    }

    @Override
    public void start() {
        // heartbeat routed through the call module thread; an error kills the process as a hang
        subscriptions.add(Observable.<Long>create(CallModule::heartbeatLoop)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .flatMap(CallModule::scheduleTouchLog)
                .subscribe(CallModule::logTouch, CallModule::onSdkHang)
        );

        // Code 9 events are turned into diagnose requests, and invalid ones are dropped before the
        // tool starts. Any code 10 event stops it.
        subscriptions.add(eventBus.observe(9)
                        .map(this::buildNetRequest)
                        .filter(CallModule::isNotNull)
                        .subscribe(this::startNetTool)
        );
        subscriptions.add(eventBus.observe(10)
                        .subscribe(this::stopNetToolMsg)
        );
    }

    /**
     * Emits 0, 1, 2 and so on, 10 seconds apart, on the io thread it was subscribed on. The
     * unsubscribed check only runs after each sleep, so after stop the loop can sleep once more
     * before it exits.
     */
    private static void heartbeatLoop(Subscriber<? super Long> subscriber) {
        int index = 0;
        while (!subscriber.isUnsubscribed()) {
            subscriber.onNext(Long.valueOf(index));
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(10));
            index++;
        }
    }

    /**
     * Ignores the tick value. Each tick maps to an inner observable that emits nothing and
     * completes after 15 seconds on an io thread. Because a new tick arrives every 10 seconds,
     * these inner waits overlap.
     */
    private static Observable<Long> scheduleTouchLog(Long t) {
        return Observable.<Long>create(CallModule::delayCompletion)
                .subscribeOn(Schedulers.io());
    }

    private static void delayCompletion(Subscriber<? super Long> subscriber) {
        SystemClock.sleep(TimeUnit.SECONDS.toMillis(15));
        subscriber.onCompleted();
    }

    /**
     * Logged at error level, stamped with uptime in milliseconds.
     */
    private static void logTouch(Long t) {
        log.error("Sdk touch on: " + SystemClock.uptimeMillis());
    }

    /**
     * Any error in the heartbeat chain ends up here. SIGNAL_QUIT makes the runtime dump thread
     * stacks, the hang is reported to the crash reporter, and the 3 second sleep gives both time
     * to finish before SIGNAL_KILL ends the process.
     */
    private static void onSdkHang(final Throwable throwable) {
        log.error("Sdk hang on: " + SystemClock.uptimeMillis());
        Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
        CrashReport.postCatchedException(new Throwable("Sdk hang on"));
        SystemClock.sleep(TimeUnit.SECONDS.toMillis(3));
        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
    }

    /**
     * Only the constructor reads the flag, so it matters only for a checker chosen at
     * construction.
     */
    public void setHangCheckEnabled(boolean enabled) {
        hangCheckEnabled = enabled;
    }

    @Override
    public void setSurveillance(boolean open, ExStreamState exStreamState) {
        eventBus.postSticky(Message2.obtain(3099, exStreamState));
        // The 3099 event is always posted, sticky so that the sharing screen opened below gets it.
        // The screen opens only when surveillance is closing while the external stream is active.
        if (!open && exStreamState.active) {
            Intent intent = new Intent("nemo.intent.action.call.sharing.EXSTREAM");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The external stream's sessionId is sent as the sharing screen's callIndex.
            intent.putExtra("callIndex", exStreamState.sessionId);
            appContext.startActivity(intent);
        }
    }

    @Override
    public void stop() {
        // Ends the heartbeat, the diagnose subscriptions and any pending disconnect chains. The
        // constructor's event bus subscription and initSdk's log subscription are not held in this
        // composite.
        subscriptions.unsubscribe();
    }

    public boolean isNotMainThread() {
        // True when the current thread is not the executor's looper thread, which is the call
        // module thread. It is used as the processor's HandlerChecker when hang checking is on.
        return Thread.currentThread() != executor.getLooper().getThread();
    }

    /**
     * The room id comes from the session's record state. A missing session or an empty id only
     * logs a warning.
     */
    private void startRecording(int i) {
        CallInfo2 session = callSdk.getSession(i);
        String roomId = "";
        if (session != null) {
            roomId = session.getRecordState().roomId;
        }
        if (!TextUtils.isEmpty(roomId)) {
            // Fetches member info over REST on the call module thread, then hands it to the
            // processor or reports the error. This subscription is not added to subscriptions, so
            // stop does not cancel a pending query.
            queryMemberInfo(i, roomId).subscribe(callSdk::startRecording, this::onRecordSpaceError);
        } else {
            log.warn("CA_REQUEST_START_RECORDING: invalid");
        }
    }

    /**
     * Fetches the storage charge for recordId and wraps the ActiveSession reply as MemberInfo for
     * sessionIndex. The request is subscribed on the call module thread.
     */
    public Single<MemberInfo> queryMemberInfo(final int sessionIndex, String recordId) {
        return restClient.getStorageCharge(recordId, config.getSecurity())
                .map(it -> toMemberInfo(sessionIndex, it))
                .subscribeOn(scheduler);
    }

    /**
     * Uses the same room id check as startRecording but makes no REST call; setSessionOption
     * receives the room id directly.
     */
    private void stopRecording(int i) {
        CallInfo2 session = callSdk.getSession(i);
        String roomId = "";
        if (session != null) {
            roomId = session.getRecordState().roomId;
        }
        if (!TextUtils.isEmpty(roomId)) {
            callSdk.setSessionOption(i, roomId);
        } else {
            log.warn("CA_REQUEST_STOP_RECORDING: invalid");
        }
    }

    private void onRecordSpaceError(Throwable throwable) {
        // The failure is logged at debug level, then mapped to a record error code where possible.
        log.debug("fail to check record space", throwable);
        handleRestError(throwable);
    }

    private void handleRestError(Throwable throwable) {
        // When RestMessage.from returns null, no error code reaches the processor and the failure
        // is only logged.
        RestMessage message = RestMessage.from(throwable);
        if (message != null) {
            callSdk.onRecordError(message.errorCode);
        }
    }

    /**
     * Runs on the main thread through the 3031 chain, which has already filtered out null and
     * empty codes. The code is checked case-insensitively against fixed names, in order, and
     * several names share one string, such as the retry group and the network-loss group. An
     * unknown code logs a warning and shows nothing. For example, "busy" matches "BUSY" and shows
     * call_disconnect_raw_peer_busy.
     */
    void showDisconnectReason(String code) {
        String reason;
        if ("PEER_NOT_FOUND".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_raw_peer_not_found);
        } else if ("TIME_OUT".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_raw_peer_timeout);
        } else if ("BUSY".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_raw_peer_busy);
        } else if ("MCU_UNAVL".equalsIgnoreCase(code) || "MEETING_NOT_EXIST".equalsIgnoreCase(code)
                || "MCU_CREATE_CONF_FAIL".equalsIgnoreCase(code) || "MCU_ALLOCATE_RES_FAIL"
                .equalsIgnoreCase(code) || "MGW_ALLOCATE_RES_FAIL".equalsIgnoreCase(code)
                || "MGW_UNAVAILABLE".equalsIgnoreCase(code) || "RECORDING_NOSERVER"
                .equalsIgnoreCase(code) || "RECORDING_SERVER_FAIL".equalsIgnoreCase(code)
                || "TEMP_UNAVAILABLE".equalsIgnoreCase(code) || "TEL_SERVER_FAIL"
                .equalsIgnoreCase(code) || "CLIENT_INTER_ERROR".equalsIgnoreCase(code)
                || "EXCEPTION_HOST_UNKNOWN".equalsIgnoreCase(code)) {  //服务状态问题，引导用户重试
            reason = appContext.getString(R.string.call_disconnect_raw_peer_retry);
        } else if ("DONT_DISTURB".equalsIgnoreCase(code)) {
            reason = appContext
                    .getString(R.string.call_disconnect_raw_peer_not_allowed_disturb);
        } else if ("INVALID_NEMONO".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_invalid_number);
        } else if ("AUTHENTICATION_ERROR".equalsIgnoreCase(code) || "NOT_ALLOW_NEMO_CALL"
                .equalsIgnoreCase(
                        code)) {
            reason = appContext.getString(R.string.call_disconnect_auth_error);
        } else if ("USER_NOT_ALLOWED".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_user_not_allowed);
        } else if ("TEL_NO_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_pstn_no_balance);
        } else if ("TEL_REACH_MAXTIME".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_pstn_reach_maxtime);
        } else if ("EXPIRED".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_trial_expired);
        } else if ("TEL_REGION_NONSUPPORT".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_pstn_region_not_support);
        } else if ("LOCAL_NET_DISCONNECT".equalsIgnoreCase(code) || "SIGNAL_TIMEOUT"
                .equalsIgnoreCase(code)
                || "MEDIA_TIMEOUT".equalsIgnoreCase(code)) {
            // LOCAL_NET_DISCONNECT, SIGNAL_TIMEOUT and MEDIA_TIMEOUT all map to the same network
            // message.
            reason = appContext.getString(R.string.call_disconnect_network_disconnect);
        } else if ("SDP_INVALID".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_sdp_invalid);
        } else if ("PEER_NET_DISCONNECT".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_peer_net_disconnect);
        } else if ("CONFMGMT_KICKOUT".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_conference_kickout);
        } else if ("INVALID_PASSWORD".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_invalid_password);
        } else if ("NO_UDP_PACKAGE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_no_udp_package);
        } else if ("TEL_FAIL".equalsIgnoreCase(code) || "EXCEPTION_CONFIG_ERROR"
                .equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_retry);
        } else if ("CHARGE_ARREARAGE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_need_charge);
        } else if ("VERSION_STALE_LOCAL".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_local_version_too_low);
        } else if ("VERSION_STALE_REMOTE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_remote_version_too_low);
        } else if ("UNSUPPORT_CALL".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_unsupport_call);
        } else if ("HOME_NEMO_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_home_session_exceed);
        } else if ("OFFICE_NEMO_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_conf_session_exceed);
        } else if ("PSTN_HOME_NEMO_LOW_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_home_pstn_low_balance);
        } else if ("PSTN_HOME_NEMO_UNSUPPORT_DISTRICT".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_home_pstn_unsupport_district);
        } else if ("PSTN_OFFICE_NEMO_LOW_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_office_pstn_low_balance);
        } else if ("PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_office_pstn_unsupport_district);
        } else if ("DEHENG_LOW_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_deheng_low_balance);
        } else if ("PSTN_CONF_CALL".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_office_pstn_invite);
        } else if ("STREAM_RESOURCE_UNAVAILABLE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_living_unavailable);
        } else if ("EN_CONF_SESSION_EXCEED_LOW_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_office_exceed_low_balance);
        } else if ("PSTN_EN_CONF_LOW_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_office_pstn_exceed_low_balance);
        } else if ("PSTN_APP_CALL".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_system_unsupport_call);
        } else if ("PSTN_EN_NEMO_LOW_BALANCE".equalsIgnoreCase(code)) {
            // PSTN_EN_NEMO_LOW_BALANCE reuses the string of PSTN_EN_CONF_LOW_BALANCE.
            reason = appContext.getString(R.string.call_disconnect_fee_office_pstn_exceed_low_balance);
        } else if ("APP_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_app_session_exceed);
        } else if ("NORMAL_CONF_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_normal_session_exceed);
        } else if ("LARGE_CONF_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_fee_large_session_exceed);
        } else if ("EN_NEMO_SESSION_EXCEED_LOW_BALANCE".equalsIgnoreCase(code)) {
            reason = appContext.getString(R.string.call_disconnect_fee_office_nemo_low_balance);
        } else if ("NORMAL_HOME_NEMO_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_fee_home_nemo_session_exceed);
        } else if ("NORMAL_OFFICE_NEMO_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_fee_office_nemo_session_exceed);
        } else if ("NEN_NORMAL_CONF_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_fee_conf_no_office_session_exceed);
        } else if ("NORMAL_EN_NEMO_SESSION_EXCEED".equalsIgnoreCase(code)) {
            // NORMAL_EN_NEMO_SESSION_EXCEED reuses the string of NORMAL_CONF_SESSION_EXCEED.
            reason = appContext.getString(R.string.call_disconnect_fee_normal_session_exceed);
        } else if ("CONFMGMT_CONFOVER".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_conf_over);
        } else if ("SERVICE_EXPIRED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_service_expired);
        } else if ("SERVICE_REACH_MAX_COUNT".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_service_reach_max_count);
        } else if ("H323GW_NO_RESOURCE".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_h323gw_no_resource);
        } else if ("MEETING_LOCKED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_meeting_locked);
        } else if ("H323_CALL_NO_ENTERPRISE".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_H323_CALL_NO_ENTERPRISE);
        } else if ("H323_SESSION_EXCEED_LIMIT".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_H323_SESSION_EXCEED_LIMIT);
        } else if ("RECORD_EXCEED_CONCURRENCY_LIMIT".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_RECORD_EXCEED_CONCURRENCY_LIMIT);
        } else if ("DEVICE_ACCESS_NO_PAYMENT".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_DEVICE_ACCESS_NO_PAYMENT);
        } else if ("MEETING_NO_ACCESS_PERMISSION".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_MEETING_NO_ACCESS_PERMISSION);
        } else if ("CALLER_DEVICE_ACCESS_NO_PAYMENT".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_CALLER_DEVICE_ACCESS_NO_PAYMENT);
        } else if ("CALLEE_DEVICE_ACCESS_NO_PAYMENT".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_CALLEE_DEVICE_ACCESS_NO_PAYMENT);
        } else if ("CALLER_MEETING_NO_ACCESS_PERMISSION".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_CALLER_MEETING_NO_ACCESS_PERMISSION);
        } else if ("CALLEE_MEETING_NO_ACCESS_PERMISSION".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_CALLEE_MEETING_NO_ACCESS_PERMISSION);
        } else if ("NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_not_allow_conference_anonymous_call);
        } else if ("NOT_ALLOW_CONFERENCE_CALL".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_not_allow_conference_call);
        } else if ("NOT_ALLOW_INVITE_EXTERNAL_CALL".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_allow_invite_external_call);
        } else if ("NOT_ALLOW_CONFERENCE_EXTERNAL_CALL".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_not_allow_conference_external_call);
        } else if ("EXCEPTION_TEL_NO_ZONE".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.dial_panel_excpt_no_zone);
        } else if ("ENTERPRISE_NOT_ALLOW_POSTPAY_FOR_PSTN".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.enterprise_not_allow_postpay_for_pstn);
        } else if ("ENTERPRISE_LOW_BALANCE_FOR_PSTN".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.enterprise_low_balance_for_pstn);
        } else if ("NOT_ALLOW_ACTIVE_CALL".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.not_allow_active_call);
        } else if ("only_allow_active_enterprise_call".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.only_allow_active_enterprise_call);
        } else if ("USER_CONF_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.user_conf_session_exceed);
        } else if ("DEP_CONF_SESSION_EXCEED".equalsIgnoreCase(code) || "ENT_CONF_SESSION_EXCEED".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.dep_conf_session_exceed);
        } else if ("EXCEPTION_TEL_INPUT_ILLEGAL".equalsIgnoreCase(code)) {
            reason =  appContext.getString(R.string.call_disconnect_input_illegal);
        } else {
            log.warn("unhandle call disconnect reason:" + code);
            // Returning here skips showToast, so unknown codes produce no user-visible message.
            return;
        }
        showToast(reason);
    }

    private void showToast(String reason) {
        // Uses appContext, so the toast does not depend on any Activity being open.
        ToastUtil.show(appContext, reason);
    }

    private static String stringData(Message2 msg) {
        // Casts obj to String; a null obj yields null, which the 3031 chain then filters out.
        return (String) msg.getObj();
    }

    private static Boolean isNotEmpty(String str) {
        // Returns a boxed Boolean so it can be passed as a method reference to filter.
        return !TextUtils.isEmpty(str);
    }

    /**
     * arg1 carries the PSTN flag. Only strings that HostPortUtil accepts as host and port produce
     * a config. Anything else returns null, which isNotNull filters out so the tool is not
     * started.
     */
    private DiagnoseConfig buildNetRequest(Message2 msg) {
        String stringData = (String)msg.getObj();
        boolean isPstn = BooleanConverter.toBoolean(msg.getArg1());
        if (HostPortUtil.isHostPort(stringData)) {
            // this.config is needed because the local variable is also named config. The device id
            // comes from AppConfig, and the remaining arguments are fixed values passed as given.
            DiagnoseConfig config =  DiagnoseConfig.create(HostPortUtil.getHost(stringData),
                    HostPortUtil.getPort(stringData), this.config.getDeviceId(), "", "",
                    3072000, 2560000, isPstn);
            return  config;
        }
        return  null;
    }

    private static Boolean isNotNull(DiagnoseConfig config) {
        // Used as the filter between buildNetRequest and startNetTool in the code 9 chain.
        return config != null;
    }

    private void stopNetToolMsg(Message2 msg) {
        // Ignores the message content; any code 10 event stops the tool.
        stopNetTool();
    }

    private void startNetTool(final DiagnoseConfig config) {
        netTool.start(config);
    }

    private void stopNetTool() {
        netTool.stop();
    }

    private Set<CameraInfo> getCameraSet() {
        // Non-mobile devices, and mobile devices on wifi, report up to two cameras: two or more
        // give back and front, one gives back only, and none gives an empty set. Other mobile
        // devices get an immutable empty set. For example, three cameras are capped to 2 and
        // produce both entries.
        if (!DeviceUtil.isMobile() || DeviceUtil.isWifi()) {
            int camCount = Math.min(Camera.getNumberOfCameras(), 2);
            Set<CameraInfo> cameras = new HashSet<>(2);
            if (camCount > 1) {
                cameras.add(CameraInfo.BACK_CAMERA);
                cameras.add(CameraInfo.FRONT_CAMERA);
            } else if (camCount > 0) {
                cameras.add(CameraInfo.BACK_CAMERA);
            }
            return cameras;
        }
        return Collections.emptySet();
    }

}
