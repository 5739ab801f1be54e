/*
 * Progress screen for a running diagnosis that talks to the diagnosis engine only through the
 * event bus. Each onStart subscribes to a one-second ticker that drives a time-based percentage
 * and to messages 13, 11 and 12, and it sends message 9 with the stored call id when one is known.
 * Each onStop drops those subscriptions and sends message 10. A result message opens
 * DiagnoseResultActivity and closes this screen, while an error message opens
 * DiagnoseErrorActivity on top of it.
 */
package com.jalrovik.flo.netdiagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;

import rx.Observable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import vulture.nettool.DiagnoseException;
import vulture.nettool.DiagnoseResult;

public class RealDiagnoseActivity extends Activity {

  private TextView progressView;
  private rx.subscriptions.CompositeSubscription disposables;
  /**
   * Filled only by message 13 and kept across stop and start, so a restarted screen sends it
   * again.
   */
  private String callId;
  private ImageView loadingView;

  /**
   * Package-private so that RealDiagnoseActivityInjector can assign it; it stays null until the
   * inject call in onCreate.
   */
  EventBus diagnoseClient;

  /**
   * Loaded in onStart, which the lifecycle runs before onResume, so onResume never starts a null
   * animation.
   */
  private Animation rotateAnimation;

  @OnClick
  void onBack() {
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FloApplication.getComponent(this).inject(this);
    disposables = new rx.subscriptions.CompositeSubscription();
    setContentView(R.layout.activity_diagnose);

    progressView = (TextView) findViewById(R.id.diagnose_progress);
    loadingView = (ImageView) findViewById(R.id.diagnose_loading);
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.net_diagnose));
    findViewById(R.id.back).setOnClickListener(this::close);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
    // The spin runs only while the screen is in the foreground and is restarted in onResume.
    loadingView.clearAnimation();
  }

  @Override protected void onResume() {
    super.onResume();
    loadingView.startAnimation(rotateAnimation);
  }

  @Override protected void onStart() {
    super.onStart();

    // interval emits 0, 1, 2 and so on, one per second, on a background scheduler, so the text
    // update is moved to the main thread.
    disposables.add(Observable.interval(1L, TimeUnit.SECONDS)
        .map((second) -> toProgressPercent(second))
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::showProgress));

    // 13: address string, 11: diagnose result, 12: diagnose error
    disposables.add(diagnoseClient.observe(13)
        .map(RealDiagnoseActivity::extractString)
        .subscribe(this::setCallId));

    // A result ends this screen; an error, below, only stacks the error screen and leaves this one
    // running.
    disposables.add(diagnoseClient.observe(11)
        .map(this::buildResultIntent)
        .subscribe(this::openAndFinish));

    disposables.add(diagnoseClient.observe(12)
        .map(this::buildErrorIntent)
        .subscribe((rx.functions.Action1<Intent>) this::startActivity));

    rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.circle_rotate);
    // Sends only when message 13 has set callId by the time this check runs; otherwise no message
    // 9 goes out during this start.
    if (!TextUtils.isEmpty(callId)) {
      diagnoseClient.send(Message2.obtain(9, callId));
    }
  }

  private void setCallId(String callId) {
    this.callId = callId;
  }

  @Override protected void onStop() {
    super.onStop();
    rotateAnimation.cancel();
    // Uses clear rather than unsubscribe, so the composite still accepts new subscriptions when
    // onStart runs again after a restart.
    disposables.clear();
    // Sent on every stop, including when the screen only goes to the background.
    diagnoseClient.send(Message2.obtain(10));
  }

  private void close(View v) {
    finish();
  }

  private Intent buildErrorIntent(Message2 message2) {
    // The payload of message 12 must be a DiagnoseException, or the cast throws inside the
    // subscription.
    DiagnoseException diagnoseError = (DiagnoseException) message2.getObj();
    Intent intent = new Intent(this, DiagnoseErrorActivity.class);
    intent.putExtra("error", diagnoseError);
    return intent;
  }

  private void openAndFinish(Intent intent) {
    startActivity(intent);
    finish();
  }

  private Intent buildResultIntent(Message2 message2) {
    // The payload of message 11 must be a DiagnoseResult; its two quality levels and two detail
    // lists are copied under the keys that DiagnoseResultActivity reads.
    DiagnoseResult result = (DiagnoseResult) message2.getObj();
    Intent intent = new Intent(this, DiagnoseResultActivity.class);
    intent.putExtra("sendQuality", result.content.sendQuality);
    intent.putExtra("recvQuality", result.content.recvQuality);
    intent.putParcelableArrayListExtra("sendResult", result.content.sendResult);
    intent.putParcelableArrayListExtra("recvResult", result.content.recvResult);
    return intent;
  }

  private void showProgress(int percent) {
    progressView.setText(String.format(Locale.US, "%d%%", percent));
  }

  // maps elapsed seconds to a displayed percentage that slows down and stops at 99
  private int toProgressPercent(long second) {
    double result = 0.0;
    if (second >= 0 && second <= 20) {
      result = second * 3.5;
    } else if (second > 20 && second <= 30) {
      result = 70 + (second - 20 * 1.0);
    } else if (second > 30 && second <= 50) {
      result = 80 + (0.5 * (second - 30));
    } else if (second > 50 && second <= 90) {
      result = 90 + (0.225 * (second - 50));
    } else if (second > 90) {
      result = 99;
    }
    // The cast truncates toward zero, so the fractional steps of the last two segments round down.
    return (int) result;
  }

  /**
   * The payload of message 13 must be a String, or the cast throws.
   */
  private static String extractString(Message2 message2) {
    return (String) message2.getObj();
  }
}
