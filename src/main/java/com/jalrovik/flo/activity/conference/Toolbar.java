/*
 * Drives a conference-call toolbar built over an existing view tree, turning button clicks and key
 * presses into Message2 actions published on actionSubject, which getActions exposes. Toggle-style
 * clicks go through idSubject, are grouped per view id and counted in one-second windows before a
 * code from keyIdMap is sent; hangup, recording and finish-speaking send at once. Key events from
 * the buttons reach onKey, which shows or hides the bar, turns digit presses into long-press or
 * repeat actions and forwards d-pad keys while hidden. The class is also the OnSubscribe of an
 * auto-hide stream: each emitDefault restarts a five-second debounce that ends in hide, and
 * isInteractive gates clicks to a visible, non-animating bar.
 */
package com.jalrovik.flo.activity.conference;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.valvirex.message.Message2;
import com.jalrovik.check.Preconditions;
import com.jalrovik.flo.R;

import rx.Subscriber;
import rx.Subscription;
import rx.internal.operators.OperatorDistinctUntilChanged;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Toolbar implements View.OnKeyListener, rx.Observable.OnSubscribe<Integer> {

  private Context context;
  private boolean visible;
  private boolean animating;
  /**
   * The single subscriber of the auto-hide stream, set through call and setKeyListener;
   * emitDefault pushes into it.
   */
  private Subscriber<? super Integer> subscriber;
  protected View rootView;
  private final rx.subscriptions.CompositeSubscription subscriptions;
  rx.subjects.Subject<Message2, Message2> actionSubject;
  rx.subjects.Subject<Integer, Integer> idSubject;
  private rx.subjects.PublishSubject<KeyEvent> keySubject;
  private RelativeLayout topBar;

  /**
   * Time and key code of the last digit ACTION_DOWN, used by onKey to tell a new press from a
   * quick second press of the same digit.
   */
  private long lastKeyTime;

  private Subscription repeatSubscription;
  private boolean repeating = false;
  private int lastKeyCode = -1;

  /**
   * Maps view ids to action codes; an id missing from it reads as 0, which bindClicks filters out.
   */
  SparseIntArray keyIdMap;
  private final SparseIntArray digitKeyMap;

  private Unbinder unbinder;

  @BindView(R.id.layout) View mLayout;
  @BindView(R.id.white_board) TextView mWhiteBoard;
  @BindView(R.id.recording_tv) TextView mRecording;
  @BindView(R.id.hang_up) View mHangup;
  @BindView(R.id.pip) View mSwitchPreview;
  @BindView(R.id.camera) View mCamera;
  @BindView(R.id.mic) TextView mMic;
  @BindView(R.id.raise_hand) View mRaiseHand;
  @BindView(R.id.hand_down) View mHandDown;
  @BindView(R.id.finish_speaking) View mFinishSpeaking;
  @BindDimen(R.dimen.conference_toolbar_height) int mToolbarHeight;
  @BindDimen(R.dimen.status_bar_height) int mStatusBarHeight;

  private boolean hasHandActive() {
    return  mRaiseHand.getVisibility() == View.VISIBLE
        || mHandDown.getVisibility() == View.VISIBLE
        || mFinishSpeaking.getVisibility() == View.VISIBLE;
  }

  /**
   * Maps d-pad and zoom key codes to the indexes 0 to 5 that buildKeyAction sends while the bar is
   * hidden.
   */
  private final SparseIntArray dpadKeyMap;

  public Toolbar(View rootView) {
    this.rootView = rootView;
    context = rootView.getContext();
    unbinder = ButterKnife.bind(this, rootView);
    keyIdMap = new SparseIntArray(11);
    keyIdMap.put(R.id.hang_up, 1);
    keyIdMap.put(R.id.pip, 2);
    keyIdMap.put(R.id.camera, 3);
    keyIdMap.put(R.id.mic, 4);
    keyIdMap.put(R.id.raise_hand, 5);
    keyIdMap.put(R.id.hand_down, 6);
    keyIdMap.put(R.id.layout, 8);
    keyIdMap.put(R.id.finish_speaking, 11);
    keyIdMap.put(R.id.white_board, 12);

    dpadKeyMap = new SparseIntArray(6);
    dpadKeyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 0);
    dpadKeyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
    dpadKeyMap.put(KeyEvent.KEYCODE_DPAD_UP, 2);
    dpadKeyMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 3);
    dpadKeyMap.put(KeyEvent.KEYCODE_ZOOM_IN, 4);
    dpadKeyMap.put(KeyEvent.KEYCODE_ZOOM_OUT, 5);

    digitKeyMap = new SparseIntArray(10);
    digitKeyMap.put(KeyEvent.KEYCODE_0, 0);
    digitKeyMap.put(KeyEvent.KEYCODE_1, 1);
    digitKeyMap.put(KeyEvent.KEYCODE_2, 2);
    digitKeyMap.put(KeyEvent.KEYCODE_3, 3);
    digitKeyMap.put(KeyEvent.KEYCODE_4, 4);
    digitKeyMap.put(KeyEvent.KEYCODE_5, 5);
    digitKeyMap.put(KeyEvent.KEYCODE_6, 6);
    digitKeyMap.put(KeyEvent.KEYCODE_7, 7);
    digitKeyMap.put(KeyEvent.KEYCODE_8, 8);
    digitKeyMap.put(KeyEvent.KEYCODE_9, 9);

    subscriptions = new rx.subscriptions.CompositeSubscription();
    actionSubject = rx.subjects.PublishSubject.create();
    idSubject = rx.subjects.PublishSubject.create();
    Toolbar self = this;
    // clicks are grouped by view id, each group handled by bindClicks
    subscriptions.add(
      idSubject
          .groupBy(Toolbar::identity)
          .subscribe(self::bindClicks));

    // Subscribing calls call(self), which registers the subscriber and emits 0 at once, so the bar
    // hides five seconds after construction unless later emissions restart the debounce.
    subscriptions.add(
        rx.Observable
            .create(self)
            .debounce(5L, TimeUnit.SECONDS)//hide after 5s
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(self::onAutoHide));

    // Consecutive events with the same action and key code collapse into one, so a held key sends
    // one down message; for example DOWN LEFT, DOWN LEFT, UP LEFT yields two messages with index
    // 0, flagged 1 then 0.
    keySubject = rx.subjects.PublishSubject.create();
    keySubject
        .lift(new OperatorDistinctUntilChanged<KeyEvent, KeyEvent>((keyEvent, keyEvent2) ->
            keyEvent.getAction() == keyEvent2.getAction()
            && keyEvent.getKeyCode() == keyEvent2.getKeyCode()))
        .map(self::buildKeyAction)
        .subscribe((rx.Observer<Message2>) actionSubject);

    // Each non-null button forwards its key events to onKey.
    rx.Observable.from(Arrays.asList(mHangup, mCamera, mSwitchPreview, mMic, mRaiseHand, mHandDown, mFinishSpeaking, mLayout, mRecording, mWhiteBoard))
              .filter(Toolbar::isNotNull)
              .subscribe(self::listenKeys);
  }

  /**
   * Builds a message with code 10, the d-pad index and 1 for ACTION_DOWN or 0 otherwise; onKey
   * only forwards keys present in dpadKeyMap.
   */
  private Message2 buildKeyAction(KeyEvent event) {
    return Message2.obtain(10, dpadKeyMap.get(event.getKeyCode()), event.getAction() == KeyEvent.ACTION_DOWN? 1 : 0);
  }

  private static Boolean isNotNull(View view) {
    return view != null;
  }

  private void listenKeys(View self) {
    self.setOnKeyListener(this);
  }

  /**
   * Each group holds clicks of one view id, and only an odd number of clicks in a one-second
   * window sends anything. A toggle clicked twice within the window returns to its state without a
   * message, and an empty window is dropped. For example three camera clicks in one window send
   * one message with code 3, and sending also restarts the auto-hide timer.
   */
  private void bindClicks(rx.observables.GroupedObservable<Integer, Integer> events) {
    Toolbar self = this;
    subscriptions.add(events
        .filter(self::canHandleInput)
        .buffer(1L, TimeUnit.SECONDS)
        .filter(Toolbar::hasOddSize)
        .map(Toolbar::firstOf)
        .map(keyIdMap::get)
        .filter(Toolbar::isNonZero)
        .doOnNext(self::onKeyTimeout)
        .map(Message2::obtain)
        .subscribe((rx.Observer<Message2>) actionSubject));
  }

  private void onKeyTimeout(Integer key) {
    emitDefault();
  }

  private Boolean canHandleInput(Integer b) {
    return isInteractive();
  }

  private static Boolean isNonZero(Integer integer) {
    return integer != 0;
  }

  private static Integer firstOf(List<Integer> values) {
    return values.get(0);
  }

  private static Boolean hasOddSize(List<Integer> values) {
    return values.size() % 2 == 1;
  }

  private static Integer identity(Integer integer) {
    return integer;
  }

  private void onAutoHide(Integer position) {
    hide();
  }

  /**
   * Flips the view's activated state and returns the new value, which the callers use to pick the
   * label.
   */
  private static boolean toggleActivated(TextView v) {
    boolean activated = !v.isActivated();
    v.setActivated(activated);
    return activated;
  }

  /**
   * Does nothing before the auto-hide stream is subscribed or after release has unsubscribed it.
   */
  private void emitDefault() {
    if (subscriber != null && !subscriber.isUnsubscribed()) {
      subscriber.onNext(0);
    }
  }

  public rx.Observable<Message2> getActions() {
    return actionSubject;
  }

  /**
   * Hangup skips the per-id buffer, so it is sent with code 1 on the first click.
   */
  @OnClick(R.id.hang_up) public void onClickHangup(View v) {
    if(isInteractive()) {
      actionSubject.onNext(Message2.obtain(1));
    }
  }

  /**
   * The label changes at once while the message waits for the one-second window in bindClicks.
   */
  @OnClick (R.id.pip) @Optional
  public void onClickSwitchPreview(TextView textView) {
    if(isInteractive()) {
      textView.setText(toggleActivated(textView) ? R.string.call_show_pip : R.string.call_hide_pip);
      idSubject.onNext(R.id.pip);
    }
  }

  @OnClick (R.id.camera) public void onClickCamera(TextView textView) {
    if (isInteractive()) {
      textView.setText(toggleActivated(textView) ? R.string.call_video_open : R.string.call_video_close);
      idSubject.onNext(R.id.camera);
    }
  }

  @OnClick(R.id.mic) public void OnClickMic(TextView v) {
    if(isInteractive()) {
      if (v != null) {
        updateMuteText(v);
      }
      idSubject.onNext(R.id.mic);
    }
  }

  private void updateMuteText(TextView v) {
    int resId = toggleActivated(v) ? R.string.call_audio_unmute : R.string.call_audio_mute;
    v.setText(resId);
  }

  /**
   * After this click hand down is shown and focused in place of raise hand.
   */
  @OnClick(R.id.raise_hand) public void OnClickRaiseHand(TextView v) {
    if(isInteractive()) {
      v.setVisibility(View.GONE);
      mHandDown.setVisibility(View.VISIBLE);
      mHandDown.requestFocus();
      idSubject.onNext(R.id.raise_hand);
    }
  }

  @OnClick(R.id.white_board)
  public void onClickWhiteBoard(TextView v) {
    if(isInteractive()) {
      int resId = toggleActivated(v) ? R.string.call_white_board_close : R.string.call_white_board_open;
      v.setText(resId);
      idSubject.onNext(R.id.white_board);
    }
  }

  @OnClick(R.id.hand_down) public void onClickHandDown(TextView v) {
    if(isInteractive()) {
    v.setVisibility(View.GONE);
    mRaiseHand.setVisibility(View.VISIBLE);
    mRaiseHand.requestFocus();
    idSubject.onNext(R.id.hand_down);
    }
  }

  /**
   * Sends 9 when the button is not activated and 15 when it is; the activated state itself only
   * changes through setRecordingActive.
   */
  @OnClick(R.id.recording_tv)
  public void onRecordingClicked(TextView v) {
    if (isInteractive()) {
      boolean showRecord = !v.isActivated();
      actionSubject.onNext(Message2.obtain(showRecord ? 9 : 15));
    }
  }

  /**
   * The layout view's id maps to code 8 in keyIdMap.
   */
  @OnClick(R.id.layout) public void onSimpleViewClicked(View v) {
    if (isInteractive()) {
      idSubject.onNext(v.getId());
    }
  }

  /**
   * Returning false leaves every event unconsumed, so the view's own key handling still runs after
   * this.
   */
  @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          hide();
          break;

        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_F1:
          show();
          break;

        case KeyEvent.KEYCODE_POUND:
          actionSubject.onNext(Message2.obtain(8));
          break;

        case KeyEvent.KEYCODE_STAR:
          actionSubject.onNext(Message2.obtain(7));
          break;
        // The mic toggles when it is visible or no hand button shows. Otherwise only a visible
        // finish-speaking button reacts, in the same way as onFinishSpeakingClicked, and a visible
        // raise-hand or hand-down button makes the key do nothing.
        case KeyEvent.KEYCODE_MUTE:
          if(mMic.getVisibility() == View.VISIBLE || !hasHandActive()) {
            updateMuteText(mMic);
            actionSubject.onNext(Message2.obtain(4));
          } else if (mFinishSpeaking.getVisibility() == View.VISIBLE) {
            mFinishSpeaking.setVisibility(View.GONE);
            mRaiseHand.setVisibility(View.VISIBLE);
            mRaiseHand.requestFocus();
            actionSubject.onNext(Message2.obtain(11));
          }
          break;
      }
    }
    // A digit ACTION_DOWN more than 1000 ms after the previous one, or of another digit, starts a
    // one-second timer that sends code 13 with the digit. A second press of the same digit after
    // more than 200 ms but within 1000 ms cancels the timer and sends code 16 once, and repeating
    // blocks further 16s until a new press resets it. Example: 5 at 0 ms then 5 at 300 ms sends
    // (16, 5); 5 alone sends (13, 5) at 1000 ms.
    if(digitKeyMap.indexOfKey(keyCode) >= 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
      long current = SystemClock.elapsedRealtime();
      if((current - lastKeyTime) > 1000 || lastKeyCode != event.getKeyCode()) {//expired
        repeating = false;
        if (repeatSubscription != null) {
          repeatSubscription.unsubscribe();
        }
        repeatSubscription = rx.Observable.timer(1000L, TimeUnit.MILLISECONDS)
                 .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                 .take(1)
                 .subscribe(time -> sendLongPress(keyCode, time));
      } else {
        if(!repeating && ((current - lastKeyTime) > 200)) {
          if (repeatSubscription != null) {
            repeatSubscription.unsubscribe();
          }
          actionSubject.onNext(Message2.obtain(16, digitKeyMap.get(keyCode)));
          repeating = true;
        }
      }
      lastKeyTime = current;
      lastKeyCode = event.getKeyCode();
    }
    // While hidden only mapped d-pad keys pass to keySubject; while visible any key restarts the
    // auto-hide timer.
    if (!visible) {
      if (dpadKeyMap.indexOfKey(keyCode) >= 0) {
        keySubject.onNext(event);
      }
    } else {
      emitDefault();
    }
    return false;
  }

  boolean isInteractive() {
    return visible && !animating;
  }

  private void sendLongPress(int keyCode, Long aLong) {
    actionSubject.onNext(Message2.obtain(13, digitKeyMap.get(keyCode)));
  }

  public void setTopBar(RelativeLayout topBar) {
    this.topBar = topBar;
  }

  /**
   * Called when the auto-hide observable is subscribed in the constructor.
   */
  @Override public void call(Subscriber<? super Integer> subscriber) {
    setKeyListener(subscriber);
  }

  public void setKeyListener(Subscriber<? super Integer> subscriber) {
    // A second registration fails the precondition, so only one auto-hide subscriber can exist.
    Preconditions.checkArgument(this.subscriber == null, "Key listener only can be subscribe once.");
    this.subscriber = subscriber;
    emitDefault();
  }

  // mic on/off
  public boolean isMicActive() {
    return mMic.isActivated();
  }

  /**
   * Only writes when the state changes; an activated mic shows the unmute label.
   */
  public void setMicActive(boolean active) {
      if (active != mMic.isActivated()) {
          mMic.setActivated(active);
          mMic.setText(!active? R.string.call_audio_mute : R.string.call_audio_unmute);
      }
  }

  /**
   * When focused the mic is hidden and active chooses raise hand, otherwise finish speaking; on
   * the active path finish speaking is hidden only if raise hand was not already visible. When not
   * focused every hand button is hidden and the mic shows with its activated state set to active.
   */
  public void updateHandState(boolean focused, boolean active) {
    if (focused) {
      mMic.setVisibility(View.GONE);
      if (active) {
        mHandDown.setVisibility(View.GONE);
        if (mRaiseHand.getVisibility() != View.VISIBLE) {
          mRaiseHand.setVisibility(View.VISIBLE);
          mFinishSpeaking.setVisibility(View.GONE);
        }
      } else {
        mRaiseHand.setVisibility(View.GONE);
        mHandDown.setVisibility(View.GONE);
        mFinishSpeaking.setVisibility(View.VISIBLE);
        mHandDown.getVisibility();
      }
    } else {
      mFinishSpeaking.setVisibility(View.GONE);
      mMic.setVisibility(View.VISIBLE);
      mRaiseHand.setVisibility(View.GONE);
      mHandDown.setVisibility(View.GONE);
      setMicActive(active);
    }
  }

  public void setLayoutVisible(boolean visible) {
    mLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * Animation only starts when the bar was hidden, but emitDefault always runs, so show on a
   * visible bar just restarts the five-second auto-hide timer.
   */
  public void show() {
    if(!visible) {
      visible = true;

      //noinspection ConstantConditions
      if (topBar != null) {
        ViewPropertyAnimator animator = topBar.animate();
        animator.cancel();
        animator.alpha(1f).translationY(0).setDuration(200);
        animator.start();
      }
      // Cancelling first stops a running hide animation from finishing after this one.
      ViewPropertyAnimator animator = rootView.animate();
      animator.cancel();
      animator.alpha(1f).translationY(0).setDuration(200);

      // The listener stays on the view's ViewPropertyAnimator, so later hide animations also set
      // animating and block clicks until they end or are cancelled.
      animator.setListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationCancel(Animator animation) {
          super.onAnimationCancel(animation);
          animating = false;
        }

        @Override public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          animating = false;
        }

        @Override public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          animating = true;
        }
      });
      animator.start();
      mLayout.requestFocus();
    }
    emitDefault();
  }

  /**
   * visible drops at once, so clicks stop before the 500 ms slide ends; the root view moves down
   * by the toolbar height and the top bar up by the status bar height. No emitDefault here, so the
   * auto-hide timer is not restarted.
   */
  public void hide() {
    visible = false;
    //noinspection ConstantConditions
    if (topBar != null) {
      ViewPropertyAnimator topAnimator = topBar.animate();
      topAnimator.cancel();
      topAnimator.alpha(0f).translationY(-mStatusBarHeight).setDuration(500);
      topAnimator.start();
    }
    ViewPropertyAnimator animator = rootView.animate();
    animator.cancel();
    animator.alpha(0f).translationY(mToolbarHeight).setDuration(500);
    animator.start();
  }

  public void setWhiteBoardVisible(boolean visible) {
    mWhiteBoard.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setWhiteBoardActive(boolean active) {
    if (active != mWhiteBoard.isActivated()) {
        mWhiteBoard.setActivated(active);
        int resId = active ? R.string.call_white_board_close : R.string.call_white_board_open;
        mWhiteBoard.setText(resId);
    }
  }

  public void setRecordingVisible(boolean visible) {
    mRecording.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setRecordingEnabled(boolean enabled) {
    mRecording.setEnabled(enabled);
  }

  /**
   * Hand down is hidden and raise hand shown, leaving finish speaking and the mic untouched.
   */
  public void resetHandState() {
    mHandDown.setVisibility(View.GONE);
    if (mRaiseHand.getVisibility() != View.VISIBLE) {
      mRaiseHand.setVisibility(View.VISIBLE);
    }
  }

  public void setRecordingActive(boolean active) {
    if (active != mRecording.isActivated()) {
        mRecording.setActivated(active);
        mRecording.setText(!active? R.string.call_recording : R.string.call_recording_close);
    }
  }

  @OnClick(R.id.finish_speaking) public void onFinishSpeakingClicked(View button) {
    if (isInteractive()) {
      button.setVisibility(View.GONE);
      mRaiseHand.setVisibility(View.VISIBLE);
      mRaiseHand.requestFocus();
      actionSubject.onNext(Message2.obtain(11));
    }
  }

  /**
   * Places the status bar that slides in and out together with the toolbar.
   */
  public void attachStatusBar(RelativeLayout statusBar) {
    setTopBar(statusBar);
  }

  public boolean isShowing() {
    return isVisible();
  }

  /**
   * True shows the toolbar and restarts the auto-hide timer; false hides it.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      show();
    } else {
      hide();
    }
  }

  /**
   * The mic button is activated while the audio is muted.
   */
  public boolean isAudioMuted() {
    return isMicActive();
  }

  /**
   * In hand-up mode the hand buttons replace the mic: raise hand while muted, finish speaking
   * while allowed to talk. Outside it only the mic shows, reflecting muted.
   */
  public void setHandUpState(boolean handUp, boolean muted) {
    updateHandState(handUp, muted);
  }

  /**
   * The whiteboard button is offered only while content is shared.
   */
  public void setSharing(boolean sharing) {
    setWhiteBoardVisible(sharing);
  }

  public void setRecordEnabled(boolean enabled) {
    setRecordingEnabled(enabled);
  }

  /**
   * Shows the recording button as active while another party records.
   */
  public void setOthersRecording(boolean othersRecording) {
    setRecordingActive(othersRecording);
  }

  /**
   * Runs when the hand-up state is cleared by the server: the raise-hand button comes back.
   */
  public void refresh() {
    resetHandState();
  }

  /**
   * subscriber is set during construction, so it is non-null here, and unsubscribing it turns
   * later emitDefault calls into no-ops. unbinder.unbind nulls the bound views, so view methods
   * cannot be called after release.
   */
  public void release() {
    subscriber.unsubscribe();
    subscriptions.unsubscribe();
    if (repeatSubscription != null) {
      repeatSubscription.unsubscribe();
    }
    mHangup.setOnKeyListener(null);
    //noinspection ConstantConditions
    if ( mSwitchPreview != null) {
      mSwitchPreview.setOnKeyListener(null);
    }
    mCamera.setOnKeyListener(null);
    mMic.setOnKeyListener(null);
    mRaiseHand.setOnKeyListener(null);
    mHandDown.setOnKeyListener(null);
    mRecording.setOnKeyListener(null);
    unbinder.unbind();
    unbinder = null;
    context = null;
    rootView = null;
    topBar = null;
  }
}
