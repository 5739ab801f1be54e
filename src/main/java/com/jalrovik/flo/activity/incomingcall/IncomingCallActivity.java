/*
 * Shows an incoming call screen for the call index and call info passed in the launching intent,
 * and closes at once if either is missing. Event bus messages close the screen: a rejection, an
 * end of call, a disconnect of this call, or a network state that is not valid. Answer and hang-up
 * post bus messages with the call index, record the call and finish one second later. callIndex is
 * shared state: -1 means the call was already handled, and finish posts a reject only while it
 * still holds a real index. Ringtone work runs on AsyncTask's serial executor, and the profile
 * image URL is looked up on the IO executor.
 */
package com.jalrovik.flo.activity.incomingcall;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallInfo2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.flo.R;
import com.jalrovik.flo.data.UpdateInfo;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.module.RingtonePlayer;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.utils.RxUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;

import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class IncomingCallActivity extends Activity {

  /**
   * Index of the call from the "callIndex" extra. It is set to -1 once the call is answered or
   * hung up, so the later finish does not post a second reject.
   */
  private int callIndex;

  private static final Logger2 LOG = LoggerManager.getLogger("IncomingCallActivity");
  @Inject
  RecordRepository roomManager;
  @Inject
  DeviceApi restClient;

  @Inject
  EventBus eventBus;

  @BindView(R.id.circle)
  View mCircleView;
  @BindView(R.id.profile)
  ImageView mProfile;
  @BindView(R.id.displayName)
  TextView mDisplayName;

  /**
   * Created in onCreate before any subscription is added, and unsubscribed as a whole in
   * onDestroy.
   */
  private CompositeSubscription subscriptions;
  private Unbinder unbinder;

  /**
   * Read from the "callInfo" extra. It is non-null wherever it is used, because onCreate finishes
   * before setupEvents when it is null.
   */
  private CallInfo callInfo;

  private String normalizeUri(String remoteUri) {
    return roomManager.getProfileUrl(remoteUri);
  }

  /**
   * True for a state that is not valid, so only such states pass the filter and close the screen.
   */
  private static Boolean isPending(NetworkState it) {
    return !it.isValid();
  }

  private void setupEvents() {
    subscribeRingtone();
    // Message 1000 carries a NetworkState in obj.
    subscriptions.add(eventBus.observe(1000)
        .map(IncomingCallActivity::extractEvent)
        .filter(IncomingCallActivity::isPending)
        .subscribe(this::onNetworkStateChanged));

    // Only messages whose arg1 converts to false reach onCallRejected.
    subscriptions.add(eventBus.observe(2000)
        .filter(IncomingCallActivity::isValidCallId)
        .subscribe(this::onCallRejected));

    subscriptions.add(
        eventBus.observe(4005)
            .subscribe(this::onCallEnded));

    subscriptions.add(
        eventBus.observe(3004)
            .map(IncomingCallActivity::extractCallState)
            .subscribe(this::onCallStateChanged));

    // The rotation runs until onDestroy clears it.
    mCircleView
        .startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.circle_rotate));
    mDisplayName.setText(callInfo.getRemoteName());
  }

  /**
   * True when arg1 converts to false through BooleanConverter.
   */
  private static Boolean isValidCallId(Message2 it) {
    return !BooleanConverter.toBoolean(it.getArg1());
  }


  private static NetworkState extractEvent(Message2 it) {
    return (NetworkState) it.getObj();
  }

  private void onCallRejected(Message2 it) {
    finish();
  }

  private void onCallEnded(Message2 it) {
    finish();
  }

  private static CallInfo2 extractCallState(Message2 it) {
    return (CallInfo2) it.getObj();
  }

  /**
   * Only the disconnected state is handled, and only for the call this screen shows; every other
   * state and call id is ignored. After answer or hang-up callIndex is -1, so a later disconnect
   * of the same call no longer matches and saves no second record.
   */
  private void onCallStateChanged(CallInfo2 it) {
    switch (it.getCallState()) {
      case "CALL_STATE_DISCONNECTED":
        if (it.callId == callIndex) {
          saveCallRecord(false);
          finish();
        }
        break;
    }
  }

  private void onNetworkStateChanged(NetworkState it) {
    finish();
  }

  @OnClick void onClickAnswer() {
    boolean isConfInvite = getIntent().getBooleanExtra("isConfInvite", false);
    // Message 3081 carries the index as arg1, the converted conference-invite flag as arg2 and the
    // call info as obj. The index is reset right after, so that finish does not also post a
    // reject.
    eventBus.post(Message2.obtain(3081, callIndex, BooleanConverter.toInt(isConfInvite), callInfo));
    resetCallIndex();
    saveCallRecord(true);
    finishDelayed();
  }

  private void resetCallIndex() {
    callIndex = -1;
  }

  /**
   * Does nothing once the call is handled, so a tap after answering or a second tap posts nothing.
   */
  @OnClick void onClickHangup() {
    if (callIndex != -1) {
      // The reject is posted here, and the index is reset right after so that finish does not post
      // it a second time.
      eventBus.post(Message2.obtain(3082, callIndex, "reject"));
      resetCallIndex();
      saveCallRecord(false);
      finishDelayed();
    }
  }

  /**
   * The finish is posted on the circle view, so it runs on the main thread one second later.
   */
  private void finishDelayed() {
    mCircleView.postDelayed(this::finish, 1000);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must come before setupEvents, which uses eventBus and roomManager.
    ComponentLocator.getAppComponent(this)
        .inject(this);

    subscriptions = new CompositeSubscription();
    // Turns the screen on and keeps it on while the call screen is shown.
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_incomingcall);

    unbinder = ButterKnife.bind(this);

    callIndex = getIntent().getIntExtra("callIndex", -1);
    callInfo = getIntent().getParcelableExtra("callInfo");

    // If only callInfo is missing, callIndex is still set, so finish also posts a reject for that
    // index. subscriptions already exists, so onDestroy can still unsubscribe it.
    if (callIndex == -1 || callInfo == null) {
      finish();
      return;
    } else {
      setupEvents();
    }

    final DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_profile_client)
        .showImageOnFail(R.drawable.ic_profile_client)
        .showImageOnLoading(R.drawable.ic_profile_client)
        .build();

    // The remote URI is mapped to a profile URL through roomManager on the IO executor, then shown
    // on the main thread. The subscription sits in subscriptions so that onDestroy cancels it.
    subscriptions.add(
        Observable.just(callInfo.getRemoteURI())
            .observeOn(Schedulers.from(ArchTaskExecutor.getIOThreadExecutor()))
            .map(this::normalizeUri)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((String profileUrl) -> showProfile(options, profileUrl)));
  }

  /**
   * unbind sets the bound view fields to null, so the animation is cleared before that.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    mCircleView.clearAnimation();
    RxUtils.unsubscribe(subscriptions);
    unbinder.unbind();
  }

  private void showProfile(DisplayImageOptions options, String profileUrl) {
    loadProfile(options, profileUrl);
  }

  /**
   * A null or empty URL leaves the image from the layout in place.
   */
  private void loadProfile(DisplayImageOptions options, String profileUrl) {
    LOG.info("adjustOutLayout profile: %s", profileUrl);
    if (!TextUtils.isEmpty(profileUrl)) {
      ImageLoader.getInstance()
          .displayImage(profileUrl, mProfile, options);
    }
  }

  /**
   * Stores the call in an UpdateInfo with reused fields: version name holds the remote name, app
   * URL the remote URI, file size the time in ms, and channel the caller number when present. The
   * version code is 1 when accepted and 3 otherwise.
   */
  private void saveCallRecord(boolean accepted) {
    UpdateInfo updateInfo = new UpdateInfo();
    updateInfo.setVersionName(callInfo.getRemoteName());
    updateInfo.setAppUrl(callInfo.getRemoteURI());
    updateInfo.setFileSize(System.currentTimeMillis());

    // The parsed map may be null, and a missing or empty caller_number leaves the channel unset.
    Map<String, String> paramsMap = JsonUtils.parseStringMap(callInfo.getAppend());
    if (paramsMap != null) {
      String callerNumber = paramsMap.get("caller_number");
      if (!TextUtils.isEmpty(callerNumber)) {
        updateInfo.setChannel(callerNumber);
      }
    }

    updateInfo.setVersionCode(accepted ? 1 : 3);
    // The channel is read here and passed on, so the bus message carries the caller number or
    // whatever the channel held before.
    String channel = updateInfo.getChannel();
    ArchTaskExecutor.getIOThreadExecutor().execute(() -> persistRecord(updateInfo, channel));
  }

  /**
   * Runs on the IO executor. The insert comes before the message 1 post, which carries the channel
   * as obj.
   */
  private void persistRecord(UpdateInfo updateInfo, String channel) {
    // The stored profile of the remote uri is looked up here, off the main thread, like the insert.
    updateInfo.setMd5(roomManager.getProfileUrl(updateInfo.getAppUrl()));
    roomManager.insertRecord(updateInfo);
    eventBus.post(Message2.obtain(1, channel));
  }

  /**
   * Status 0 loads the ring sound, 1 resumes play unless the screen is finishing, 3 releases the
   * player, and any other value is only logged.
   */
  void handleRingtone(int status) {
    LOG.debug("handleRingtone() called with: status = [" + status + "]");
    RingtonePlayer player = RingtonePlayer.getInstance();
    switch (status) {
      case 0:
        player.init(getApplicationContext(), R.raw.ring);
        break;
      case 1:
        // plays unless finishing, otherwise the player is released
        if (!isFinishing()) {
          player.resume();
          break;
        }
        player.release();
        break;
      case 3:
        player.release();
        break;
      default:
        LOG.warn("unhandle ringtone status" + status);
    }
  }

  /**
   * Status changes are handled on the serial executor, which also runs the pause from
   * releaseRingtone, so player calls run one at a time in order.
   */
  private void subscribeRingtone() {
    RingtonePlayer player = RingtonePlayer.getInstance();
    subscriptions.add(player.observeStatus()
        .observeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
        .subscribe(this::handleRingtone));
  }

  private static void stopRingtone() {
    RingtonePlayer.getInstance().pause();
  }

  private void releaseRingtone() {
    AsyncTask.SERIAL_EXECUTOR.execute(IncomingCallActivity::stopRingtone);
  }

  /**
   * super.finish runs first, then the ringtone is paused and the call is rejected if it is still
   * unhandled.
   */
  @Override public void finish() {
    super.finish();
    releaseRingtone();
    rejectCall();
  }

  private void rejectCall() {
    if (callIndex != -1) {
      eventBus.post(Message2.obtain(3082, callIndex, "reject"));
    }
  }
}
