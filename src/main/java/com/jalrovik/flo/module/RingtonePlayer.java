/*
 * Plays one ringtone resource through a single shared MediaPlayer and tracks it with an integer
 * state held in a BehaviorSubject: 0 after release, 1 after init creates the player, 2 after
 * resume starts it, and 3 after pause stops it or playback completes. Each public call acts only
 * from the states in its guard and otherwise does nothing, so calls must go in the order init,
 * resume, pause, release. FocusedPlayer requests audio focus in init, abandons it in release and
 * moves the state to 3 on completion.
 */
package com.jalrovik.flo.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * 音乐播放器
 * 负责生命周期管理
 */
public class RingtonePlayer {
    private static final Logger2 log = LoggerManager.getLogger("RingtonePlayer");
    private static RingtonePlayer instance;
    private MediaPlayer player;
    private FocusedPlayer focus;
    private rx.subjects.BehaviorSubject<Integer> state = rx.subjects.BehaviorSubject.create(0);

    public static RingtonePlayer getInstance() {
        while (instance == null) {
            synchronized (RingtonePlayer.class) {
                if (instance == null) {
                    instance = new RingtonePlayer();
                }
            }
        }
        return instance;
    }

    public void init(Context context, int resource) {
        // Acts only in state 0; for example, a second init while the ringtone is playing does
        // nothing.
        if (state.getValue() == 0) {
            if (focus == null) {
                // 获取应用上下文
                AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                focus = new FocusedPlayer(audioManager, new FocusChangeLogger(),
                        state);
            }
            focus.requestFocus();
            // If a player already exists, focus has still been requested, but the state stays at
            // 0.
            if (player == null) {
                player = MediaPlayer.create(context.getApplicationContext(), resource);
                player.setOnCompletionListener(focus);
                state.onNext(1);
            } else {
                log.error("init: status is mismatch with media player");
            }
        }
    }

    public void resume() {
        if (state.getValue() == 1) {
            player.start();
            state.onNext(2);
        }
    }

    public void pause() {
        if (state.getValue() == 2) {
            player.stop();// 停止播放音乐
            // After reset the player cannot be started again, so from state 3 only release
            // applies.
            player.reset();
            state.onNext(3);
        }
    }

    public void release() {
        // Release is skipped in state 2, so a playing ringtone must be paused first.
        if (state.getValue() == 1 || state.getValue() == 3) {
            if (focus != null) {
                focus.abandonFocus();
            }
            if (player != null) {
                player.release();// 释放播放器资源
            }
            player = null;
            state.onNext(0);
        }
    }

    public rx.Observable<Integer> observeStatus() {
        // distinct() drops any value that has already been emitted once, not only repeats in a
        // row, so each subscriber sees each state at most once.
        return state.distinct();
    }

    static class FocusChangeLogger implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            log.debug("focusChange to " + focusChange);
        }
    }

    static class FocusedPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private final AudioManager.OnAudioFocusChangeListener listener;
        private final AudioManager audioManager;
        private final rx.Observer<Integer> state;

        FocusedPlayer(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener, rx.Observer<Integer> state) {
            this.listener = listener;
            this.audioManager = audioManager;
            this.state = state;
        }

        void requestFocus() {
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        int abandonFocus() {
            return audioManager.abandonAudioFocus(listener);
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Completion sets state 3 without resetting the player, and release then frees it.
            state.onNext(3);
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            log.debug("MusicPlayerModule onError what:" + what + " extra:" + extra);
            return false;
        }
    }
}
