/*
 * Binds toolbar views and click handlers from a layout into a Toolbar and undoes this on unbind().
 * The constructor looks up each view by id, stores it in the toolbar's field, keeps its own
 * reference, and attaches a debouncing click listener that forwards to the matching toolbar
 * method, casting the clicked view to TextView where that method expects one. It also reads two
 * dimension resources into the toolbar. unbind() may run once: it clears the toolbar's fields and
 * detaches every listener through the kept references, and a second call throws.
 */
package com.jalrovik.flo.activity.conference;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class Toolbar_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a repeated unbind is detected.
   */
  private Toolbar target;

  /**
   * These view fields keep the bound views so unbind() can still detach listeners after the
   * toolbar's own fields are cleared.
   */
  private View hangupView;

  private View cameraView;

  private View switchPreviewView;

  private View micView;

  private View raiseHandView;

  private View handDownView;

  private View finishSpeakingView;

  private View layoutView;

  private View recordingView;

  private View whiteBoardView;

  public Toolbar_ViewBinding(final Toolbar toolbar, View source) {
    this.target = toolbar;

    View view;
    // findRequiredView throws when the id is missing, using the description string to name the
    // field and method in the error; the hang-up handler takes the plain View.
    view = Utils.findRequiredView(source, R.id.hang_up, "field 'mHangup' and method 'onClickHangup'");
    toolbar.mHangup = view;
    hangupView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its posted
    // re-enable, so a rapid double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.onClickHangup(view);
      }
    });

    view = Utils.findRequiredView(source, R.id.camera, "field 'mCamera' and method 'onClickCamera'");
    toolbar.mCamera = view;
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // castParam throws if the clicked view is not a TextView, while the toolbar field itself
        // keeps the plain View.
        toolbar.onClickCamera(Utils.castParam(view, "doClick", 0, "onClickCamera", 0, TextView.class));
      }
    });

    // The preview switch is optional in some layouts.
    view = source.findViewById(R.id.pip);
    // Plain findViewById returns null when the id is absent, so mSwitchPreview may be null, and
    // then no listener or kept reference is set; unbind() checks for this case.
    toolbar.mSwitchPreview = view;
    if (view != null) {
      switchPreviewView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          toolbar.onClickSwitchPreview(Utils.castParam(view, "doClick", 0, "onClickSwitchPreview", 0, TextView.class));
        }
      });
    }

    view = Utils.findRequiredView(source, R.id.mic, "field 'mMic' and method 'OnClickMic'");
    // castView checks that the found view is a TextView before storing it, since this field
    // receives a TextView, unlike mHangup or mCamera, which take the plain View.
    toolbar.mMic = Utils.castView(view, R.id.mic, "field 'mMic'", TextView.class);
    micView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.OnClickMic(Utils.castParam(view, "doClick", 0, "OnClickMic", 0, TextView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.raise_hand, "field 'mRaiseHand' and method 'OnClickRaiseHand'");
    toolbar.mRaiseHand = view;
    raiseHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.OnClickRaiseHand(Utils.castParam(view, "doClick", 0, "OnClickRaiseHand", 0, TextView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.hand_down, "field 'mHandDown' and method 'onClickHandDown'");
    toolbar.mHandDown = view;
    handDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.onClickHandDown(Utils.castParam(view, "doClick", 0, "onClickHandDown", 0, TextView.class));
      }
    });

    // onFinishSpeakingClicked and onSimpleViewClicked (next block) receive the plain View with no
    // cast.
    view = Utils.findRequiredView(source, R.id.finish_speaking, "field 'mFinishSpeaking' and method 'onFinishSpeakingClicked'");
    toolbar.mFinishSpeaking = view;
    finishSpeakingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.onFinishSpeakingClicked(view);
      }
    });

    view = Utils.findRequiredView(source, R.id.layout, "field 'mLayout' and method 'onSimpleViewClicked'");
    toolbar.mLayout = view;
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.onSimpleViewClicked(view);
      }
    });

    view = Utils.findRequiredView(source, R.id.recoding, "field 'mRecording' and method 'onRecordingClicked'");
    // Same TextView check as for mMic.
    toolbar.mRecording = Utils.castView(view, R.id.recoding, "field 'mRecording'", TextView.class);
    recordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.onRecordingClicked(Utils.castParam(view, "doClick", 0, "onRecordingClicked", 0, TextView.class));
      }
    });

    view = Utils.findRequiredView(source, R.id.white_board, "field 'mWhiteBoard' and method 'onClickWhiteBoard'");
    toolbar.mWhiteBoard = Utils.castView(view, R.id.white_board, "field 'mWhiteBoard'", TextView.class);
    whiteBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        toolbar.onClickWhiteBoard(Utils.castParam(view, "doClick", 0, "onClickWhiteBoard", 0, TextView.class));
      }
    });

    // Resources come from the source view's context; getDimensionPixelSize converts each dimension
    // to whole pixels for the toolbar's two height fields.
    Resources res = source.getContext().getResources();
    toolbar.mToolbarHeight = res.getDimensionPixelSize(R.dimen.dp200);
    toolbar.mStatusBarHeight = res.getDimensionPixelSize(R.dimen.dp78);
  }

  @Override
  public void unbind() {
    Toolbar target = this.target;
    // target is cleared first, so any later unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The toolbar's fields are cleared so it no longer holds the bound views.
    target.mHangup = null;
    target.mCamera = null;
    target.mSwitchPreview = null;
    target.mMic = null;
    target.mRaiseHand = null;
    target.mHandDown = null;
    target.mFinishSpeaking = null;
    target.mLayout = null;
    target.mRecording = null;
    target.mWhiteBoard = null;

    // Each listener is removed through the kept reference because the toolbar fields were just
    // nulled; this drops the anonymous listeners, which hold the toolbar.
    hangupView.setOnClickListener(null);
    hangupView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    // Only the optional preview view can be null here; every other kept reference was set by a
    // required lookup in the constructor.
    if (switchPreviewView != null) {
      switchPreviewView.setOnClickListener(null);
      switchPreviewView = null;
    }
    micView.setOnClickListener(null);
    micView = null;
    raiseHandView.setOnClickListener(null);
    raiseHandView = null;
    handDownView.setOnClickListener(null);
    handDownView = null;
    finishSpeakingView.setOnClickListener(null);
    finishSpeakingView = null;
    layoutView.setOnClickListener(null);
    layoutView = null;
    recordingView.setOnClickListener(null);
    recordingView = null;
    whiteBoardView.setOnClickListener(null);
    whiteBoardView = null;
  }
}
