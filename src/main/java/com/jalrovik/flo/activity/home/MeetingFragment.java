/*
 * Shows the meeting panel of the home screen: the device's conference number, a live session
 * count, an invite QR code and a download link, and runs the join flow when the join button is
 * tapped. onCreate must run before onViewCreated, because it injects the APIs and config and
 * creates the subscription set and the password dialog. onViewCreated wires the views and starts
 * two requests whose results are applied on the main thread. Joining is one Rx chain: licence
 * check, call-URL lookup, optional password validation, saving a call record on an IO thread, and
 * then either posting the meeting event or showing a toast. Both QR code actions reuse one dialog
 * fragment, which is given a QrcodeTip before each show.
 */
package com.jalrovik.flo.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import okhttp3.ResponseBody;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.DeviceAddress;
import com.valvirex.rest.RetryWithDelay;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.QrCodeApi;
import com.jalrovik.api.rest.sdk.data.ConferenceInfo;
import com.jalrovik.api.rest.sdk.data.DataWrapper;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.api.rest.sdk.data.NameValuePair;
import com.jalrovik.api.rest.sdk.data.SessionCount;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.UpdateInfo;
import com.jalrovik.flo.dialog.PasswordDialog;
import com.jalrovik.flo.exception.FloFatalException;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Single;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MeetingFragment extends androidx.fragment.app.Fragment {
    private static final Logger2 LOG = LoggerManager.getLogger("MeetingFragment");
    /**
     * Holds the last non-empty name returned by the QR code request, which the invite dialog loads
     * as its image path; it stays null until that request succeeds.
     */
    private String conferenceNumber;

    /**
     * These fields are package-private so that MeetingFragmentInjector can assign them; the
     * injection call in onCreate fills them before any view code reads them.
     */
    EventBus eventBus;
    QrCodeApi restClient;
    AppConfig appConfig;
    DeviceApi meetingApi;

    RecordRepository roomRepository;
    /**
     * Collects every request this fragment starts so that onDestroyView can drop them all
     * together.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Prompts for a conference password; its getPasswordObservable supplies the text entered for
     * joinWithPassword.
     */
    private PasswordDialog loadingDialog;
    private FragmentManager fragmentManager;
    /**
     * One instance serves both QR code actions; it is rebuilt for each view and given fresh params
     * before every show.
     */
    private QrcodeDialogFragment qrcodeDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloApplication.getComponent(getContext()).inject(this);
        subscriptions = new rx.subscriptions.CompositeSubscription();
        loadingDialog = new PasswordDialog(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView confNumber = view.findViewById(R.id.confNumber);
        // The same number feeds the title text, the join click and the session-count request.
        String str = appConfig.getConferenceNumber();
        TextView count = view.findViewById(R.id.count);
        confNumber.setText(formatConferenceNumber(str));
        qrcodeDialog = new QrcodeDialogFragment();
        View view1 = view.findViewById(R.id.join_meeting);
        view1.setOnClickListener(v -> onJoinClick(str, v));
        fragmentManager = getChildFragmentManager();
        View view2 = view.findViewById(R.id.invite_qrcode);
        view2.setOnClickListener(this::onInviteQrcodeClick);
        TextView downloadView = view.findViewById(R.id.app_download);
        setupDownloadLink(downloadView);
        // For each failure, RetryWithDelay is given postSessionCount as its callback; the
        // formatted count is set on the main thread, and a final error is only logged, so the
        // count text keeps its laid-out value.
        this.subscriptions.add(meetingApi.getSessionCount(appConfig.getSecurity(), str)
                .retryWhen(new RetryWithDelay(this::postSessionCount))
                .map(this:: formatConferenceCount)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(count::setText, MeetingFragment::logSessionCountError));
        // The name in the QR code payload becomes conferenceNumber through setConferenceNumber,
        // which ignores empty names; errors are only logged.
        this.subscriptions.add(restClient.getQrCode(appConfig.getSecurity(), appConfig.getDeviceId())
                .retryWhen(new RetryWithDelay(this::postQrcodeEvent))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(MeetingFragment::extractName)
                .subscribe(this::setConferenceNumber, MeetingFragment::logQrcodeError));

        // 会议号提示弹窗
        View imageView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_popup_meeting_tip, null);
        // Built once per view and reused on every tap of the number, so the tip is not inflated
        // again on each click.
        final PopupWindow popupWindow = new PopupWindow(imageView, getResources().getDimensionPixelSize(R.dimen.call_record_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        confNumber.setOnClickListener(v->showPopupTip(popupWindow, v));
    }

    /**
     * 弹出会议号提示窗口
     */
    private void showPopupTip(PopupWindow popupWindow, View anchorView) {
        // 定位popWindow, 弹出窗口的左边位置对齐anchorView的右边缘。
        showPopupBelow(popupWindow, anchorView);
    }


    /**
     * The offsets place the popup to the right of the anchor and level with its top. With an
     * anchor of 200x40 px, a padding of 8 and a margin of 10, xoff is 208 and yoff is -50, so the
     * popup starts 8 px past the right edge and 10 px above the top.
     */
    private void showPopupBelow(PopupWindow popupWindow, View anchorView) {
        popupWindow.showAsDropDown(anchorView, anchorView.getMeasuredWidth() + getResources()
                .getDimensionPixelSize(R.dimen.call_record_item_drawable_padding), -(anchorView.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.meeting_text_margin_top)), Gravity.START);
    }

    /**
     * Only the last five characters of the string become the clickable link, so the string needs
     * at least five characters. For a 12-character text the span covers 7 to 12.
     */
    private void setupDownloadLink(TextView view) {
        String spanText = getString(R.string.app_download);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(spanText);
        spannableString.setSpan(new DownloadSpan(this), spanText
                .length() - 5, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds the fragment weakly, so the span kept by the TextView does not keep a destroyed
     * fragment alive; once the fragment is collected, a click does nothing.
     */
    static class DownloadSpan extends ClickableSpan {

        private WeakReference<MeetingFragment> meetingRef;

        public DownloadSpan(MeetingFragment meeting) {
            this.meetingRef = new WeakReference<>(meeting);
        }

        @Override
        public void onClick(View widget) {
            MeetingFragment meeting = meetingRef.get();
            if (meeting == null) {
                return;
            }
            meeting.showDownloadQrcode();
        }

        /**
         * Because super is not called, the default link styling is not applied; only the blue
         * colour is set, and only while the fragment is reachable.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            MeetingFragment meeting = meetingRef.get();
            if (meeting != null) {
                ds.setColor(meeting.getResources().getColor(R.color.blue));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() unsubscribes pending requests, so late results do not touch the old views, and
        // it leaves the set usable for the requests a recreated view adds.
        this.subscriptions.clear();
    }

    private void onInviteQrcodeClick(View view) {
        showInviteQrcode();
    }

    private void showDownloadQrcode() {
        // The isAdded check keeps a second tap from showing the shared dialog again while it is
        // already up.
        if (!qrcodeDialog.isAdded()) {
            // Type 1 tells the dialog that value is a drawable resource id.
            QrcodeTip tip = new QrcodeTip<>(1, R.drawable.ic_hangdown, getString(R.string.qrcode_download_tip));
            qrcodeDialog.setParams(tip);
            qrcodeDialog.show(fragmentManager, "qrcode");
        }
    }
    private void showInviteQrcode() {
        if (!qrcodeDialog.isAdded()) {
            // Type 0 tells the dialog to load conferenceNumber as an image path.
            QrcodeTip tip = new QrcodeTip<>(0, conferenceNumber, getString(R.string.qrcode_invite_tip));
            qrcodeDialog.setParams(tip);
            qrcodeDialog.show(fragmentManager, "qrcode");
        }
    }

    private void onJoinClick(String conferenceNumber, View view) {
        joinConference(conferenceNumber);
    }

    /**
     * When a password is needed, the session is emitted only after a password entered in the
     * dialog passes validation; otherwise it passes through unchanged.
     */
    private rx.Observable fetchSessionDetail(ConferenceInfo info, Boolean requiredPassword) {
        if (requiredPassword) {
            // This runs before the join chain's observeOn, on whatever thread the earlier call
            // finished on, so the dialog is posted to the UI thread; it is skipped when no
            // activity is attached.
            showLoadingOnUi();
            return loadingDialog.getPasswordObservable()
                    .flatMap(password -> retryJoin(info, password));
        } else {
            return rx.Observable.just(info);
        }
    }

    private void showLoadingOnUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::showLoading);
        }
    }

    private void showLoading() {
        loadingDialog.show();
    }

    /**
     * The flag is parsed with Boolean.parseBoolean, so only a case-insensitive "true" asks for a
     * password; "false", any other text or null joins directly.
     */
    private rx.Observable<ConferenceInfo> checkPasswordRequired(ConferenceInfo info) {
        return rx.Observable.just(info.requirePassword())
                .map(Boolean::parseBoolean)
                .flatMap(aBoolean -> fetchSessionDetail(info, aBoolean));
    }

    private rx.Observable<ConferenceInfo> retryJoin(ConferenceInfo session, String password) {
        return joinWithPassword(session, password);
    }

    private static rx.Observable<ConferenceInfo> justSession(ConferenceInfo info, Void ignored) {
        return rx.Observable.just(info);
    }

    /**
     * Sends the session number and the password as a pair. On success the Single's value is
     * discarded and the original session is emitted; a rejected password becomes a
     * FloFatalException carrying the password_wrong text.
     */
    private rx.Observable<ConferenceInfo> joinWithPassword(ConferenceInfo session, String password) {
        NameValuePair value = NameValuePair.create(session.number(), password);
        return meetingApi.validateCloudMeeting(appConfig.getSecurity(), value)
                .onErrorResumeNext(this::mapPasswordError)
                .flatMapObservable(ignored -> justSession(session, ignored));
    }

    /**
     * Only a recognised invalid-password response is turned into a user-facing message; every
     * other error passes through and showError reports it with the generic retry text.
     */
    private Single<Void> mapPasswordError(Throwable throwable) {
        return Single.error(isPasswordInvalid(throwable) ? new FloFatalException(getString(R.string.password_wrong))
                : throwable);
    }

    /**
     * Returns true only for an HTTP error whose body, read as a JSON string, equals
     * CONFERENCE_PASSWORD_INVALID in any case. Other error types, an absent body or a read failure
     * give false.
     */
    private boolean isPasswordInvalid(Throwable throwable) {
        if (throwable instanceof retrofit2.HttpException) {
            retrofit2.HttpException exception = (retrofit2.HttpException) throwable;
            ResponseBody responseBody = exception.response().errorBody();
            if (responseBody != null) {
                try {
                    // The body can be read only once, so this check consumes it.
                    String payload = responseBody.string();
                    String status = JsonUtils.fromJson(payload, String.class);
                    return "CONFERENCE_PASSWORD_INVALID".equalsIgnoreCase(status);
                } catch (IOException e) {
                    LOG.info("parseThrowable", e);
                }
            }
        }
        return false;
    }

    /**
     * Posts code 3000 with the session id; the alias array is added only when there is at least
     * one alias.
     */
    private void postMeetingEvent(ConferenceInfo meeting) {
        if (meeting == null) return;
        Message2 message = Message2.obtain(3000, meeting.id());

        List<String> aliases = meeting.aliases();
        if (aliases != null && !aliases.isEmpty()) {
            message.getBundle().putStringArray("alias", aliases.toArray(new String[0]));
        }

        eventBus.post(message);
    }

    /**
     * Messages from FloFatalException, such as a wrong password or an expired licence, are shown
     * as they are; any other error gets the generic retry text.
     */
    private void showError(Throwable throwable) {
        String message;
        if (throwable instanceof FloFatalException) {
            message = throwable.getMessage();
        } else {
            message = getString(R.string.call_disconnect_raw_peer_retry);
        }
        showToast(message);
    }

    /**
     * Posted sticky, so subscribers that register later still receive the latest option.
     */
    private void postLicenseEvent(DeviceOption option) {
        eventBus.postSticky(Message2.obtain(5, option));
    }

    /**
     * A failed licence fetch is replaced by this default option so the join can continue; because
     * doOnSuccess comes before onErrorReturn, the default is never posted as a licence event.
     */
    private static DeviceOption fallbackLicense(Throwable throwable) {
        LOG.debug("fail to getLicenseInfo but resume", throwable);
        return DeviceOption.create("", 1, true, false);
    }

    private Single<ConferenceInfo> checkLicense(String conferenceNumber, DeviceOption licenseInfo) {
        // A count of zero or below ends the join with the licence_expired message, which showError
        // shows as it is (a FloFatalException).
        if (licenseInfo.count() > 0) {
            return meetingApi.getCallUrlInfo(conferenceNumber, appConfig.getSecurity());
        } else {
            return Single.error(new FloFatalException(getString(R.string.licence_expired)));
        }
    }

    /**
     * Order of steps: fetch the licence, stop if its count is not positive, look up the call URL,
     * handle the password, save the call record, then switch to the main thread for the event or
     * the error toast.
     */
    private void joinConference(final String conferenceNumber) {
        subscriptions.add(meetingApi.getLicenseInfo(appConfig.getSecurity())
                .doOnSuccess(this::postLicenseEvent)
                .onErrorReturn(MeetingFragment::fallbackLicense)
                .flatMap(license -> checkLicense(conferenceNumber, license))
                .flatMapObservable(this::checkPasswordRequired)
                .doOnNext(session -> onJoinSuccess(conferenceNumber, session))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::postMeetingEvent, this::showError));
    }

    private void onJoinSuccess(String conferenceNumber, ConferenceInfo session) {
        saveCallRecord(conferenceNumber, session);
    }

    /**
     * Empty or null names are ignored, so an earlier valid number is kept.
     */
    private void setConferenceNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            this.conferenceNumber = number;
        }
    }

    /**
     * Fills an UpdateInfo with the call details: the session id goes to appUrl, the display name
     * to versionName (the number when the name is empty), the number to channel and the current
     * time to fileSize. For example, an empty conferenceNumber together with an empty display name
     * uses session.number() for both fields.
     */
    private void saveCallRecord(String conferenceNumber, ConferenceInfo sessionDetail) {
        if (TextUtils.isEmpty(conferenceNumber)) {
            conferenceNumber = sessionDetail.number();
        }
        final String number = conferenceNumber;
        // The releaseNotes field carries the domain that DeviceAddress reads from the session id.
        String number2 = new DeviceAddress(sessionDetail.id()).domain;
        List<String> tags = sessionDetail.aliases();
        String name = TextUtils.isEmpty(sessionDetail.displayName()) ? number : sessionDetail.displayName();
        final UpdateInfo callRecord = new UpdateInfo();
        callRecord.setAppUrl(sessionDetail.id());
        callRecord.setVersionName(name);
        callRecord.setChannel(number);
        callRecord.setFileSize(System.currentTimeMillis());
        callRecord.setVersionCode(0);
        callRecord.setMd5(sessionDetail.md5());
        callRecord.setReleaseNotes(number2);
        callRecord.setTags((ArrayList<String>) tags);
        androidx.arch.core.executor.ArchTaskExecutor.getIOThreadExecutor().execute(()-> saveAndNotify(callRecord, number));
    }


    /**
     * The insert finishes before the code 1 message with the number is posted, so a listener that
     * reloads records sees the new one.
     */
    private void saveAndNotify(UpdateInfo record, String id) {
        roomRepository.insert(record);
        eventBus.post(Message2.obtain(1, id));
    }

    private String formatConferenceNumber(String number) {
        return String.format(getString(R.string.conference_number), number);
    }

    /**
     * Called after observeOn, so this extraction runs on the main thread.
     */
    private static String extractName(DataWrapper dataWrapper) {
        return dataWrapper.data.name;
    }

    private static void logQrcodeError(Throwable throwable) {
        LOG.debug("Show qrcode error", throwable);
    }

    /**
     * Posts code 4170 with the value RetryWithDelay passes in; postSessionCount posts the same
     * code.
     */
    private void postQrcodeEvent(String value) {
        eventBus.post(Message2.obtain(4170, value));
    }

    private static void logSessionCountError(Throwable throwable) {
        LOG.debug("GetSessionCount error", throwable);
    }

    private void postSessionCount(String value) {
        eventBus.post(Message2.obtain(4170, value));
    }

    private String formatConferenceCount(SessionCount sessionCount) {
        return String.format(getString(R.string.conference_count), sessionCount.sessionCount());
    }

    /**
     * Uses the application context, so the toast does not hold on to the activity; nothing is
     * shown when the fragment is detached.
     */
    private void showToast(String message) {
        Context context = getActivity();
        if (context != null) {
            ToastUtil.show(context.getApplicationContext(), message);
        }
    }

    /**
     * setParams must be called before show, because onViewCreated reads params to pick the image
     * and the tip text.
     */
    public static class QrcodeDialogFragment extends androidx.fragment.app.DialogFragment {

        private QrcodeTip params;

        private void setParams(QrcodeTip params) {
            this.params = params;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.layout_qrcode, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ImageView qrcodeView = view.findViewById(R.id.qrcode);
            TextView tipView = view.findViewById(R.id.tip);
            tipView.setText(params.tip);
            // Type 0 loads a String path and skips Picasso's memory cache, so each time the dialog
            // opens it fetches the image again; type 1 loads a drawable id. Any other type leaves
            // the image empty.
            if (params.type == 0) {
                Picasso.get().load((String) params.value)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .noFade()
                        .into(qrcodeView);
            } else if (params.type == 1) {
                Picasso.get().load((int) params.value)
                        .into(qrcodeView);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Window window = getDialog().getWindow();
            // The title feature has to be requested before super.onActivityCreated, since
            // DialogFragment sets the dialog's content there and window features cannot be
            // requested after content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            super.onActivityCreated(savedInstanceState);
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setLayout(getResources()
                            .getDimensionPixelSize(R.dimen.meeting_qrcode_dialog_width),
                    getResources().getDimensionPixelSize(R.dimen.meeting_qrcode_dialog_height));
        }
    }
}
