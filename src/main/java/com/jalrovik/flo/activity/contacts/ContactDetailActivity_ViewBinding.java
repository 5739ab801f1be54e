/*
 * Connects ContactDetailActivity's view fields to the detail layout and routes clicks on the
 * meeting-room, back and viedoChat views to onCallMeetingRoom, onBack and onVideoChat. The
 * constructor looks up each id in the source view and fails when one is missing or of the wrong
 * type. unbind undoes every field assignment and listener and may run only once.
 */
package com.jalrovik.flo.activity.contacts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrovik.flo.R;

public class ContactDetailActivity_ViewBinding implements Unbinder {
  private ContactDetailActivity target;

  private View callCloudMeetingView;

  private View backView;

  private View videoChatView;

  public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mProfile = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.contact_detail_pic, "field 'mProfile'", RoundedImageView.class);
    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.contact_detail_name, "field 'mName'", TextView.class);
    target.mPhoneNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.phoneNumber, "field 'mPhoneNumber'", TextView.class);
    target.mEmail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mPost = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.post, "field 'mPost'", TextView.class);
    target.mDepartment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.department, "field 'mDepartment'", TextView.class);
    // This view is both a field and a click target, so it is looked up once as a plain View, cast
    // for the field, and kept for unbind.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.callCloudMeeting, "field 'mCallCloudMeeting' and method 'onCallMeetingRoom'");
    target.mCallCloudMeeting = butterknife.internal.Utils.castView(view, R.id.callCloudMeeting, "field 'mCallCloudMeeting'", Button.class);
    callCloudMeetingView = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double
    // tap reaches the target once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCallMeetingRoom();
      }
    });
    // The back and viedoChat views carry only handlers, so no activity field is set; each view is
    // kept just to clear its listener later.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.viedoChat, "method 'onVideoChat'");
    videoChatView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVideoChat();
      }
    });
  }

  @Override
  public void unbind() {
    ContactDetailActivity target = this.target;
    // target is cleared before anything else, so a second unbind throws IllegalStateException
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read null, and the binding no longer holds the
    // activity.
    target.mTitle = null;
    target.mProfile = null;
    target.mName = null;
    target.mPhoneNumber = null;
    target.mEmail = null;
    target.mPost = null;
    target.mDepartment = null;
    target.mCallCloudMeeting = null;

    // Removing the listeners drops the anonymous classes that reference target.
    callCloudMeetingView.setOnClickListener(null);
    callCloudMeetingView = null;
    backView.setOnClickListener(null);
    backView = null;
    videoChatView.setOnClickListener(null);
    videoChatView = null;
  }
}
