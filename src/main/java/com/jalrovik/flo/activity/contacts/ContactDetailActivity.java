/*
 * Shows one contact's details, read from the launching Intent's "contact_info" extra, and lets the
 * user call the contact's number or the first cloud meeting room found for them. onCreate injects
 * dependencies, binds views, attaches a UsbCameraPresenter and then fills the screen. The
 * department name and the meeting rooms load asynchronously, are delivered on the main thread, and
 * are kept in one CompositeSubscription. Every call is handed to the presenter. onDestroy cancels
 * the avatar load, detaches the presenter, unbinds the views and unsubscribes pending requests.
 */
package com.jalrovik.flo.activity.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.CloudMeetingRoom;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.UsbCameraPresenter;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.ContactInfo;
import com.jalrovik.flo.module.ContactsManager;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.android.schedulers.AndroidSchedulers;
import app.subscriptions.CompositeSubscription;

import java.util.List;

public class ContactDetailActivity extends Activity {
    private static final Logger2 logger = LoggerManager.getLogger("ContactDetailActivity");

    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.contact_detail_pic)
    RoundedImageView mProfile;
    @BindView(R.id.contact_detail_name) TextView mName;
    @BindView(R.id.phoneNumber)
    TextView mPhoneNumber;
    @BindView(R.id.email) TextView mEmail;
    @BindView(R.id.post) TextView mPost;
    @BindView(R.id.department) TextView mDepartment;
    @BindView(R.id.callCloudMeeting)
    Button mCallCloudMeeting;

    private UsbCameraPresenter presenter;
    private ContactInfo contactInfo;
    private Unbinder unbinder;
    private CompositeSubscription subscriptions;

    /**
     * Stays null until onCloudRoomsLoaded receives a non-empty room list; the call button is made
     * visible only when this holds a non-empty number.
     */
    private String cloudRoomNumber;

    /**
     * Needs contactInfo, subscriptions and the injected fields already set, which onCreate does
     * before calling it. The avatar shows the same default drawable while loading, on failure and
     * for an empty URL.
     */
    private void bindContactInfo() {
        mTitle.setText(contactInfo.name);
        mName.setText(contactInfo.name);
        mPhoneNumber.setText(contactInfo.number);
        mEmail.setText(contactInfo.email);
        mPost.setText(contactInfo.post);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_profile_default_large)
                .showImageOnFail(R.drawable.ic_profile_default_large)
                .showImageOnLoading(R.drawable.ic_profile_default_large)
                .build();
        imageLoader.displayImage(contactInfo.avatarUrl, mProfile, displayImageOptions);
        // A department carried in the Intent is shown directly; otherwise it is looked up by
        // contact id, and a lookup error is only logged.
        if (TextUtils.isEmpty(contactInfo.department)) {
            subscriptions.add(appComponent.getDepartmentNamesByCid(contactInfo.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showDepartment, ContactDetailActivity::onDepartmentError));
        } else {
            mDepartment.setText(contactInfo.department);
        }
        // The room lookup runs on every bind, keyed by contact id and the config's security value.
        subscriptions.add(restService.getCloudMeetingRooms(contactInfo.id, config.getSecurity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCloudRoomsLoaded, ContactDetailActivity::onCloudRoomError));
    }

    /**
     * Dials cloudRoomNumber as it stands; onCloudRoomsLoaded shows this button only when that
     * number is non-empty.
     */
    @OnClick void onCallMeetingRoom() {
        callNumber(cloudRoomNumber);
    }

    @OnClick void onVideoChat() {
        if (TextUtils.isEmpty(contactInfo.number)) {
            logger.info("ContactInfo number is null!");
            return;
        }
        // Example: prefix "86" and number "1234" dial "86-1234"; an empty prefix dials just
        // "1234".
        callNumber((TextUtils.isEmpty(contactInfo.numberPrefix) ? "" : contactInfo.numberPrefix + "-") + contactInfo.number);
    }

    @OnClick void onBack() {
        finish();
    }

    /**
     * Package-private and not assigned anywhere in this class; onCreate relies on the inject call
     * to fill them before the presenter and bindContactInfo use them.
     */
    ContactsManager appComponent;
    AppConfig config;
    DeviceApi restService;
    EventBus conferenceHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_contacts_detail);
        // Binding must follow setContentView, so the bound ids exist in the view tree.
        unbinder = ButterKnife.bind(this);
        subscriptions = new CompositeSubscription();
        presenter = new UsbCameraPresenter(this, conferenceHelper);
        presenter.attach();
        // bindContactInfo reads this without a null check, so the launching Intent must carry the
        // extra.
        contactInfo = getIntent().getParcelableExtra("contact_info");

        bindContactInfo();
    }

    private void callNumber(String number) {
        presenter.call(number);
    }

    private static void onCloudRoomError(Throwable throwable) {
        logger.error("get cloud meeting room error:" + throwable);
    }

    /**
     * Only the first room counts. Example: if the first room has an empty number and the second
     * has one, the button is hidden anyway.
     */
    private void onCloudRoomsLoaded(List<CloudMeetingRoom> cloudMeetingRooms) {
        logger.info("cloud meeting room is " + cloudMeetingRooms);
        if (cloudMeetingRooms != null && !cloudMeetingRooms.isEmpty()) {
            cloudRoomNumber = cloudMeetingRooms.get(0).getNumber();
            mCallCloudMeeting.setVisibility(TextUtils.isEmpty(cloudRoomNumber) ? View.GONE : View.VISIBLE);
        }else {
            mCallCloudMeeting.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty name keeps whatever text the department view already has.
     */
    private void showDepartment(String name) {
        if (!TextUtils.isEmpty(name)) {
            mDepartment.setText(name);
        }
    }

    private static void onDepartmentError(Throwable throwable) {
        logger.info("getDepartmentNamesByCid", throwable);
    }

    /**
     * Cancelling the display task keeps the image loader from writing into mProfile after
     * destruction; unsubscribing stops the department and room callbacks.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.cancelDisplayTask(mProfile);
        presenter.detach();
        unbinder.unbind();
        subscriptions.unsubscribe();
    }
}
