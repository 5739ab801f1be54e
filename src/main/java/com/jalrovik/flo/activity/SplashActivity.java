/*
 * Plays a six-second logo animation, then routes the user. With a network connection it opens
 * MainActivity if setup is done, or WelcomeActivity otherwise; without one it swaps the logo for a
 * QR code. Navigation waits for two conditions, recorded in animationEnded and resumed: the
 * animation has ended and the activity is resumed. Whichever becomes true last triggers
 * navigateNext. Launching another screen schedules finish() after 500 ms, and onDestroy cancels
 * the animation and every pending subscription.
 */
package com.jalrovik.flo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.utils.NetworkState;
import com.jalrovik.flo.utils.QrCodeGenerator;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    private rx.subscriptions.CompositeSubscription subscriptions;

    private boolean animationEnded;

    private AnimatorSet animatorSet;

    private boolean resumed;

    AppConfig config;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this is not the task root, the activity finishes before creating the subscriptions
        // or the animator. That is why onDestroy checks both for null.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        subscriptions = new rx.subscriptions.CompositeSubscription();

        // Inject dependencies
        ComponentLocator.getAppComponent(this).inject(this);

        // Rendering
        setContentView(R.layout.activity_splash);

        // Set animation
        View logo = ButterKnife.findById(this, R.id.logo);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(logo, "alpha", 0.F, 1.F);
        alphaIn.setDuration(3000);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(logo, "alpha", 1.F, 0.F);
        alphaOut.setDuration(3000);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(logo, "scaleX", 1.F, 1.2F);
        scaleX.setDuration(3000);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(logo, "scaleY", 1.F, 1.2F);
        scaleY.setDuration(3000);

        animatorSet = new AnimatorSet();
        // Fades the logo in over 3000 ms. It then fades out while scaling to 1.2 times over
        // another 3000 ms, about 6000 ms in all.
        animatorSet.play(alphaOut).with(scaleX).with(scaleY).after(alphaIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the activity is paused when the animation ends, navigation waits until
                // onResume sees animationEnded.
                animationEnded = true;
                if (resumed) {
                    navigateNext();
                }
            }
        });
        animatorSet.start();
    }

    @Override protected void onDestroy() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override protected void onResume() {
        super.onResume();
        resumed = true;
        // Every resume after the animation has ended navigates again.
        if (animationEnded) {
            navigateNext();
        }
    }

    void navigateNext() {
        Intent i;
        // Connectivity is checked only at navigation time. When offline, the QR code is shown in
        // place and the activity stays on this screen.
        if (NetworkState.isConnected()) {
            if (config.isSetupDone()) {
                i = new Intent(this, MainActivity.class);
            } else {
                i = new Intent(this, WelcomeActivity.class);
            }
            launchActivity(i);
        } else {
            loadQrCode();
        }
    }

    private void loadQrCode() {

        // Hide logo
        View logo = ButterKnife.findById(this, R.id.logo);
        logo.setVisibility(View.GONE);

        // Inflate qrcode_viewstub
        ViewStub stub = (ViewStub) findViewById(R.id.qrcode_viewstub);
        // A ViewStub inflates only once; a later call finds the QR code already shown.
        if (stub == null) {
            return;
        }
        View qrcodeView = stub.inflate();

        ImageView qrcode = (ImageView) qrcodeView.findViewById(R.id.qrcode);

        // The QR bitmap is encoded on the computation scheduler and set on the main thread; echo
        // passes the text through unchanged.
        subscriptions.add(rx.Observable.just("http://qr16.cn/BaWkDO")
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(this::echo)
                .map(this::createQrBitmap)
                .filter(SplashActivity::isBitmapValid)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(qrcode::setImageBitmap)
        );
    }

    String echo(String s) {
        return s;
    }

    private Bitmap createQrBitmap(String serverUrl) {
        int size = getResources().getDimensionPixelSize(R.dimen.dp200);
        return QrCodeGenerator.generate(serverUrl, size, size);
    }

    private static Boolean isBitmapValid(Bitmap b) {
        return b != null;
    }

    void launchActivity(Intent i) {
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The finish timer is added to the composite, so if onDestroy runs first the delayed
        // finish() is dropped.
        subscriptions.add(rx.Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe(this::onDelayFinished));
    }

    private void onDelayFinished(Long aLong) {
        finish();
    }
}
