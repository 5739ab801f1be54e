package com.jalrovik.flo.activity.selftest;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The controller that drives the self test items one after another.
 * <p>
 * For {@link NetworkTestItem}, {@link #start()} to indicate the item to show loading state.
 * </p>
 * <p>
 * For {@link CameraTestItem}, {@link #onCameraDetail(String)} to show the detail information,
 * {@link #onCameraResult(boolean)} to show the camera test result,
 * otherwise notify that the camera is unavailable to use {@link #onCameraUnavailable()}.
 * </p>
 * <p>
 * For {@link SelfTestItem}, {@link #onSpeakerResult(boolean)} to show the test result.</p>
 * <p>
 * For {@link MicTestItem}, {@link #onMicProgress(int)} to pass the progress of the mic test
 * specified by a int process, and then {@link #onMicResult(boolean)} to display final result with {@code true}
 * for success and {@code false} for failed, {@link #onMicUnavailable()} represent the mic is unavailable to
 * use</p>
 * <p>Call {@link #stateObservable()} to observe the flow step by step, every state change emits a new item,
 * then call {@link #restart()} for a new test.</p>
 *
 */
public class SelfTestController {

  private static final Logger2 LOG = LoggerManager.getLogger("RealTest");
  /**
   * Emits the reached step: 0 network started, 1 network done, 2 camera started, 3 camera done,
   * 4 speaker started, 5 speaker done and mic started, 6 mic done.
   */
  private final rx.subjects.PublishSubject<Integer> stateSubject;
  private final CameraTestItem cameraItem;
  private final MicTestItem micItem;
  private final SelfTestItem speakerItem;
  private final NetworkTestItem networkItem;
  private boolean running;

  public SelfTestController(NetworkTestItem network, CameraTestItem camera, SelfTestItem speaker, MicTestItem mic) {
    this.networkItem = network;
    this.cameraItem = camera;
    this.speakerItem = speaker;
    this.micItem = mic;
    // The subject is made here and kept across restarts, so subscribers keep receiving the states
    // of later cycles.
    this.stateSubject = rx.subjects.PublishSubject.create();
  }

  /**
   * A second call while a cycle runs is ignored, so state 0 is emitted only once per cycle until
   * reset clears the flag.
   */
  public void start() {
    if (running) {
      LOG.debug("Alread start, ignore this time.");
      return;
    }
    running = true;
    networkItem.showLoading();
    stateSubject.onNext(Integer.valueOf(0));
  }

  // show the camera name
  void onCameraDetail(String name) {
    cameraItem.showDetail(name);
  }

  void onCameraResult(boolean success) {
    cameraItem.showResult(success);
    // The done state is emitted before the speaker starts, so observers always see 3 and then 4.
    stateSubject.onNext(Integer.valueOf(3));

    speakerItem.showLoading();
    stateSubject.onNext(Integer.valueOf(4));
  }

  void onCameraUnavailable() {
    // Reaches the same states as a camera result, so the flow goes on to the speaker either way.
    cameraItem.showUnavailable();
    stateSubject.onNext(Integer.valueOf(3));

    speakerItem.showLoading();
    stateSubject.onNext(Integer.valueOf(4));
  }

  void onMicProgress(int process) {
    micItem.onProgress(process);
  }

  void onSpeakerResult(boolean success) {
    speakerItem.showResult(success);
    micItem.showLoading();
    // There is no separate mic started state. State 5 stands for both speaker done and mic
    // started.
    stateSubject.onNext(Integer.valueOf(5));
  }

  void onNetworkResult(boolean success, int sendQuality, int receiveQuality) {
    // On success the quality rows replace the result. On failure only the red failed result is
    // shown.
    if (success)
      networkItem.showQuality(sendQuality, receiveQuality);
    else
      networkItem.showResult(false);
    stateSubject.onNext(Integer.valueOf(1));

    cameraItem.showLoading();
    stateSubject.onNext(Integer.valueOf(2));
  }

  void onMicResult(boolean success) {
    micItem.showResult(success);
    stateSubject.onNext(Integer.valueOf(6));
  }

  void onMicUnavailable() {
    micItem.showUnavailable();
    // Emits the same final state 6 as a mic result, so observers cannot tell the two apart by the
    // state alone.
    stateSubject.onNext(Integer.valueOf(6));
  }

  Observable<Integer> stateObservable() {
    // Delivers states on the main thread, so observers may touch the views.
    return stateSubject.observeOn(AndroidSchedulers.mainThread()).asObservable();
  }

  /**
   * Reset all the items and start a new test cycle.
   */
  void restart() {
    // Reset must come first, because start is ignored while the running flag is set.
    reset();
    start();
  }

  /**
   * Clear the running flag and reset all the items, clearing all the results displayed.
   */
  public void reset() {
    // Emits no state, so observers see nothing until the next start emits 0.
    running = false;
    networkItem.reset();
    cameraItem.reset();
    speakerItem.reset();
    micItem.reset();
  }

}
