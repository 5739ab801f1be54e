/*
 * Runs a device self test of network, camera, speaker and microphone, driven by a
 * SelfTestController built from four test item views. The controller emits step numbers, runStep
 * turns each one into an action here, and results go back through the controller's result methods.
 * The camera device arrives on bus message 6008; it sets the mic thresholds and the preview
 * fragment, and most steps read it. The network test runs over the event bus: the activity posts 9
 * with a server address and 10 to stop, and listens on 11 for results and 12 for errors.
 */
package com.jalrovik.flo.activity.selftest;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.RequestStream;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.Token;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.dialog.ConfirmDialog;
import com.jalrovik.flo.dialog.ConfirmDialog2;
import com.jalrovik.flo.dialog.MicDiagnoseDialog;
import com.jalrovik.flo.module.RingtonePlayer;
import com.jalrovik.flo.preview.AdaptivePreviewFragment;
import com.jalrovik.flo.preview.PreviewFragment;
import com.jalrovik.flo.preview.StreamPreviewFragment;
import com.jalrovik.flo.usb.UsbAudioLoopback;
import com.jalrovik.flo.utils.RxUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import vulture.module.audio.AudioCapture2;
import vulture.module.audio.LevelListener;
import vulture.nettool.DiagnoseException;
import vulture.nettool.DiagnoseResult;

public class QuickSelfTestActivity extends Activity implements LevelListener {
    private static final Logger2 LOG = LoggerManager.getLogger("QuickSelfTestActivity");
    /**
     * Shown only on a first run, and hidden once diagnosis is done.
     */
    @BindView(R.id.skip)
    Button mSkipButtton;
    @BindView(R.id.next)
    Button mNextButton;
    @BindView(R.id.rediagnose)
    Button mRediagnoseButton;
    @Inject
    AppConfig configManager;
    @Inject
    EventBus eventBus;
    @Inject
    DeviceApi restClient;
    /**
     * maxLevel and minLevel are mic level thresholds set in onDeviceChanged: -40 and -60 for a
     * type four device, -30 and -48 otherwise.
     */
    private int maxLevel;
    private int minLevel;
    private PreviewFragment previewFragment;
    private CompositeSubscription subscriptions;
    private Unbinder unbinder;
    private vulture.module.audio.AudioCapture audioSource;
    /**
     * Receives only levels above maxLevel, and is created anew for each mic test.
     */
    private rx.subjects.PublishSubject<Integer> micLevelSubject;
    /**
     * The net, mic and timer subscriptions are kept outside the composite so that each step can
     * cancel its own without ending the others.
     */
    private Subscription errorSubscription;
    private Subscription micSubscription;
    private Subscription resultSubscription;
    private Subscription timerSubscription;
    private MicDiagnoseDialog micDialog;
    private CameraInfo device;
    /**
     * From the "firstRun" extra. When true, back is ignored, skip is shown, and next appears once
     * diagnosis is done.
     */
    private boolean firstRun;
    private FragmentManager fragmentManager;
    /**
     * Cached network tool server address. Once it is set, later network steps skip the REST call.
     */
    private String netToolServer;
    private ConfirmDialog cameraDialog;
    private ConfirmDialog speakerDialog;
    private ConfirmDialog2 resultDialog;
    private SelfTestController presenter;

    /**
     * Runs on the serial executor through releaseRingtone, in order with the status handling.
     */
    private static void stopRingtone() {
        RingtonePlayer.getInstance().pause();
    }

    /**
     * With no device it shows the unavailable message, with a type three or four device it shows
     * nothing, and otherwise it shows the camera message.
     */
    private void showCameraWarning() {
        if (device == null) {
            resultDialog.withMessage(getString(R.string.camera_unavailable_diagnose_message)).show();
        } else {
            if (device.isDeviceTypeThreeOrFour()) {
                return;
            }
            resultDialog.withMessage(getString(R.string.camera_diagnose_message)).show();
        }
    }

    private void cancelMicSubscription() {
        RxUtils.unsubscribe(micSubscription);
    }

    /**
     * Stopping the net subscriptions also posts message 10 to stop the running diagnosis.
     */
    private void cancelNetSubscriptions() {
        RxUtils.unsubscribe(resultSubscription);
        RxUtils.unsubscribe(errorSubscription);
        notifyDiagnosisStop();
    }

    private void cancelTimer() {
        RxUtils.unsubscribe(timerSubscription);
    }

    /**
     * Goes through runOnUiThread, so it can be called from whatever thread delivers the step.
     */
    private void postButtonUpdate() {
        runOnUiThread(this::showDiagnosisDone);
    }

    /**
     * Needs device to be set, and is called only from onDeviceChanged.
     */
    private void startDiagnosis() {
        presenter.onCameraDetail(device.getModel());
    }

    /**
     * Sets the start state: a first run shows skip and hides back (keeping its space) and
     * rediagnose, other runs show back and rediagnose, and next is always hidden.
     */
    private void updateButtons() {
        mSkipButtton.setVisibility(firstRun ? View.VISIBLE : View.GONE);
        findViewById(R.id.back).setVisibility(firstRun ? View.INVISIBLE : View.VISIBLE);
        mRediagnoseButton.setVisibility(firstRun ? View.GONE : View.VISIBLE);
        mNextButton.setVisibility(View.GONE);
    }

    private void showDiagnosisDone() {
        mSkipButtton.setVisibility(View.GONE);
        mRediagnoseButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(firstRun ? View.VISIBLE : View.GONE);
    }

    /**
     * Step 0 and 1 start and stop the network test, 2 and 3 start and cancel the camera timer, 4
     * asks about the speaker, 5 tests the mic and 6 wraps up; other values are ignored.
     */
    private void runStep(int step) {
        switch (step) {
            case 0:
                startNetTool();
                break;
            case 1:
                cancelNetSubscriptions();
                break;
            case 2:
                startTimer();
                break;
            case 3:
                cancelTimer();
                break;
            case 4:
                showSpeakerConfirm();
                break;
            case 5:
                startMicTest();
                break;
            case 6:
                resetDiagnosis();
                break;
            default:
                break;
        }
    }

    /**
     * The final step: it stops the mic result stream, shows the done buttons and may warn about
     * the camera.
     */
    private void resetDiagnosis() {
        cancelMicSubscription();
        postButtonUpdate();
        showCameraWarning();
    }

    private void notifyDiagnosisStop() {
        eventBus.post(Message2.obtain(10));
    }


    /**
     * Neither confirm dialog closes on an outside touch, so an answer has to come from one of its
     * buttons.
     */
    private void initDialogs() {
        cameraDialog = new ConfirmDialog();
        cameraDialog.setTitle(getString(R.string.camera));
        cameraDialog.setContent(getString(R.string.diagnose_camera_content));
        cameraDialog.setNegativeVisible(true);
        cameraDialog.setDismissOnTouchOutside(false);
        cameraDialog.setPositiveButton(getString(R.string.diagnose_sure), this::onCameraConfirm);
        cameraDialog.setNegativeButton(getString(R.string.diagnose_no), this::onCameraDeny);

        speakerDialog = new ConfirmDialog();
        speakerDialog.setTitle(getString(R.string.speaker));
        speakerDialog.setContent(getString(R.string.diagnose_speaker_content));
        speakerDialog.setNegativeVisible(true);
        speakerDialog.setDismissOnTouchOutside(false);
        speakerDialog.setPositiveButton(getString(R.string.diagnose_sure), this::onSpeakerConfirm);
        speakerDialog.setNegativeButton(getString(R.string.diagnose_no), this::onSpeakerDeny);

        resultDialog = new ConfirmDialog2(this)
                .withTitle(getString(R.string.camera_diagnose_title))
                .withButton(getString(R.string.usb_upgrade_know), this::onKnowClick);

        micDialog = new MicDiagnoseDialog();
    }

    private void onKnowClick(View v) {
        resultDialog.dismiss();
    }

    /**
     * onTimeout runs on the main thread five seconds later, unless step 3, rediagnose or onDestroy
     * cancels the timer first.
     */
    private void startTimer() {
        timerSubscription = Observable.timer(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout);
    }

    /**
     * The first run fetches the server address over REST with the configured security value, and
     * later runs reuse the cached one. The result and error subscriptions are assigned fresh on
     * each call.
     */
    private void startNetTool() {
        if (TextUtils.isEmpty(netToolServer)) {
            subscriptions.add(
                    restClient.getNetToolServer(configManager.getSecurity())
                            .map(Token::token)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onNetToolUri, this::onNetToolError));
        } else {
            reportNetToolUri(netToolServer);
        }

        resultSubscription = eventBus.observe(11)
                .map(QuickSelfTestActivity::extractDiagnoseResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDiagnoseResult);

        errorSubscription = eventBus.observe(12)
                .map(QuickSelfTestActivity::extractDiagnoseException)
                .filter(QuickSelfTestActivity::hasException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDiagnoseError);

    }

    private static DiagnoseResult extractDiagnoseResult(Message2 it) {
        return (DiagnoseResult) it.getObj();
    }

    private static DiagnoseException extractDiagnoseException(Message2 it) {
        return (DiagnoseException) it.getObj();
    }

    /**
     * Null exceptions are dropped before onDiagnoseError.
     */
    private static Boolean hasException(DiagnoseException it) {
        return it != null;
    }

    /**
     * Posts 10 first so any running diagnosis stops, then 9 with arg1 1 and the address to start a
     * new one.
     */
    private void reportNetToolUri(String netToolServer) {
        notifyDiagnosisStop();
        eventBus.post(Message2.obtain(9, 1, netToolServer));
    }

    /**
     * A failed fetch counts as a failed network test with both qualities 0.
     */
    private void onNetToolError(Throwable throwable) {
        LOG.debug("getNetToolServer error", throwable);
        presenter.onNetworkResult(false, 0, 0);
    }

    /**
     * An empty address counts as a failure and is not cached, so the next network step retries the
     * REST call.
     */
    private void onNetToolUri(String netToolServer) {
        LOG.debug("getNetToolServer:" + netToolServer);
        if (TextUtils.isEmpty(netToolServer)) {
            presenter.onNetworkResult(false, 0, 0);
        } else {
            this.netToolServer = netToolServer;
            reportNetToolUri(netToolServer);
        }
    }

    /**
     * If no device has arrived within the five seconds, the camera is reported unavailable;
     * otherwise the preview is shown and the user is asked.
     */
    private void onTimeout(Long it) {
        if (device == null) {
            presenter.onCameraUnavailable();
        } else {
            showPreview();
            showCameraConfirm();
        }
    }

    private void onDiagnoseError(DiagnoseException it) {
        // Error codes 0 and 2 are ignored, while any other code or a missing content reports
        // failure. For example, errCode 2 does nothing and errCode 5 calls onNetworkResult(false,
        // 0, 0).
        if (!(it != null && it.content != null && (it.content.errCode == 0 || 2 == it.content.errCode))) {
            presenter.onNetworkResult(false, 0, 0);
        }
    }

    /**
     * Success passes the send and receive quality from the result content.
     */
    private void onDiagnoseResult(DiagnoseResult it) {
        presenter.onNetworkResult(true, it.content.sendQuality, it.content.recvQuality);
    }

    /**
     * Does nothing before a device has set previewFragment. commitAllowingStateLoss does not throw
     * if the state was already saved.
     */
    private void showPreview() {
        if (previewFragment == null) {
            return;
        }
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, previewFragment, "preview")
                .commitAllowingStateLoss();
    }

    private void hidePreview() {
        if (previewFragment == null) {
            return;
        }
        fragmentManager.beginTransaction()
                .remove(previewFragment)
                .commitAllowingStateLoss();
    }

    private void onCameraConfirm(View view) {
        onCameraResult(true);
    }

    private void onCameraDeny(View view) {
        onCameraResult(false);
    }

    private void onSpeakerConfirm(View view) {
        onSpeakerResult(true);
    }

    private void onSpeakerDeny(View view) {
        onSpeakerResult(false);
    }

    /**
     * The isAdded check keeps the same dialog from being shown twice.
     */
    private void showCameraConfirm() {
        if (!cameraDialog.isAdded()) {
            cameraDialog.show(fragmentManager, "CameraDialog");
        }
    }

    /**
     * The preview is removed before the answer goes to the controller.
     */
    private void onCameraResult(boolean ok) {
        hidePreview();
        presenter.onCameraResult(ok);
    }

    /**
     * The ringtone is paused before the speaker answer is reported.
     */
    private void onSpeakerResult(boolean ok) {
        releaseRingtone();
        presenter.onSpeakerResult(ok);
    }

    /**
     * Subscribes to ringtone status before the dialog shows, so that play events reach
     * handleRingtone.
     */
    private void showSpeakerConfirm() {
        subscribeRingStatus();
        if (!speakerDialog.isAdded()) {
            speakerDialog.show(getFragmentManager(), "SpeakerDialog");
        }
    }

    /**
     * With no device the mic is reported unavailable. Otherwise capture restarts, the dialog
     * shows, and every 8 seconds the collected loud levels are emitted; each batch stops capture
     * and is judged, and the result goes to onMicResult on the main thread. Batches keep coming
     * until step 6, rediagnose or onDestroy cancels the subscription.
     */
    private void startMicTest() {
        if (device == null) {
            presenter.onMicUnavailable();
        } else {
            stopAudioCapture();
            startAudioCapture();
            if (!micDialog.isAdded()) {
                micDialog.show(getFragmentManager(), "mic");
            }
            micLevelSubject = rx.subjects.PublishSubject.create();
            micSubscription = micLevelSubject.buffer(8, TimeUnit.SECONDS)
                    .doOnNext(this::onMicSamples)
                    .map(this::hasEnoughSamples)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMicResult);
        }


    }

    /**
     * micDialog is dismissed when set, and the result always goes to the controller.
     */
    private void onMicResult(Boolean ok) {
        if (micDialog != null) {
            micDialog.dismiss();
        }
        presenter.onMicResult(ok);
    }

    private void onMicSamples(List<Integer> it) {
        stopAudioCapture();
    }

    /**
     * More than five loud levels in the window pass: six pass, five fail.
     */
    boolean hasEnoughSamples(List<Integer> it) {
        return it.size() > 5;
    }


    private void subscribeRingStatus() {
        RingtonePlayer player = RingtonePlayer.getInstance();
        subscriptions.add(player.observeStatus()
                .observeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                .subscribe(this::handleRingtone));
    }

    private void releaseRingtone() {
        AsyncTask.SERIAL_EXECUTOR.execute(QuickSelfTestActivity::stopRingtone);
    }

    /**
     * Type three or four devices use a USB loopback on the device id at 48000 Hz, and others use
     * AudioCapture2 with an empty source.
     */
    private void startAudioCapture() {
        if (device.isDeviceTypeThreeOrFour()) {
            startUsbAudio();
            usbAudio.startLoopbackTest();
        } else {
            startAudioModule();
            audioSource.startCaptureWithSource("");
        }
    }

    private UsbAudioLoopback usbAudio;

    private void startUsbAudio() {
        usbAudio = new UsbAudioLoopback(device.getId(), 48000);
        usbAudio.setListener(this);
    }


    private void startAudioModule() {
        audioSource = new AudioCapture2();
        audioSource.initRecorder(7, 48000, true, 0, false, true);
        audioSource.setLevelCallback(this);
    }

    /**
     * For a type four device, where min is -60 and max is -40: level -50 gives progress 10 and is
     * not pushed, level -35 gives 25 and is pushed, and level -70 gives 0. Progress is posted to
     * the UI thread.
     */
    @Override
    public void onLevelChanged(int level, int duration) {
        LOG.info("onAudioCheckData:" + level);
        boolean valid = level <= minLevel;
        boolean percent100 = level > maxLevel;
        int progress = valid ? 0 : level - minLevel;
        if (percent100) {
            micLevelSubject.onNext(level);
        }

        runOnUiThread(() -> onMicLevel(progress));
    }

    /**
     * Only detaches the listener; stopAudioCapture stops playback itself.
     */
    private void stopUsbAudio() {
        if (usbAudio != null) {
            usbAudio.setListener(null);
        }
    }

    private void stopAudioModule() {
        if (audioSource != null) {
            audioSource.setLevelCallback(null);
        }
    }

    /**
     * Reads device, so it must not run before a device has arrived.
     */
    private void stopAudioCapture() {
        if (device.isDeviceTypeThreeOrFour()) {
            if (usbAudio != null) {
                usbAudio.stopPlayback();
            }
            stopUsbAudio();
        } else {
            if (audioSource != null) {
                audioSource.stopCapture();
            }
            stopAudioModule();
        }
    }

    private void onMicLevel(int progress) {
        micDialog.setProgress(progress);
        presenter.onMicProgress(progress);
    }

    /**
     * Back is ignored on a first run, so the user leaves through skip or next.
     */
    @Override
    public void onBackPressed() {
        if (!firstRun) {
            super.onBackPressed();
        }
    }

    @OnClick
    void onClick(View view) {
        // Skip and next finish with RESULT_OK, and back finishes without setting a result.
        switch (view.getId()) {
            case R.id.skip:
            case R.id.next:
                finishWithResult();
                break;
            case R.id.rediagnose:
                rediagnose();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the running diagnosis and every per-step subscription before the controller restarts.
     */
    private void rediagnose() {
        notifyDiagnosisStop();
        RxUtils.unsubscribe(micSubscription);
        RxUtils.unsubscribe(resultSubscription);
        RxUtils.unsubscribe(errorSubscription);
        RxUtils.unsubscribe(timerSubscription);
        presenter.restart();
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Status 0 loads the ring sound, 1 resumes play unless finishing, 3 releases the player, and
     * any other value is only logged.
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
     * The controller is built before the 6008 subscription because onDeviceChanged calls it, and
     * the dialogs exist before steps start arriving. The controller itself starts in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentLocator.getAppComponent(this)
                .inject(this);

        subscriptions = new CompositeSubscription();
        setContentView(R.layout.activity_self_test);
        unbinder = ButterKnife.bind(this);

        firstRun = getIntent().getBooleanExtra("firstRun", false);
        NetworkTestItem networkItem = new NetworkTestItem(findViewById(R.id.network));
        CameraTestItem cameraItem = new CameraTestItem(findViewById(R.id.camera));
        SpeakerTestItem speakerItem = new SpeakerTestItem(findViewById(R.id.speaker));
        MicTestItem micItem = new MicTestItem(findViewById(R.id.micphone));
        presenter = new SelfTestController(networkItem, cameraItem, speakerItem, micItem);
        subscriptions.add(eventBus.observe(6008)
                .map(QuickSelfTestActivity::extractDevice)
                .subscribe(this::onDeviceChanged));

        TextView title = ButterKnife.findById(this, R.id.title);
        title.setText(getString(R.string.inspection));
        fragmentManager = getFragmentManager();
        initDialogs();
        subscriptions.add(
                presenter.stateObservable()
                        .subscribe((Integer step) -> runStep(step)));

        updateButtons();
    }

    private static CameraInfo extractDevice(Message2 it) {
        return (CameraInfo) it.getObj();
    }

    /**
     * May run off the main thread, so startDiagnosis is posted to the UI thread. Each device
     * message replaces the preview fragment: a stream preview at 360p for type three or four, an
     * adaptive one otherwise.
     */
    void onDeviceChanged(CameraInfo device) {
        this.device = device;
        minLevel = this.device.isDeviceTypeFour() ? -60 : -48;
        maxLevel = this.device.isDeviceTypeFour() ? -40 : -30;
        runOnUiThread(this::startDiagnosis);
        if (this.device.isDeviceTypeThreeOrFour()) {
            previewFragment = new StreamPreviewFragment();
            previewFragment.setRequestStream(RequestStream.REQUEST_360P);
        } else {
            previewFragment = new AdaptivePreviewFragment();
        }
    }

    /**
     * Releases audio, cancels every subscription and posts stop, then resets the controller before
     * unbinding the views.
     */
    @Override
    protected void onDestroy() {
        releaseRingtone();
        if (usbAudio != null) {
            usbAudio.release();
        }
        if (audioSource != null) {
            audioSource.stopCapture();
            audioSource.setLevelCallback(null);
        }
        RxUtils.unsubscribe(micSubscription);
        RxUtils.unsubscribe(resultSubscription);
        RxUtils.unsubscribe(errorSubscription);
        RxUtils.unsubscribe(timerSubscription);
        notifyDiagnosisStop();
        presenter.reset();
        subscriptions.unsubscribe();
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Runs each time the activity starts, so the controller is started again on every return to
     * the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }
}
