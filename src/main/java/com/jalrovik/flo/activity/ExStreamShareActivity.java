/*
 * Shows one remote video stream full screen for a call, driven by state messages from the injected
 * event bus. onCreate checks the intent and sets window flags. onStart subscribes to message code
 * 3099 and onStop drops that subscription, so updates only arrive while the activity is visible.
 * Each active state creates or reuses a single RemoteVideoCell and rebinds it. An inactive state
 * finishes the activity, which clears the views, releases the cell and, once injected, posts
 * message code 5005.
 */
package com.jalrovik.flo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.ExStreamState;
import com.valvirex.module.call.video.RemoteVideoCell;
import com.valvirex.module.call.video.model.CellViewState;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class ExStreamShareActivity extends Activity {

  private static final Logger2 logger = LoggerManager.getLogger("ExStreamShareActivity");

  EventBus callSession;

  private ViewGroup.LayoutParams layoutParams;
  private rx.Subscription subscription;

  private RemoteVideoCell cellView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing callIndex extra yields -1, and the activity finishes before injection runs.
    // callSession is then still null inside finish(), which is why finish() checks it.
    int callIndex = getIntent().getIntExtra("callIndex", -1);
    if (callIndex == -1) {
      finish();
      return;
    }

    Window window = getWindow();
    // Lets the stream appear over the lock screen, wake the display and keep it on while shown.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Inject dependencies
    ComponentLocator.getAppComponent(this).inject(this);

    // -1 is MATCH_PARENT for both width and height, so the cell added in showStream fills the
    // content area.
    layoutParams = new ViewGroup.LayoutParams(-1, -1);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // map and filter run on whatever thread the bus emits on; only showStream is moved to the main
    // thread. An inactive state calls finish() inside filter and is dropped, so showStream only
    // ever sees active states.
    subscription = callSession.observe(3099)
        .map(msg -> extractStreamInfo(msg))
        .filter(this::checkStreamActive)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::showStream);
  }

  @Override
  protected void onStop() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    super.onStop();
  }

  private static ExStreamState extractStreamInfo(Message2 m) {
    return (ExStreamState) m.getObj();
  }

  private Boolean checkStreamActive(ExStreamState s) {
    if (!s.active) {
      logger.debug("finish when exsteam state is inactive.");
      this.finish();
      return false;
    } else {
      return true;
    }
  }

  private void showStream(ExStreamState s) {
    // The cell is created and added only for the first active state. Later states reuse it and
    // just reset its view id and bound data.
    if (cellView == null) {
      // Create the cell view if needed
      cellView = new RemoteVideoCell(this);
      addContentView(cellView, layoutParams);
    }

    // Reset view
    cellView.setViewId(s.viewId);

    // Bind data
    CellViewState state = CellViewState.of(s.displayName, null, false, false, false, null, false);
    cellView.bind(state, false);
  }

  @Override public void finish() {
    // clearContent is routed through runOnUiThread because finish() can be reached from the filter
    // step, which runs before observeOn.
    runOnUiThread(this::clearContent);

    if (callSession != null) {
      callSession.post(Message2.obtain(5005));
    }
    super.finish();
  }

  private void clearContent() {
    View decorView = this.getWindow().getDecorView();
    if (decorView instanceof ViewGroup) {
      // Remove all child views manually
      ((ViewGroup) decorView).removeAllViews();

      if (cellView != null) {
        // Call release
        cellView.release();
      } else {
        logger.debug("mCell is NULL !!!");
      }

      logger.debug("Remove all children after finish.");
    }
  }
}
