/*
 * Drives an on-screen volume slider for the music stream from vertical scroll gestures and system
 * volume-change broadcasts. onScroll turns finger movement into a new stream volume and shows the
 * bar. The receiver then reports the resulting volume, which moves the thumb, progress and
 * strength icon. start measures the track, registers the receiver, and hides the bar 5 seconds
 * after the last show, using the class itself as the Observable source; release restores the
 * volume captured at construction and unregisters everything.
 */
package com.jalrovik.flo.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrovik.check.Preconditions;
import com.jalrovik.flo.R;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;
import rx.Subscriber;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class VolumeBar extends GestureDetector.SimpleOnGestureListener implements Observable.OnSubscribe, Runnable {
    private static final Logger2 LOG = LoggerManager.getLogger("VolumeBar");
    private View rootView;
    private Unbinder unbinder;

    @BindView(R.id.volume_status)
    ImageView mVolumeStrength;

    @BindView(R.id.volume_progress)
    ProgressBar mVolumeProgress;

    @BindView(R.id.thumb)
    ImageView mThumb;

    private Context context;

    private AudioManager audioManager;

    private final int maxVolume;

    /**
     * Captured once at construction and written back by release.
     */
    private final int initialVolume;

    private BroadcastReceiver volumeReceiver;

    /**
     * Zero until syncViews runs; changeVolume and setVolumeLevel scale by it.
     */
    private int trackHeight;

    /**
     * The single subscriber of the debounced timeout stream; notifyZero feeds it.
     */
    private Subscriber<? super Integer> subscriber;

    private boolean visible;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private int currentVolume;

    public VolumeBar(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();

        this.unbinder = ButterKnife.bind(this, rootView);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        this.currentVolume = initialVolume;
        this.volumeReceiver = new VolumeReceiver(this);
    }

    /**
     * GestureDetector reports distanceY as previous minus current, so an upward drag raises the
     * volume. Example: maxVolume 15, trackHeight 300, distanceY 40 gives delta 2.0, and 7 becomes
     * 9. Because each event re-reads the real volume and rounds, a distanceY of 5 gives delta 0.25
     * and leaves 7 unchanged.
     */
    private void changeVolume(float distanceY) {
        int offsetPixel = Math.round(distanceY);
        float delta = offsetPixel * maxVolume / (float) trackHeight;

        int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int target = clampVolume(Math.round(originVolume + delta));
        // Flag 0 sets the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);

    }

    private void updateStrengthIcon(int volume) {
        // With maxVolume 15: 13–15 give level 3, 4–12 give 2, 1–3 give 1, and 0 gives 0.
        int level;
        if (volume > maxVolume * 0.8f) {
            level = 3;
        } else if (volume > maxVolume * 0.2f && volume <= maxVolume * 0.8f) {
            level = 2;
        } else if (volume > 0 && volume <= maxVolume * 0.2f) {
            level = 1;
        } else {
            level = 0;
        }

        mVolumeStrength.setImageLevel(level);
    }

    private void onTimeout(Integer integer) {
        hide();
    }

    private boolean isVerticalScroll(float distanceX, float distanceY) {
        // Vertical only when |distanceY| exceeds 1.5 times |distanceX|; diagonal drags are
        // ignored.
        return Math.abs(distanceY) > Math.abs(distanceX) * 1.5;
    }

    private int clampVolume(int volume) {
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }

        return volume;
    }

    private void setVolumeLevel(int level) {
        currentVolume = level;
        updateStrengthIcon(level);

        // Example: maxVolume 15, level 9, trackHeight 300 gives progress 60 and thumbY 120; full
        // volume puts the thumb at the top.
        float progress = level * 100 / (float) maxVolume;
        float thumbY = trackHeight * (100 - progress) / 100;
        mThumb.setY(Math.round(thumbY));

        mVolumeProgress.setProgress(Math.round(progress));
    }

    private void syncViews() {
        updateStrengthIcon(currentVolume);

        // Measured here, inside the posted run(), rather than in the constructor.
        this.trackHeight = mVolumeProgress.getMeasuredHeight();

        float progress = currentVolume * 100 / (float) maxVolume;
        mVolumeProgress.setProgress(Math.round(progress));

        float thumbY = trackHeight * (100 - progress) / 100;
        mThumb.setY(Math.round(thumbY));
    }

    /**
     * The value is ignored; each emission restarts the 5-second debounce window.
     */
    private void notifyZero() {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(0);
        }
    }

    private boolean isNearMinimum() {
        // Below 10% of max, e.g. 0 or 1 when maxVolume is 15.
        return currentVolume < (maxVolume * 0.1f);
    }

    public void start() {
        // Defers syncViews to the thumb's message queue instead of measuring immediately.
        mThumb.post(this);

        // Subscribing calls call(), which allows only one subscriber, so start must run only once.
        subscriptions.add(Observable.create((Observable.OnSubscribe<Integer>) this)
                .debounce(5L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout));

        // release unregisters this receiver, so release must only follow start.
        context.registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    /**
     * Same as start(), under the name the conference screen uses.
     */
    public void init() {
        start();
    }

    public void subscribe(Subscriber<? super Integer> i) {
        // A second subscriber fails this check.
        Preconditions.checkArgument(subscriber == null, "Key listener only can be subscribe once.");

        this.subscriber = i;
        notifyZero();
    }

    public void show() {
        if (!visible) {
            rootView.setVisibility(View.VISIBLE);
            visible = true;
        }
        notifyZero();
    }

    public void hide() {
        // Near-minimum volume keeps the bar on screen even after the timeout.
        if (visible && !isNearMinimum()) {
            rootView.setVisibility(View.GONE);
            visible = false;
        }
    }

    @Override
    public void call(Object o) {
        subscribe((Subscriber) o);
    }

    public void release() {
        mThumb.removeCallbacks(this);

        //    1. resume origin volume
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);

        //    2. unregister receiver & unsubscribe
        subscriptions.unsubscribe();

        if (subscriber != null) {
            subscriber.unsubscribe();
        }

        context.unregisterReceiver(volumeReceiver);

        unbinder.unbind();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isVerticalScroll(distanceX, distanceY)) {
            changeVolume(distanceY);
            show();
        }

        return false;
    }

    @Override
    public void run() {
        syncViews();
    }

    /**
     * Holds the bar weakly, so the registered receiver alone does not keep it reachable.
     */
    static class VolumeReceiver extends BroadcastReceiver {

        private WeakReference<VolumeBar> volumeBarRef;

        public VolumeReceiver(VolumeBar volumeBar) {
            this.volumeBarRef = new WeakReference<>(volumeBar);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                //判断音量类型(媒体音量、铃声音量等)
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType != AudioManager.STREAM_MUSIC) {
                    return;
                }
                //获取当前音量
                int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                if (volumeBarRef.get() != null) {
                    volumeBarRef.get().setVolumeLevel(volume);
                }
            }
        }
    }
}
