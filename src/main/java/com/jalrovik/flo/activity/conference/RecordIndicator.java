/*
 * Shows and hides a recording indicator held in a ViewStub. The first show() inflates the stub
 * into a Chronometer and keeps its first relative compound drawable if that drawable is
 * Animatable; later calls reuse both. show() either counts up from now (master true) or freezes
 * the timer on a given text, and hide() hides and stops the timer and the animation. hide() before
 * any show() does nothing, since both fields are still null.
 */
package com.jalrovik.flo.activity.conference;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;

import com.jalrovik.check.CollectionUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class RecordIndicator {
  private static final Logger2 LOG = LoggerManager.getLogger("RecordIndicator");
  private final ViewStub stub;
  /**
   * Null until the first show() inflates the stub; a ViewStub can be inflated only once, so later
   * calls must reuse this reference.
   */
  private Chronometer timer;
  private Animatable animation;

  public RecordIndicator(ViewStub stub) {
    this.stub = stub;
  }

  private void startAnimation() {
    animation.start();
  }

  public void hide() {
    if (timer != null) {
      timer.setVisibility(View.GONE);
      timer.stop();
    }

    if (animation != null) {
      animation.stop();
    }
  }

  public void show(boolean master, String startTime) {
    LOG.debug("show() called with: owner = [" + master + "] other: " + startTime);

    if (timer == null) {
      Chronometer recordTimer = (Chronometer) stub.inflate();
      timer = recordTimer;
      // Relative drawables are ordered start, top, end, bottom, so index 0 is the start-side
      // drawable.
      Drawable[] drawables = recordTimer.getCompoundDrawablesRelative();
      if (!CollectionUtils.isEmpty(drawables)) {
        if (drawables[0] instanceof Animatable) {
          animation = (Animatable) drawables[0];
          LOG.debug("show: Animatable inflate");
        }
      }
    }

    if (timer != null) {
      if (animation != null) {
        // Started through post(), so the animation begins from the view's message queue rather
        // than inside this call.
        timer.post(this::startAnimation);
      }
      timer.setVisibility(View.VISIBLE);
      if (master) {
        // Setting the base to the current elapsed time makes the chronometer count up from 00:00.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
      } else {
        // When not master, the chronometer is stopped so its ticking does not overwrite the
        // supplied text.
        timer.stop();
        timer.setText(startTime);
      }
    } else {
      LOG.warn("show: view is null");
    }
  }
}
