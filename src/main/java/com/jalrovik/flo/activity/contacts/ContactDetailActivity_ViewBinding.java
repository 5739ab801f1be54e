package com.jalrovik.flo.activity.contacts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrovik.flo.R;

/**
 * Wires the activity's fields and click handlers to views in the layout and undoes both on unbind.
 */
public class ContactDetailActivity_ViewBinding implements Unbinder {
  private ContactDetailActivity target;

  private View callCloudMeetingView;

  private View backView;

  private View videoChatView;

  public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = butterknife.a.b_2.a(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mProfile = butterknife.a.b_2.a(source, R.id.contact_detail_pic, "field 'mProfile'", RoundedImageView.class);
    target.mName = butterknife.a.b_2.a(source, R.id.contact_detail_name, "field 'mName'", TextView.class);
    target.mPhoneNumber = butterknife.a.b_2.a(source, R.id.phoneNumber, "field 'mPhoneNumber'", TextView.class);
    target.mEmail = butterknife.a.b_2.a(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mPost = butterknife.a.b_2.a(source, R.id.post, "field 'mPost'", TextView.class);
    target.mDepartment = butterknife.a.b_2.a(source, R.id.department, "field 'mDepartment'", TextView.class);
    // This view carries both a field and a click handler, so it is fetched once and then cast to
    // Button.
    view = butterknife.a.b_2.a(source, R.id.callCloudMeeting, "field 'mCallCloudMeeting' and method 'onCallMeetingRoom'");
    target.mCallCloudMeeting = butterknife.a.b_2.b(view, R.id.callCloudMeeting, "field 'mCallCloudMeeting'", Button.class);
    callCloudMeetingView = view;
    // Keeps the view so its listener can be removed later; the listener holds the activity.
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View clicked) {
        target.onCallMeetingRoom();
      }
    });
    view = butterknife.a.b_2.a(source, R.id.back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View clicked) {
        target.onBack();
      }
    });
    view = butterknife.a.b_2.a(source, R.id.viedoChat, "method 'onVideoChat'");
    videoChatView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View clicked) {
        target.onVideoChat();
      }
    });
  }

  /**
   * Can run only once; a second call throws because target has already been cleared.
   */
  @Override
  public void a() {
    ContactDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated call fails at the check above rather than
    // partway through.
    this.target = null;

    target.mTitle = null;
    target.mProfile = null;
    target.mName = null;
    target.mPhoneNumber = null;
    target.mEmail = null;
    target.mPost = null;
    target.mDepartment = null;
    target.mCallCloudMeeting = null;

    // Removing listeners stops the views from keeping the finished activity reachable.
    callCloudMeetingView.setOnClickListener(null);
    callCloudMeetingView = null;
    backView.setOnClickListener(null);
    backView = null;
    videoChatView.setOnClickListener(null);
    videoChatView = null;
  }
}
