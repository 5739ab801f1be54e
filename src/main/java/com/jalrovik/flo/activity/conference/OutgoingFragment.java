/*
 * Runs the outgoing-call screen. It shows the dialed number from the fragment arguments, spins a
 * circle animation, and drives a shared RingtonePlayer from that player's own status stream.
 * Messages of type 1 on callController that carry the same number trigger a contact lookup in
 * roomManager. A found contact replaces the shown name and loads a profile image. The hangup
 * button posts an end-call message and finishes the activity, while subscriptions are created in
 * onViewCreated and torn down in onDestroyView, which also queues a ringtone pause.
 */
package com.jalrovik.flo.activity.conference;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.data.UpdateInfo;
import com.jalrovik.flo.module.RingtonePlayer;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.utils.RxUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class OutgoingFragment extends Fragment {
  private static final Logger2 logger = LoggerManager.getLogger("OutgoingFragment");

  RecordRepository roomManager;

  @BindView(R.id.displayName) TextView mDisplayName;
  @BindView(R.id.profile) ImageView mProfile;
  @BindView(R.id.circle) ImageView mCircle;

  javax.inject.Provider<Integer> participantCount;
  EventBus callController;

  /**
   * number is null when no arguments were given and empty when the bundle lacks "number";
   * isSameNumber compares it null-safely with TextUtils.equals.
   */
  private String number; private Unbinder unbinder;

  private rx.subscriptions.CompositeSubscription subscriptions;

  private RingtonePlayer ringtone;


  private UpdateInfo queryContact(String number) {
    return roomManager.findContact(number);
  }

  private static Boolean hasContact(UpdateInfo contact) {
    return contact != null;
  }

  private static String extractValue(Message2 msg) {
    return (String) msg.getObj();
  }

  /**
   * Status callbacks run on AsyncTask.SERIAL_EXECUTOR, the same executor runOnBackground uses, so
   * init, resume, release and the final pause run one at a time in submission order.
   */
  private void subscribeStatus() {
    ringtone = RingtonePlayer.getInstance();
    subscriptions.add(ringtone
        .observeStatus()
        .observeOn(rx.schedulers.Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
        .subscribe(this::handleRingtone));
  }

  /**
   * The name is only replaced when the contact's version name is non-empty. An empty md5 value
   * skips the image load, so mProfile keeps its current drawable; otherwise the options show the
   * default profile drawable while loading or on failure.
   */
  private void bindContact(UpdateInfo updateInfo, com.nostra13.universalimageloader.core.DisplayImageOptions options) {
    if (!TextUtils.isEmpty(updateInfo.getVersionName())) {
      mDisplayName.setText(updateInfo.getVersionName());
    }
    String url = updateInfo.getMd5();
    logger.info("adjustOutLayout profile: %s", url);
    if (!TextUtils.isEmpty(url)) {
      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, mProfile, options);
    }
  }

  private void updateDisplay(com.nostra13.universalimageloader.core.DisplayImageOptions options, UpdateInfo updateInfo) {
    bindContact(updateInfo, options);
  }

  private Boolean isSameNumber(String number) {
    return TextUtils.equals(this.number, number);
  }

  private void runOnBackground() {
    AsyncTask.SERIAL_EXECUTOR.execute(()->OutgoingFragment.this.stopRingtone());
  }

  private void stopRingtone() {
    ringtone.pause();
  }

  /**
   * Status 0 initialises the player with the ring sound, 1 resumes it, 3 releases it, and any
   * other value is only logged.
   */
  void handleRingtone(int state) {
    logger.debug("handleRingtone() called with: status = [" + state + "]");

    switch (state) {
      case 0:
        Activity activity = getActivity();
        // Initialisation needs an activity context, so a status arriving while no activity is
        // attached is dropped.
        if(activity==null){return;}
        ringtone.init(activity, R.raw.ring);
        break;
      case 1:
        // a detached fragment releases the ringtone instead of resuming it
        if(this.isDetached()) {
          ringtone.release();
          return;
        }
        ringtone.resume();
        break;
      case 3:
        ringtone.release();
        break;
      default:
        logger.warn("unhandle ringtone status" + state);
        break;
    }
  }

  /**
   * participantCount is read at click time, so the message carries the count current at hangup.
   */
  @SuppressWarnings("WeakerAccess")
  @OnClick(R.id.hangup) public void onClick() {
    //endCall.
    callController.post(Message2.obtain(3082, participantCount.get(), "endCall"));
    if(getActivity()!=null)
      getActivity().finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      number = bundle.getString("number", "");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_outgoing, container, false);
  }

  /**
   * The pause is queued before the status subscription is cancelled, and the binder is released
   * last because mCircle is still used above it.
   */
  @Override public void onDestroyView() {
    runOnBackground();
    mCircle.clearAnimation();
    RxUtils.unsubscribe(subscriptions);
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // subscriptions must exist before subscribeStatus and the contact pipeline below add to it.
    subscriptions = new rx.subscriptions.CompositeSubscription();
    unbinder = ButterKnife.bind(this, view);

    Context context = getActivity().getApplicationContext();
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.circle_rotate);
    mCircle.startAnimation(animation);

    subscribeStatus();

    // The raw number stays visible until a matching contact arrives.
    mDisplayName.setText(number);

    com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(
        R.drawable.ic_profile_client)
        .showImageOnFail(R.drawable.ic_profile_client)
        .showImageOnLoading(R.drawable.ic_profile_client).build();

    // The lookup runs on whatever thread callController emits on, since observeOn comes after it.
    // For example, a type-1 message whose object is the String "555" while number is "555" is
    // looked up, and a null result is dropped on the main thread before updateDisplay.
    subscriptions.add(callController
        .observe(1)
        .map(OutgoingFragment::extractValue)
        .filter(this::isSameNumber)
        .map(this::queryContact)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .filter(OutgoingFragment::hasContact)
        .subscribe(contact -> updateDisplay(options, contact))
    );
  }
}
