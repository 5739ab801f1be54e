/*
 * Runs the in-call conference screen. It inflates a layout chosen by terminal type and camera,
 * binds views with ButterKnife, and builds the toolbar, whiteboard, volume bar, statistics
 * overlays and duration timer. It then subscribes to many event bus message codes, most of them
 * delivered on the main thread. Toolbar actions come back through onAction, which either posts a
 * bus message or changes views locally. Touches from the host activity go to the whiteboard or the
 * gesture detector, and also into a subject whose taps toggle the controls. View-time
 * subscriptions live in one CompositeSubscription that is cleared in onDestroyView, while the
 * camera subscription from onCreate lasts until onDestroy.
 */
package com.jalrovik.flo.activity.conference;

import android.app.Fragment;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.board.data.LineMessage;
import com.valvirex.module.call.board.data.SharingMessage;
import com.valvirex.module.call.board.view.BoardMessageListener;
import com.valvirex.module.call.board.view.WhiteBoardView;
import com.valvirex.module.call.data.CallInfo2;
import com.valvirex.module.call.data.CallState;
import com.valvirex.module.call.data.NetworkIndicatorLevel;
import com.valvirex.module.call.data.RecordState;
import com.valvirex.module.call.statistics.StatisticsInfoView;
import com.valvirex.module.call.video.VideoGroupView;
import com.valvirex.module.call.video.layout.DefaultLayoutTemplate;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.check.CollectionUtils;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.CallReport;
import com.jalrovik.flo.data.DanmakuCommand;
import com.jalrovik.flo.data.UpdateInfo;
import com.jalrovik.flo.openDanmaku.DanmakuItem;
import com.jalrovik.flo.openDanmaku.DanmakuView;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.utils.ImageLoader;
import com.jalrovik.flo.utils.NetworkState;
import com.jalrovik.flo.utils.RxUtils;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.flo.widget.StatisticsOverlay;
import com.jalrovik.flo.widget.VolumeBar;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;
import vulture.module.call.sdk.StatisticsInfo;

/**
 * Implements the chronometer tick listener so it can write the duration text itself, and the
 * activity's touch listener so it receives raw touch events.
 */
public class ConferenceFragment extends Fragment implements Chronometer.OnChronometerTickListener, ConferenceActivity.TouchEventListener {

    private static final Logger2 LOG = LoggerManager.getLogger("ConferenceFragment");

    /**
     * Read without a null check in onViewCreated and most handlers; only onCreateView tolerates it
     * being unset.
     */
    AppConfig config;

    /**
     * onCreate checks this for null, but onViewCreated and the handlers use it directly, so it
     * must be set before the view is created.
     */
    EventBus eventBus;

    /**
     * Looked up on the IO executor to resolve the room shown in the waiting prompt.
     */
    RecordRepository room;

    /**
     * Supplies the current call id, which is unboxed to int in several places, so it must return a
     * non-null value.
     */
    Provider<Integer> callIdHolder;

    /**
     * Read once in onCreate into callInfo, so later changes behind the provider are not seen.
     */
    Provider<CallInfo2> callDataHolder;

    @BindView(R.id.tv_time)
    TextClock mTimeText;

    @BindView(R.id.layout_status_bar)
    RelativeLayout mStatusBar;

    @BindView(R.id.video_group)
    VideoGroupView mVideoGroup;

    @BindView(R.id.duration)
    Chronometer mDurationText;

    @BindView(R.id.meeting_number)
    TextView mMeetingNumberText;

    @BindView(R.id.stub_wait_others)
    ViewStub mWaitingOthersViewStub;

    private CompositeSubscription subscriptions;
    /**
     * Kept apart from subscriptions because it is made in onCreate and must survive view teardown;
     * it is released only in onDestroy.
     */
    private Subscription cameraSubscription;
    private CallInfo2 callInfo;
    /**
     * True when the call's extra info is non-empty. It gates both the meeting-number label and the
     * waiting-for-others prompt.
     */
    private boolean hasMeetingNumber;
    private Toolbar toolbar;
    private Unbinder unbinder;

    private WhiteBoardView whiteBoard;
    private DanmakuView danmakuView; //弹幕控件
    private GestureDetector gestureDetector;
    private VolumeBar volumeBar;
    /**
     * Recomputed from every call state as whether content is present. It decides whiteboard
     * visibility, whether the volume bar may show, and whether the layout may be toggled.
     */
    private boolean sharing;
    private StatisticsInfoView statisticsInfoView;
    private View waitingView;
    private TextView waitingText;
    private RecordIndicator recordingIndicator;

    // support controls toggles
    private PublishSubject<MotionEvent> touchSubject;

    /**
     * Set by either the 3082 or the 3085 message and never reset. Once true, call state updates
     * are filtered out before they reach the layout.
     */
    private boolean hangingUp;

    /**
     * Holds the last mic toast so the same tip is not shown twice in a row.
     */
    private String lastMicTip;

    /**
     * Starts true and becomes false on the first camera change. It is read only once, in
     * onViewCreated, for the no-camera hint.
     */
    private boolean videoAvailable = true;

    private StatisticsOverlay mediaStatisticsView;

    /**
     * Last camera info received on message 6008. It chooses the USB layout and is the payload of
     * the call report.
     */
    private CameraInfo sharingSession;

    /**
     * A hard terminal with a USB camera gets the USB layout, a hard terminal without one gets the
     * hard layout, and everything else gets the soft layout. Only camera messages that arrived
     * after onCreate and before onCreateView can affect the choice.
     */
    private int resolveLayout() {

        boolean isUsb = sharingSession != null && sharingSession.isUsbCamera();
        if (config.isHardTerminal()) {
            if (isUsb) {
                return R.layout.fragment_conference_usb;
            } else {
                return R.layout.fragment_conference_hard;
            }
        } else {
            return R.layout.fragment_conference_soft;
        }
    }

    /**
     * Case-insensitive. Null or "top" gives 0, "middle" gives 1 and "bottom" gives 2; any other
     * text also falls through to 0.
     */
    private int parseGravity(String postion) {
        int gravity = 0;
        if (postion == null || postion.equalsIgnoreCase("top")) {
            gravity = 0;
        } else if (postion.equalsIgnoreCase("bottom")) {
            gravity = 2;
        } else if (postion.equalsIgnoreCase("middle")) {
            gravity = 1;
        }
        return gravity;
    }

    /**
     * Wraps the avatar as an oval with a 2px border; -1 is the ARGB int for opaque white.
     */
    private static RoundedDrawable roundedAvatar(Drawable drawable) {
        RoundedDrawable avatar = (RoundedDrawable) RoundedDrawable.fromDrawable(drawable);
        avatar.setCornerRadius(1f);
        avatar.setBorderWidth(2.0f);
        avatar.setOval(true);
        avatar.setBorderColor(-1);
        return avatar;
    }

    /**
     * Filter for network levels that drops zero and negative values, so showNetworkLevel only ever
     * sees 1 or more.
     */
    private static Boolean isPositive(Integer level) {
        return level > 0;
    }

    /**
     * The level-list items are indexed from zero, so level 3 selects drawable level 2. Bounds are
     * set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws
     * nothing without them.
     */
    private void showNetworkLevel(int level) {
        Drawable indicator = getResources().getDrawable(R.drawable.level_list_network_indicator);
        if (indicator != null) {
            indicator.setLevel(level - 1);
            indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
            mTimeText.setCompoundDrawables(indicator, null, null, null);
        }
    }

    /**
     * A ViewStub can be inflated only once, so inflation and the room lookup happen on the first
     * call only. The lookup runs on the IO executor, drops null results and fills in the text on
     * the main thread. Later calls only make the text visible again, and it shows the layout's
     * default text until the lookup returns.
     */
    private void showWaitingOthers(ViewStub viewStub) {
        if (waitingView == null) {
            waitingView = viewStub.inflate();
            waitingText = (TextView) waitingView.findViewById(R.id.waiting);
            Observable<UpdateInfo> observable = Observable.just(callInfo.getExtraInfo())
                    .observeOn(Schedulers.from(ArchTaskExecutor.getIOThreadExecutor()))
                    .map((roomName) -> findRoom(roomName))
                    .filter((updateInfo) -> isNotNull(updateInfo))
                    .observeOn(AndroidSchedulers.mainThread());
            subscriptions.add(observable.subscribe((updateInfo) -> showWaitingText(updateInfo)));
        }
        if (waitingText != null) {
            waitingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocking repository query; the caller moves it onto the IO executor.
     */
    private UpdateInfo findRoom(String roomName) {
        return room.find(roomName);
    }

    private static Boolean isNotNull(UpdateInfo info) {
        return info != null;
    }

    /**
     * Inserts the room's display name into the waiting string; null rooms are filtered out before
     * this runs.
     */
    private void showWaitingText(UpdateInfo room) {
        waitingText.setText(String.format(getString(R.string.call_waiting_others), room.getDisplayName()));
    }

    /**
     * Hides only the text, not the inflated stub, and does nothing before the first show.
     */
    private void hideWaitingOthers() {
        if (waitingText != null) {
            waitingText.setVisibility(View.GONE);
        }

    }
    /**
     * Runs once from onViewCreated with the initial state and then on each 3005 message. The
     * toolbar's recording mark shows when either side records. The banner naming the recorder
     * appears only on enterprise cloud while others record, and is hidden in every other case.
     */
    private void handleRecordingState(RecordState recordState) {
        LOG.info("handleRecordingStateChanged RecordState= %s" + recordState);
        toolbar.setRecordingVisible(recordState.selfRecording || recordState.othersRecording);
        toolbar.setRecordEnabled(recordState.isRecordEnabled());
        toolbar.setOthersRecording(recordState.othersRecording);

        if (config.isEnterpriseCloud() && recordState.othersRecording) {
            recordingIndicator.show(recordState.recorder, getResources().getString(R.string.call_other_recording));
        } else {
            recordingIndicator.hide();
        }
    }

    /**
     * Has no observeOn upstream, so it runs on whatever thread the bus delivers message 6008.
     */
    private void onCameraChanged(CameraInfo info) {
        videoAvailable = false;

        this.sharingSession = info;

        reportCall(sharingSession);
    }

    /**
     * Skipped when either the camera or the call info is missing. Otherwise it posts a report of
     * device serial, camera and call URI under code 16.
     */
    private void reportCall(CameraInfo firstCamera) {
        if (firstCamera == null || callInfo == null) {
            return;
        }
        CallReport report = new CallReport(config.getDeviceSn(), firstCamera, callInfo.getCallUri());
        eventBus.post(Message2.obtain(16, report));
    }

    /**
     * Uses the application context so the toast does not hold the activity; when toasts are turned
     * off in config, the text is only logged.
     */
    private void showToast(String text) {
        if (config.isToastEnabled()) {
            ToastUtil.show(getActivity().getApplicationContext(), text);
        } else {
            LOG.info("NOT showToast since disabled");
        }
    }

    /**
     * Maps a record reason to a message. Both local-space reasons, the OK reason and any unknown
     * reason give null, so showRecordError stays silent for them. For example,
     * "RECORD_REASON_SERVER_SPACE_FULL" yields the record_server_full text.
     */
    private String getRecordErrorText(String reason) {
        int base;
        switch (reason) {
            case "RECORD_REASON_TIMEOUT":
                base = R.string.record_recording;
                break;
            case "RECORD_REASON_LOCAL_SPACE_FULL":
            case "RECORD_REASON_LOCAL_SPACE_WILL_FULL":
                return null;
            case "RECORD_REASON_SERVICE_UNAVAILABLE":
                base = R.string.record_service_unavailable;
                break;
            case "RECORD_REASON_SERVER_SPACE_FULL":
                base = R.string.record_server_full;
                break;
            case "RECORD_REASON_CONCURRENCY_LIMIT":
                base = R.string.record_max_limit;
                break;
            case "RECORD_REASON_EXPIRE":
                base = R.string.record_service_expire;
                break;
            case "USER_CONF_STORAGE_EXCEED":
                base = R.string.user_conf_storage_exceed;
                break;
            case "DEP_CONF_STORAGE_EXCEED":
                base = R.string.dep_conf_storage_exceed;
                break;
            case "ENT_CONF_STORAGE_EXCEED":
                base = R.string.ent_conf_storage_exceed;
                break;
            case "RECORD_REASON_OK":
            default:
                return null;
        }
        return getString(base);
    }

    /**
     * The base is wall-clock time, which matches onChronometerTick. That listener replaces the
     * text Chronometer would compute from elapsedRealtime.
     */
    private void startTimer() {
        mDurationText.setOnChronometerTickListener(this);
        mDurationText.setBase(System.currentTimeMillis());
        mDurationText.start();
    }

    /**
     * The listener is detached first so no tick writes text while the timer stops.
     */
    private void stopTimer() {
        mDurationText.setOnChronometerTickListener(null);
        mDurationText.stop();
    }

    private void setAvatar(String number, RoundedDrawable bm) {
        mVideoGroup.setLocalAvatar(bm, number);
    }

    private void initPlaceholder() {

    }

    private void onRefreshToolbar(Message2 message) {
        toolbar.refresh();
    }

    /**
     * Turns motion events into booleans, one output per input. Only an UP within 5px of the
     * preceding DOWN on both axes gives true; DOWN, MOVE and other events give false. For example,
     * a DOWN at (100,200) then an UP at (103,198) differs by 3 and 2 and gives true, while an UP
     * at (110,200) gives false.
     */
    static class TapFilterOperator implements Observable.Operator<Boolean, MotionEvent> {

        @Override
        public Subscriber<? super MotionEvent> call(Subscriber<? super Boolean> subscriber) {
            return new Subscriber<MotionEvent>(subscriber) {

                // Reused across events. After an UP it is reset to (0,0), not null, so a later UP
                // without a DOWN is compared against the origin.
                private PointF downPoint;

                @Override
                public void onCompleted() {
                    subscriber.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    subscriber.onError(e);
                }

                @Override
                public void onNext(MotionEvent event) {
                    boolean tap = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (downPoint == null) {
                            downPoint = new PointF(event.getX(), event.getY());
                        } else {
                            downPoint.set(event.getX(), event.getY());
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP && downPoint != null) {
                        tap = Math.abs(downPoint.x - event.getX()) < 5
                                && Math.abs(downPoint.y - event.getY()) < 5;
                        downPoint.set(0, 0);
                    }

                    subscriber.onNext(tap);
                }
            };
        }
    }

    /**
     * Posts the current call id under code 3110.
     */
    private void notifyConferenceState () {
        eventBus.post(Message2.obtain(3110, (int) callIdHolder.get()));
    }

    /**
     * A "push" action (any case) with non-empty content adds a size-48 item whose position comes
     * from parseGravity and whose speed comes from the scroll value, shows the view, then drops
     * the sticky 4162 message. Any other action, including a null one, hides, clears and removes
     * the view. A null command returns after the width is read.
     */
    private void handleDanmaku(Message2 message2) {
        LOG.info("handleDanmakuCMD: "+message2.toString());

        DanmakuCommand danmakuCmd = (DanmakuCommand) message2.getObject();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if (danmakuCmd == null) return;

        if (danmakuCmd.getAction() != null &&danmakuCmd.getAction().equalsIgnoreCase("push")) {
           if (danmakuCmd.getContent() == null||danmakuCmd.getContent().length() == 0) {
              LOG.info("handleDanmakuCMD  error with empty content although it is push");
              return;
           }

           DanmakuItem item = new DanmakuItem(getActivity(),""+danmakuCmd.getContent(),width);
           item.setTextSize(48);
           item.setPosition(parseGravity(danmakuCmd.getLocation()));
           item.setBaseSpeed(danmakuCmd.getScroll());
           danmakuView.addItem(item);
           danmakuView.setVisibility(View.VISIBLE);
           danmakuView.show();

           eventBus.removeSticky(4162);

        } else  {
           danmakuView.hide();
           danmakuView.clear();
           danmakuView.setVisibility(View.GONE);
        }
    }

    /**
     * Always posts the call id under 3111; the completion toast appears only on enterprise cloud.
     */
    private void onRecordDone() {
        eventBus.post(Message2.obtain(3111, (int)callIdHolder.get()));
        if (config.isEnterpriseCloud()) {
            showToast(getString(R.string.record_done_ent_cloud_meeting));
        }
    }

    /**
     * Arg1 of message 3112, read as a boolean, decides whether the toolbar's record control is
     * enabled.
     */
    private void handleMuteStatus (Message2 message) {
        boolean enabled = BooleanConverter.toBoolean(message.getArg1());
        toolbar.setRecordEnabled(enabled);
    }

    /**
     * The null check lets this run after the bound views are gone.
     */
    private void setFaceRecognition(boolean show) {
        if (mVideoGroup != null) {
            mVideoGroup.setShowFaceRecognition(show);
        }
    }

    /**
     * Runs only while hangingUp is false. The waiting prompt needs a meeting number, no layout
     * entries, no sharing, the full-preview template and zero remotes all at once. The toolbar can
     * be made visible here but is never hidden here. The whiteboard is set INVISIBLE rather than
     * GONE when sharing stops.
     */
    public void onCallStateChanged(Message2 msg) {
        CallState state = (CallState) msg.getObject();

        sharing = state.content != null;

        if (hasMeetingNumber) {
            boolean waitingOthers = CollectionUtils.isEmpty(state.layoutInfos)
                    && !sharing
                    && DefaultLayoutTemplate.FULL_PREVIEW == state.layoutTemplate.getPreview()
                    && state.remoteCount == 0;
            if (waitingOthers) {
                showWaitingOthers(mWaitingOthersViewStub);
            } else {
                hideWaitingOthers();
            }
        }

        mVideoGroup.updateLayout(sharing, state.layoutInfos, state.layoutTemplate);
        if (state.showToolbar) {
            toolbar.setVisible(true);
        }
        if (sharing) {
            whiteBoard.setVisibility(View.VISIBLE);
            whiteBoard.setSize(state.content.w, state.content.h);
        } else {
            whiteBoard.setVisibility(View.INVISIBLE);
        }
        toolbar.setSharing(sharing);
    }

    /**
     * The object names the media type and arg1 holds the mute flag. Types are matched exactly and
     * case-sensitively; anything other than the two listed is only logged.
     */
    public void onMediaMute(Message2 msg) {
        String type = (String) msg.getObject();
        boolean mute = BooleanConverter.toBoolean(msg.getArg1());
        switch (type) {
            case "MeidaType_Audio":
                mVideoGroup.setAudioMuted(mute);
                break;
            case "MeidaType_PeopleVideo":
                mVideoGroup.setVideoMuted(mute);
                break;
            default:
                LOG.error("requestMediaMute: unknown media type: " + type);
        }
    }


    /**
     * Arg1 is muted and arg2 is hand-up; their four combinations pick the tip. A tip is shown only
     * when the message carries a non-empty string and differs from the last one, so two
     * mute-without-hand-up messages in a row toast once. The toolbar update, the audio mute post
     * and the sticky removal happen every time.
     */
    public void onHandUpChanged(Message2 msg) {
        boolean muted = BooleanConverter.toBoolean(msg.getArg1());
        boolean handUp = BooleanConverter.toBoolean(msg.getArg2());

        if (!TextUtils.isEmpty((String) msg.getObject())) {
            int tipResource;
            if (handUp && muted){
                tipResource = R.string.call_mic_handup_tip;
            } else if (handUp && !muted) {
                tipResource = R.string.call_mic_handup_accepted;
            } else if (!handUp && muted) {
                tipResource = R.string.call_mic_mute_by_confernece_manager;

            } else {
                tipResource = R.string.call_mic_unmute_by_confernece_manager;
            }
            String tip = getString(tipResource);
            if (!tip.equals(lastMicTip)){
                showToast(tip);
                lastMicTip = tip;
            }
        }
        toolbar.setHandUpState(handUp, muted);

        eventBus.post(Message2.obtain(
                5000,
                (int) callIdHolder.get(),
                BooleanConverter.toInt(muted),
                "MeidaType_Audio"));
        eventBus.removeSticky(3075);
    }

    /**
     * Each action code either sets a message and falls through to the single post at the end, or
     * acts locally and returns early. Code 2 toggles the layout only when not sharing, code 4
     * sends the toolbar's current audio mute state, and code 10 forwards arg1 and arg2 unchanged.
     */
    public void onAction(Message2 msg) {
        int action = msg.getWhat();
        LOG.info("handleAction " + action);

        int callId = callIdHolder.get();
        EventBus target;
        Message2 message;
        switch (action) {
            case 1:
                target = eventBus;
                message = Message2.obtain(3082, callId, "Hang up");
                break;

            case 2:
                if (!sharing) {
                    mVideoGroup.toggleLayout();
                }
                return;

            case 3:
                target = eventBus;
                message = Message2.obtain(5000,callId,"MeidaType_PeopleVideo");
                break;

            case 4:
                target = eventBus;
                message = Message2.obtain(5000, callId,
                        BooleanConverter.toInt(toolbar.isAudioMuted()), "MeidaType_Audio");
                break;

            case 5:

                eventBus.post(Message2.obtain(4156, callInfo.getCallUri()));
                showToast(getString(R.string.call_mic_handup_request));
                return;
            case 6:
                target = eventBus;
                message = Message2.obtain(4157, callInfo.getCallUri());
                break;

            case 7:
                toggleStatistics();
                return;
            case 8:
                target = eventBus;
                message = Message2.obtain(5002);
                break;
            case 9:
                notifyConferenceState();
                return;
            case 15:
                onRecordDone();
                return;
            case 10:
                target = eventBus;
                message = Message2.obtain(6000, msg.getArg1(), msg.getArg2());
                break;

            case 17:
              setFaceRecognition(true);
                return;

            case 18:
                setFaceRecognition(false);
                return;
            case 11:
                target = eventBus;
                message = Message2.obtain(4171, callInfo.getCallUri());
                break;
            case 12:
                target = eventBus;
                message = Message2.obtain(5004, callId);
                break;

            default:
                LOG.warn("handleAction: unknown action" + action);
                return;
        }

        target.post(message);
    }

    /**
     * The composite and the subject are made here, before any view exists, so onViewCreated and
     * onTouch can use them. The camera subscription also depends on eventBus being set at this
     * point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
        touchSubject = PublishSubject.create();
        callInfo = callDataHolder.get();

        if (eventBus != null) {
            cameraSubscription = eventBus.observe(6008)
                    .map((msg) -> getSharingSession(msg))
                    .subscribe((session) -> onCameraChanged(session));
        }

    }

    private static CameraInfo getSharingSession(Message2 message2) {
        return (CameraInfo) message2.getObject();
    }

    /**
     * Without config, the hard-terminal layout is used as the fallback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (config != null) {
            return inflater.inflate(resolveLayout(), container, false);
        }

        return inflater.inflate(R.layout.fragment_conference_hard, container, false);
    }

    /**
     * Subscriptions are cleared before unbinding, so no handler reaches views that are about to
     * go. clear() leaves the composite usable for the next onViewCreated, unlike unsubscribe().
     */
    @Override
    public void onDestroyView() {
        stopTimer();
        mVideoGroup.clear();

        mVideoGroup.destroy();

        subscriptions.clear();

        unbinder.unbind();

        toolbar.release();

        volumeBar.release();

        mediaStatisticsView.dispose();

        super.onDestroyView();
    }

    /**
     * unsubscribe() leaves the composite unusable for good, which is why it is called only here,
     * after any view teardown.
     */
    @Override
    public void onDestroy() {
        RxUtils.unsubscribe(cameraSubscription);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * The toolbar shows on every resume; the volume bar stays hidden while content is being
     * shared.
     */
    @Override
    public void onResume() {
        super.onResume();

        toolbar.show();

        if (!sharing) {
            volumeBar.show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Scheduler mainThread = AndroidSchedulers.mainThread();

        // Must run first, because every bound field used below is null until then.
        unbinder = ButterKnife.bind(this, view);

        ViewStub whiteboardStub = ButterKnife.findById(view, R.id.whiteboard);
        // The stub is inflated here, and the whiteboard stays invisible until a call state reports
        // content.
        whiteBoard = (WhiteBoardView) whiteboardStub.inflate();
        whiteBoard.initViews();

        whiteBoard.setWhiteBoardViewListener(new WhiteBoardListener(eventBus));
        whiteBoard.setVisibility(View.INVISIBLE);
        whiteBoard.setDeviceUrl(config.getDeviceUrl());

        ViewStub recordingIndicatorStub = ButterKnife.findById(view, R.id.recording_indicator);
        recordingIndicator = new RecordIndicator(recordingIndicatorStub);

        View toolbarView = view.findViewById(R.id.toolbar);
        // Created before the call-info block because handleRecordingState uses both the toolbar
        // and the recording indicator.
        toolbar = new Toolbar(toolbarView);
        toolbar.attachStatusBar(mStatusBar);

        // update toolbar according to call state
        if (callInfo != null) {
            // If callInfo is null, hasMeetingNumber keeps its old value, which is false on a first
            // creation, so the branch below reads callInfo only when a number exists.
            hasMeetingNumber = !TextUtils.isEmpty(callInfo.getExtraInfo());
            handleRecordingState(callInfo.getRecordState());
        }

        if (hasMeetingNumber) {
            mMeetingNumberText.setText(String.format(getString(R.string.call_number), callInfo.getExtraInfo()));
        } else {
            mMeetingNumberText.setText(String.format(
                    getString(R.string.call_local_number), config.getSipNumber(), config.getDeviceName()));
        }

        mVideoGroup.setLayoutTemplate(LayoutConstants.CONFERENCE);

        startTimer();

        volumeBar = new VolumeBar(ButterKnife.findById(view, R.id.volume_bar));
        volumeBar.init();

        // The volume bar is the gesture listener. It receives gestures only while the whiteboard
        // is not visible, as decided in onTouch.
        gestureDetector = new GestureDetector(getActivity(), volumeBar);

        // The leaving filter runs on the delivering thread, before the switch to the main thread.
        subscriptions.add(eventBus.observe(3025)
                .filter(this::isNotLeaving)
                .observeOn(mainThread)
                .subscribe(this::onCallStateChanged));

        subscriptions.add(eventBus.observe(3084)
                .observeOn(mainThread)
                .subscribe(this::onMediaMute));

        subscriptions.add(eventBus.observe(3075)
                .observeOn(mainThread)
                .subscribe(this::onHandUpChanged));

        subscriptions.add(eventBus.observe(3113)
                .observeOn(mainThread).subscribe(this::onRefreshToolbar));

        subscriptions.add(eventBus.observe(4162)
                .observeOn(mainThread).subscribe(this::handleDanmaku ));

        subscriptions.add(toolbar.getActions()
                .observeOn(mainThread).subscribe((msg) -> onAction(msg)));

        subscriptions.add(eventBus.observe(3088)
                .observeOn(mainThread).subscribe((msg) -> updateStatisticsInfo(msg)));

        // Record errors are shown only on enterprise cloud and only when arg1 matches this call's
        // id.
        subscriptions.add(eventBus.observe(3089)
                .filter((msg) -> isEntMeeting(msg))
                .filter((msg) -> isSameCallId(msg))
                .observeOn(mainThread).subscribe((msg) -> showRecordError(msg)));

        // Incoming whiteboard batches are applied in order on the serial executor, off the main
        // thread.
        subscriptions.add(eventBus.observe(3094)
                .map((msg) -> getListPayload(msg))
                .observeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .subscribe(whiteBoard::applyMessages));

        // Both hang-up messages set the flag without a thread switch. onAction code 1 posts 3082
        // itself, so hanging up from the toolbar also stops later call state updates.
        subscriptions.add(eventBus.observe(3082)
                .subscribe((msg) -> markLeaving(msg)));
        subscriptions.add(eventBus.observe(3085).subscribe((msg) -> markHangingUp(msg)));

        // Captured before the load so the lambda uses the number as it was when the view was
        // built.
        String sipNumber = config.getSipNumber();
        String avatarUrl = config.getAvatarUrl();
        subscriptions.add(ImageLoader.load(avatarUrl, getResources(), R.drawable.ic_profile_client)
                .map(ConferenceFragment::roundedAvatar)
                .observeOn(mainThread)
                .subscribe((drawable) -> setAvatar(sipNumber, drawable)));


        //Video没有的提示语设置
        String noVideo ;
        // A network that is available but not connected gets the temporary hint instead of the
        // plain one.
        if (NetworkState.isAvailable() && !NetworkState.isConnected()){
            noVideo = getString(R.string.no_camera_temp);
        }else {
            noVideo = getString(R.string.no_camera);
        }
        // Reads videoAvailable only once, so camera changes that come later do not update this
        // hint.
        mVideoGroup.setNoCameraHint(videoAvailable, noVideo);

        mVideoGroup.setDisplayNameSize(config.getDisplayNameSize());

        subscriptions.add(eventBus.observe(3103)
                .observeOn(mainThread)
                .map((msg) -> parseBooleanFlag(msg))
                .subscribe(toolbar::setMicActive));

        danmakuView =(DanmakuView)view.findViewById(R.id.danmakuView);
        initPlaceholder();

        ViewStub viewStub = ButterKnife.findById(view, R.id.view_statistics_info);
        statisticsInfoView = new StatisticsInfoView(viewStub, eventBus);
        statisticsInfoView.setDetailsEnabled(true);

        viewStub = ButterKnife.findById(view, R.id.view_media_statistics);
        mediaStatisticsView = new StatisticsOverlay(viewStub, eventBus);


        // Drops touches under backpressure and turns the rest into tap flags, so toggleControls
        // gets true only for taps.
        subscriptions.add(touchSubject.onBackpressureDrop().lift(new TapFilterOperator())
                .observeOn(mainThread).subscribe(b -> toggleControls(b)));

        subscriptions.add(eventBus.observe(3005)
                .map((msg) -> getRecordState(msg))
                .observeOn(mainThread).subscribe(recordState -> handleRecordingState(recordState)));

        subscriptions.add(eventBus.observe(3112)
                .observeOn(mainThread).subscribe((msg) -> handleMuteStatus(msg)));

        // Extracts the level from the NetworkIndicatorLevel and filters out non-positive values
        // before the drawing step.
        subscriptions.add(eventBus.observe(3140)
                .map((msg) -> getNetworkLevel(msg))
                .map(NetworkIndicatorLevel::getNetLevel)
                .filter((Integer level) -> isPositive(level))
                .observeOn(mainThread)
                .subscribe((level) -> showNetworkLevel(level)));

        // Has no observeOn, so the overlay update runs on whatever thread the bus delivers message
        // 3115.
        subscriptions.add(eventBus.observe(3115)
                .map((msg) -> getStatisticsMap(msg))
                .subscribe((statistics) -> updateStatistics(statistics)));
    }

    private static Map getStatisticsMap(Message2 message2) {
        return (Map)message2.getObject();
    }

    private void updateStatistics(Map statistics) {
        mediaStatisticsView.update(statistics);
    }

    private static NetworkIndicatorLevel getNetworkLevel(Message2 message2) {
        return (NetworkIndicatorLevel) message2.getObject();
    }

    private static RecordState getRecordState(Message2 message2) {
        return (RecordState) message2.getObject();
    }

    private static Boolean parseBooleanFlag(Message2 msg) {
        return BooleanConverter.toBoolean(msg.getArg1());
    }

    private void markHangingUp(Message2 message2) {
        hangingUp = true;
    }

    private void markLeaving(Message2 message2) {
        hangingUp = true;
    }

    private static List getListPayload(Message2 message2) {
        return (List)message2.getObject();
    }

    /**
     * Compares the current call id with the id carried in arg1.
     */
    private Boolean isSameCallId(Message2 msg) {
        return callIdHolder.get().intValue() == msg.getArg1();
    }

    /**
     * Ignores the message and depends only on config.
     */
    private Boolean isEntMeeting(Message2 msg) {
        return config.isEnterpriseCloud();
    }

    /**
     * A null or empty text from the mapping means no toast.
     */
    private void showRecordError(Message2 msg) {
        String text = getRecordErrorText((String) msg.getObject());
        if (!TextUtils.isEmpty(text)) {
            showToast(text);
        }
    }

    private void updateStatisticsInfo(Message2 msg) {
        statisticsInfoView.updateInfo((StatisticsInfo) msg.getObject());
    }

    /**
     * Reads the flag at delivery time, so a call state that arrives after hang-up is dropped.
     */
    private Boolean isNotLeaving(Message2 message2) {
        return !hangingUp;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Measured against the wall-clock base set in startTimer. For example, 3725000 ms gives
        // 3725 s, which is shown as "01:02:05".
        long elapsedMillis = System.currentTimeMillis() - chronometer.getBase();
        long totalSeconds = elapsedMillis / 1000;
        String text = formatDuration(totalSeconds);
        chronometer.setText(String.format(getString(R.string.call_duration), text));
    }

    /**
     * Zero or negative gives "00:00:00", and under an hour gives "00:mm:ss", so 125 s gives
     * "00:02:05". For 3725 s, m=62 and h=1, so m becomes 2 and s=3725-3600-120=5, giving
     * "01:02:05". Over 99 hours is capped, so 360000 s gives h=100 and "99:59:59".
     */
    public String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }
        long m = seconds / 60;
        if (m < 60) {
            long s = seconds % 60;
            return "00:" + padZero(m) + ":" + padZero(s);
        }

        long h = m / 60;
        if (h > 99) {
            return "99:59:59";
        }
        m = m % 60;
        long s = (seconds - h * 3600 - m * 60);
        return padZero(h) + ":" + padZero(m) + ":" + padZero(s);
    }

    /**
     * Only 0 to 9 get a leading zero: 7 gives "07", 42 stays "42", and negatives are left
     * unchanged.
     */
    private String padZero(long origin) {
        String result;
        if (origin >= 0 && origin < 10) {
            result = "0" + Long.toString(origin);
        } else {
            result = "" + origin;
        }
        return result;
    }

    /**
     * The flag is the tap result from TapFilterOperator, so non-tap events do nothing. A tap hides
     * the toolbar and the volume bar together, or shows the toolbar and, when not sharing, the
     * volume bar.
     */
    private void toggleControls(Boolean autoHide) {
        //1，白板时不响应音量键。2，显示音量条时隐藏音量条。
        if (autoHide) {
            if (toolbar.isShowing()) {
                toolbar.hide();
                volumeBar.hide();
            } else {
                toolbar.show();
                if (!sharing)
                    volumeBar.show();
            }
        }

    }


    /**
     * The null checks cover touches that arrive before the view is built. The whiteboard takes the
     * touch while visible and the gesture detector takes it otherwise, but every event also feeds
     * the tap stream.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if (whiteBoard != null && whiteBoard.getVisibility()==View.VISIBLE) {
            whiteBoard.onTouchEvent(event);
        } else if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (touchSubject != null) {
            touchSubject.onNext(event);
        }
    }


    /**
     * Tapping the meeting number toggles the media statistics overlay; tapping the clock toggles
     * the call statistics view, the same view that toolbar action 7 toggles.
     */
    @OnClick({R.id.meeting_number, R.id.tv_time})
    void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.meeting_number:
                mediaStatisticsView.toggle();
                break;
            case R.id.tv_time:
                statisticsInfoView.toggle();
                break;
        }
    }

    /**
     * Shared by toolbar action 7 and a tap on the clock.
     */
    private void toggleStatistics() {
        statisticsInfoView.toggle();
    }

    /**
     * Sends whiteboard drawing out to the bus. Each callback builds its own one-item stream, moves
     * it onto the serial executor and buffers it by 200 ms or 100 items. Since that one-element
     * source completes at once, each posted list holds the single message, and the lists go out
     * under 3095.
     */
    static class WhiteBoardListener implements BoardMessageListener, Action1 {

        private final EventBus eventBus;
        private final Scheduler scheduler;

        WhiteBoardListener(EventBus eventBus) {
            this.eventBus = eventBus;
            // The serial executor keeps outgoing posts in the order the callbacks were made.
            scheduler = Schedulers.from(AsyncTask.SERIAL_EXECUTOR);
        }

        @Override
        public void onLineMessage(LineMessage message) {
            Observable.just(message)
                    .observeOn(scheduler)
                    .map(WhiteBoardListener::toSharingMessage)
                    .buffer(200, TimeUnit.MILLISECONDS, 100)
                    .subscribe(this);
        }

        @Override
        public void onSharingMessage(SharingMessage message) {
            Observable.just(message)
                    .observeOn(scheduler)
                    .buffer(200, TimeUnit.MILLISECONDS, 100)
                    .subscribe(this);
        }

        @Override
        public void call(Object t) {
            // Receives each buffered list from either callback and forwards it as a list of
            // SharingMessage.
            sendSharingList((List<SharingMessage>) t);
        }

        /**
         * Returns the same object, which the return type shows is already a SharingMessage.
         */
        public static SharingMessage toSharingMessage(LineMessage lineMessage) {
            return lineMessage;
        }

        public void sendSharingList(List<SharingMessage> messages) {
            eventBus.post(Message2.obtain(3095, messages));
        }
    }

}
