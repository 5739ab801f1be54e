/*
 * Wires a ConferenceFragment's views from an inflated layout and clears them again. The
 * constructor looks up six required views by id, stores them in the fragment's fields and routes
 * clicks on the time and meeting-number views to the fragment's onClick through debouncing
 * listeners; unbind reverses this once.
 */
package com.jalrovik.flo.activity.conference;

import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvirex.module.call.video.VideoGroupView;
import com.jalrovik.flo.R;

public class ConferenceFragment_ViewBinding implements Unbinder {
    private ConferenceFragment target;

    /**
     * Kept only so unbind can remove the click listeners set on these views; the fragment's own
     * fields are nulled separately.
     */
    private View timeView;

    private View meetingNumberView;

    public ConferenceFragment_ViewBinding(final ConferenceFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or holds a view of another type; the
        // text names the field in that message.
        target.mVideoGroup = Utils.findRequiredViewAsType(source, R.id.video_group, "field 'mVideoGroup'", VideoGroupView.class);
        target.mStatusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'mStatusBar'", RelativeLayout.class);
        target.mDurationText = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDurationText'", Chronometer.class);
        view = Utils.findRequiredView(source, R.id.tv_time, "field 'mTimeText' and method 'onClick'");
        target.mTimeText = Utils.castView(view, R.id.tv_time, "field 'mTimeText'", TextClock.class);
        timeView = view;
        // The debouncing listener filters rapid repeated clicks; both views share one
        // target.onClick, which has to tell them apart by the view it gets.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.meeting_number, "field 'mMeetingNumberText' and method 'onClick'");
        target.mMeetingNumberText = Utils.castView(view, R.id.meeting_number, "field 'mMeetingNumberText'", TextView.class);
        meetingNumberView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mWaitingOthersViewStub = Utils.findRequiredViewAsType(source, R.id.wating_others, "field 'mWaitingOthersViewStub'", ViewStub.class);
    }

    @Override
    public void unbind() {
        ConferenceFragment target = this.target;
        // A second unbind throws, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoGroup = null;
        target.mStatusBar = null;
        target.mDurationText = null;
        target.mTimeText = null;
        target.mMeetingNumberText = null;
        target.mWaitingOthersViewStub = null;

        // Removing the listeners stops these views from calling into the fragment once it is
        // unbound.
        timeView.setOnClickListener(null);
        timeView = null;
        meetingNumberView.setOnClickListener(null);
        meetingNumberView = null;
    }
}
