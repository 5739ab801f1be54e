/*
 * Runs one conference call screen. onCreate keeps the display on over the lock screen, builds a
 * fragment injector and, when the intent carries a CallNumber, starts a chain that checks the
 * license, fetches conference info, asks for a password when one is required, saves a history
 * record and posts a 3000 join request. Event-bus listeners then switch the fragment container
 * between an outgoing view and the conference view, follow call replacement, show warnings and
 * finish the screen when the session map empties or a replacement reports -1. callIndex ties all
 * of this to one call id.
 */
package com.jalrovik.flo.activity.conference;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import okhttp3.ResponseBody;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallInfo2;
import com.valvirex.module.call.data.DeviceAddress;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.ConferenceInfo;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.api.rest.sdk.data.NameValuePair;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.UpdateInfo;
import com.jalrovik.flo.di.AppComponent;
import com.jalrovik.flo.dialog.PasswordDialog;
import com.jalrovik.flo.exception.FloException;
import com.jalrovik.flo.exception.FloFatalException;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConferenceActivity extends Activity {

    private static final Logger2 logger = LoggerManager.getLogger("ConferenceActivity");

    /**
     * Holds every subscription made here, the connect chain included; onDestroy unsubscribes it
     * for good, so anything added afterwards would be unsubscribed at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;


    /**
     * Lets one object see every touch the activity receives; showConversation2 installs each new
     * ConferenceFragment as the listener.
     */
    public interface TouchEventListener {

        void onTouch(MotionEvent event);
    }

    /**
     * Stays null until the first 3080 event or the first connected session shown. Until then,
     * onNewIntent and getCurrentCallSession have no sessions to work with.
     */
    private SparseArray<CallInfo2> callSessions = null;
    /**
     * Used both as the password prompt in the connect chain and as an exit prompt; cancelling it
     * finishes the activity.
     */
    private PasswordDialog exitDialog;

    private TouchEventListener touchListener = null;
    /**
     * Built in onCreate on top of the application component; it injects the outgoing and
     * conference fragments before they are added.
     */
    private FragmentInjector component;
    private ConferenceFragment conferenceFragment;

    /**
     * The call id this screen follows; 3004 updates for another callId are ignored. It starts from
     * the intent (default 0) and changes through onNewIntent or a 3031 replacement.
     */
    private int callIndex;
    private String callNumber;

    /**
     * Not assigned anywhere in this class; onCreate calls component.inject(this) before the first
     * use of any of these four.
     */
    EventBus messageBus;
    RecordRepository roomManager;
    DeviceApi restClient;
    AppConfig appConfig;

    /**
     * The back key never closes the screen; it closes through the finish calls in this class or
     * the exit dialog's cancel listener.
     */
    @Override public void onBackPressed() {}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Lets the call screen show over the lock screen, dismiss a non-secure keyguard, turn the
        // display on and keep it on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        subscriptions = new rx.subscriptions.CompositeSubscription();

        setContentView(R.layout.activity_conference);
        exitDialog = new PasswordDialog(this);
        exitDialog.setCancelListener(this::finish);

        // This local shadows the field of the same name; the field receives the conference
        // injector built below.
        AppComponent component = FloApplication.getComponent(getApplication());
        component.inject(this);

        this.component = DaggerConferenceComponent
                .builder()
                .appComponent(component)
                .activityModule(new ConferenceStateProvider(this))
                .build();

        // Without a CallNumber no connect chain starts and the screen only waits for bus events
        // about callIndex, which defaults to 0.
        callIndex = getIntent().getIntExtra("callIndex", 0);
        callNumber = getIntent().getStringExtra("CallNumber");

        if(!TextUtils.isEmpty(callNumber)) {
            // connect only subscribes, so the outgoing view appears at once while the network
            // checks run. Example: CallNumber "123" with callIndex 2 shows an OutgoingFragment
            // with number 123 and index 2 before any reply.
            connect(callNumber);
            showOutgoingCall(true, callNumber, callIndex);
        }

        // Neither this listener nor the 3031 one switches to the main thread, so their handlers,
        // fragment transactions included, run on the bus's delivery thread.
        subscriptions.add(
                messageBus.observe(3004)
                        .filter(this::isAliveForCallState)
                        .map(ConferenceActivity::extractCallState)
                        .subscribe(this::onCallStateUpdated)
        );

        subscriptions.add(
                messageBus.observe(3031)
                        .filter(this::isAliveForShare)
                        .subscribe(this::onCallReplaced)
        );

        // 3092 here and 3101 below each only show a toast, delivered on the main thread.
        subscriptions.add(
                messageBus.observe(3092)
                        .filter(this::isAliveForDisconnect)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onUdpBlocked)

        );

        // 3080 brings the whole session map keyed by call id; it replaces callSessions outright,
        // and a null or empty map ends the screen.
        subscriptions.add(
                messageBus.observe(3080)
                        .filter(this::isAliveForContent)
                        .map(ConferenceActivity::extractSessions)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onCallSessionsChanged)
        );

        subscriptions.add(
                messageBus.observe(3101)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(message -> {
                            showContentDisabled(message);
                        })
        );

    }

    private void onCallSessionsChanged(SparseArray<CallInfo2> callInfo2s) {
        callSessions = callInfo2s;
        if (callSessions == null || callSessions.size() == 0) {
            logger.debug("finish by CA_CALL_SESSION_CHANGED");
            finish();
        }
    }

    private void onDisconnected() {
        logger.debug("finish by disconnect");
        finish();
    }

    private void showContentDisabled(Message2 message2) {
        showContentDisabled();
    }

    @Override
    protected void onDestroy() {
        // Every destroy posts 3082 for the current callIndex with "background", whether or not a
        // call was ever joined.
        sendBackgroundState();
        exitDialog.dismiss();
        // Also cancels a connect chain still waiting on the network or on a password.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    private void sendBackgroundState() {
        messageBus.post(Message2.obtain(3082, callIndex, "background"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra gives -1 and skips everything. With a non-empty map, callIndex switches
        // even when the map has no session at that id; the conversation view is rebuilt only for
        // an active session there.
        int index = intent.getIntExtra("callIndex", -1);
        if (index >= 0 && callSessions != null && callSessions.size() > 0) {
            callIndex = index;
            logger.debug("onNewIntent: update call index: " + callIndex);
            CallInfo2 session = callSessions.get(callIndex);
            if (session != null && session.isActiveCall()) {
                showConversation2(session);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener cannot consume an event; the result always comes from super.
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    private static CallInfo2 extractCallState(Message2 message) {
        return (CallInfo2) message.getObj();
    }

    /**
     * The isAliveFor filters drop bus events once the activity is destroyed, before any cast or
     * handler runs.
     */
    private Boolean isAliveForCallState(Message2 message) {
        return !isDestroyed();
    }

    void onCallStateUpdated(CallInfo2 session) {
        // Checked first, so updates for other calls are dropped even before the destroyed check.
        // Example: callIndex 1 with session.callId 2 returns here.
        if (callIndex != session.callId) {
            logger.debug(String.format(Locale.US, "onCallStateUpdated: ignore, not my call. my index %d while getting %d in %d",
                    callIndex, session.callId, hashCode()));
            return;
        }

        if (isDestroyed()) {
            logger.debug("onCallStateUpdated: ignored, activity isDestroyed.");
            return;
        }

        if (TextUtils.isEmpty(session.getCallState())) {
            logger.debug("onCallStateUpdated: session.state is null, ignore");
            return;
        }

        logger.debug(String.format("onCallStateUpdated %s %s", session.getCallState(), session.getLocalId()));
        // Any other state is ignored. PROCESSING and OFFERING show the outgoing view only while
        // session.isDialing() is true, and they reuse the number from the intent, not one from the
        // session.
        switch (session.getCallState()) {
            case "CALL_STATE_CONNECTED":
                showConversation2(session);
                break;
            case "CALL_STATE_PROCESSING":
            case "CALL_STATE_OFFERING":
                showOutgoingCall(session.isDialing(), callNumber, session.callId);
                break;
        }
    }

    void onCallReplaced(Message2 message2) {
        String toAlias = (String)message2.getObj();
        int callId = message2.getArg1();
        // An arg1 of -1 finishes the screen; any other id becomes callIndex, so later 3004 events
        // must carry that new id to pass.
        if (callId == -1) {
            onDisconnected();
            return;
        }
        logger.debug("handleOutOfCall replace call old " + callIndex + " new " + callId);
        callIndex = callId;
    }

    private Boolean isAliveForShare(Message2 message) {
        return !isDestroyed();
    }

    public Integer getCallIndex() {
        return callIndex;
    }

    /**
     * Null before any session map exists or when the map has no entry at callIndex.
     */
    public CallInfo2 getCurrentCallSession() {
        if (callSessions != null) {
            return callSessions.get(callIndex);
        }
        return null;
    }

    /**
     * Removes whatever fragment holds the shared "ConferenceActivity" tag, the outgoing view or an
     * earlier conference view, and puts a new ConferenceFragment in the container.
     */
    private void showConversation2(CallInfo2 session) {
        logger.debug("showConversation() called");

        FragmentManager fmgr = getFragmentManager();
        FragmentTransaction transaction = fmgr.beginTransaction();

        Fragment conference = fmgr.findFragmentByTag("ConferenceActivity");
        if (conference != null) {
            transaction.remove(conference);
        }

        // The fragment reads its call through getCurrentCallSession; when the sticky CONNECTED
        // state comes before the first 3080 session map, that map is not here yet.
        if (callSessions == null) {
            callSessions = new SparseArray<>();
            callSessions.put(session.callId, session);
        }
        conferenceFragment = new ConferenceFragment();

        component.injectConferenceFragment(conferenceFragment);
        // commitAllowingStateLoss lets the switch happen even after the activity state was saved,
        // but the change is then lost if that state is restored.
        transaction.replace(R.id.fragment_container, conferenceFragment, "ConferenceActivity")
                .commitAllowingStateLoss();

        touchListener = conferenceFragment;
        // After the switch, any unconnected session with direction 1 opens IncomingCallActivity
        // with callIndex -1 and no CallInfo.
        if (hasActiveCall()) {
            startIncomingCall(-1, null, false);
        }
    }

    /**
     * Whether a session with direction 1 is not connected yet.
     */
    private boolean hasActiveCall() {
        if (callSessions != null) {
            int size = callSessions.size();
            // Example: {0: direction 1, CONNECTED; 3: direction 1, OFFERING} returns true at id 3;
            // sessions whose direction is not 1 never count.
            for (int i = 0; i < size; i++) {
                CallInfo2 callInfo = callSessions.valueAt(i);
                if (callInfo.callDirection == 1) {
                    if ("CALL_STATE_CONNECTED"
                            .equals(callInfo.getCallState())) {
                        continue;
                    } else {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    private void startIncomingCall(int callIndex, CallInfo callInfo, boolean isConfInvite) {
        Intent intent = new Intent(this, IncomingCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callIndex", callIndex);
        intent.putExtra("callInfo", callInfo);
        intent.putExtra("isConfInvite", isConfInvite);
        startActivity(intent);
    }

    private void showOutgoingCall(boolean dialing, String callNumber, int callIndex) {

        if (dialing) {
            FragmentManager fmgr = getFragmentManager();

            // Because of this check, a fragment already under the shared tag, outgoing or
            // conference, is never replaced by a new outgoing view; with dialing false nothing
            // happens at all.
            if (fmgr.findFragmentByTag("ConferenceActivity") == null) {
                OutgoingFragment outgoingFragment = new OutgoingFragment();
                component.injectOutgoingFragment(outgoingFragment);
                Bundle args = new Bundle();
                args.putString("number", callNumber);
                args.putInt("callIndex", callIndex);
                outgoingFragment.setArguments(args);
                fmgr.beginTransaction().replace(R.id.fragment_container, outgoingFragment, "ConferenceActivity").commitAllowingStateLoss();
            }
        }
    }


    /**
     * Raw cast: the 3080 payload must be a SparseArray of CallInfo2 for onCallSessionsChanged,
     * onNewIntent and hasActiveCall to work.
     */
    private static SparseArray extractSessions(Message2 message) {
        return (SparseArray) message.getObj();
    }

    private Boolean isAliveForContent(Message2 message) {
        return !isDestroyed();
    }

    void showContentDisabled() {
        logger.debug("handleContentDisabled in call ");
        showToast(getResources().getString(R.string.call_content_disabled_by_conference_manager));
    }

    void onUdpBlocked(Message2 msg) {
        logger.debug("handleUdpBlock msg in call ");
        showToast(getResources().getString(R.string.udp_block_warning));
    }

    /**
     * Called from inside the connect chain before its main-thread switch, so the dialog is handed
     * to the UI thread, or skipped once the activity is destroyed.
     */
    private void showExitDialogSafely() {
        if (isDestroyed()) {
            return;
        }

        runOnUiThread(this::showExitDialog);
    }

    private void showExitDialog() {
        // Removes any fragment under the shared tag, outgoing or conference, before the dialog
        // appears.
        removeConferenceFragment();
        exitDialog.show();
    }

    private void removeConferenceFragment() {
        FragmentManager fmgr = getFragmentManager();

        Fragment fragment = fmgr.findFragmentByTag("ConferenceActivity");
        if (fragment != null) {
            fmgr.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private Boolean isAliveForDisconnect(Message2 message) {
        return !isDestroyed();
    }


    private rx.Observable<ConferenceInfo> checkPasswordRequirement(ConferenceInfo conferenceInfo) {
        // Boolean.parseBoolean turns "true" in any letter case into true; null or any other string
        // means no password is asked.
        return rx.Observable.just(conferenceInfo.getPasswordRequired())
                .map(Boolean::parseBoolean)
                .flatMap(requirePassword -> {
                    return resolvePasswordRequirement(conferenceInfo, requirePassword);
                });
    }

    private rx.Observable<ConferenceInfo> verifyConference(ConferenceInfo conferenceInfo,
                                                   String password) {

        return verifyPassword(conferenceInfo, password);
    }

    private rx.Observable<ConferenceInfo> resolvePasswordRequirement(ConferenceInfo conferenceInfo,
                                                             Boolean requirePassword) {
        // Each password the dialog emits is checked in turn; the first rejection errors the whole
        // connect chain, which ends in onConnectError and finishes the screen.
        if (requirePassword) {
            showExitDialogSafely();

            return exitDialog
                    .getPasswordObservable()
                    .flatMap(password -> {
                        return verifyConference(conferenceInfo, password);
                    });
        }

        return rx.Observable.just(conferenceInfo);
    }

    private rx.Observable<ConferenceInfo> verifyPassword(ConferenceInfo conferenceInfo,
                                                 String password) {

        // The validation reply's value is ignored: success re-emits the same ConferenceInfo, and
        // every failure goes through toPasswordError first.
        return restClient.validateCloudMeeting(appConfig.getSecurity(),
                NameValuePair.create(conferenceInfo.getNumber(), password))
                .onErrorResumeNext(this::toPasswordError)
                .flatMapObservable(aVoid -> emitConference(conferenceInfo, aVoid));
    }

    private static rx.Observable<ConferenceInfo> emitConference(ConferenceInfo conferenceInfo,
                                                        Void aVoid) {
        return rx.Observable.just(conferenceInfo);
    }

    private Single<Void> toPasswordError(Throwable throwable) {
        // Only the recognised password error becomes a FloFatalException, whose message
        // onConnectError shows as is; any other failure keeps its type and gets the generic retry
        // text.
        if (isPasswordInvalid(throwable)) {
            return Single
                    .error(new FloFatalException(getString(R.string.password_wrong)));
        } else {
            return Single.error(throwable);
        }
    }

    /**
     * Only HttpException errors whose body JSON-decodes to the string CONFERENCE_PASSWORD_INVALID, in any
     * case, count. A failure to read the body counts as not invalid.
     */
    private boolean isPasswordInvalid(Throwable throwable) {
        if (!(throwable instanceof retrofit2.HttpException)) {
            return false;
        }

        String message = null;

        // Reading the body with string() consumes it, so it can be inspected only once here.
        ResponseBody body = ((retrofit2.HttpException) throwable).response().errorBody();
        if (body != null) {
            try {
                message = body.string();
            } catch (IOException e) {
                logger.info("parseThrowable", e);
                return false;
            }
        }

        if (!TextUtils.isEmpty(message)) {
            String result = JsonUtils.fromJson(message, String.class);
            if ("CONFERENCE_PASSWORD_INVALID".equalsIgnoreCase(result)) {
                return true;
            }
        }

        return false;
    }

    private void connect(String number) {

        // doOnSuccess sits before onErrorReturn, so only a real license reply is posted as sticky
        // 5, never the fallback. Each later step runs only on the previous one's value: license
        // check, conference info, password, history save, then the join request on the main
        // thread.
        subscriptions.add(
                restClient.getLicenseInfo(appConfig.getSecurity())
                        .doOnSuccess(this::sendLicenseInfo)
                        .onErrorReturn(ConferenceActivity::fallbackLicense)
                        .flatMap(info -> {
                            return checkLicense(number, info);
                        })
                        .flatMapObservable(this::checkPasswordRequirement)
                        .doOnNext(conferenceInfo -> {
                            // Saved before the main-thread switch, once for each ConferenceInfo
                            // that passes the password step.
                            onConferenceInfo(number, conferenceInfo);
                        })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::sendJoinRequest, this::onConnectError));
        }

    private void showToast(String msg) {
        ToastUtil.show(getApplicationContext(), msg);
    }

    private void onConferenceInfo(String number, ConferenceInfo conferenceInfo) {
        saveConferenceHistory(number, conferenceInfo);
    }

    /**
     * Any getLicenseInfo failure is logged and replaced by this DeviceOption, so the chain goes on
     * to checkLicense instead of failing.
     */
    private static DeviceOption fallbackLicense(Throwable throwable) {
        logger.debug("fail to getLicenseInfo but resume", throwable);
        return DeviceOption.create("", 1, true, false);
    }

    private Single<ConferenceInfo> checkLicense(String number, DeviceOption deviceOption) {
        // A license count of zero or less ends the chain with a FloException carrying
        // licence_expired, which onConnectError shows as a toast.
        boolean isLicenseValid = deviceOption.getLicenseCount() > 0;
        if (isLicenseValid) {
            return restClient.getCallUrlInfo(number, appConfig.getSecurity());
        } else {
            return Single.error(new FloException(getString(R.string.licence_expired)));
        }
    }

    private void saveConferenceHistory(String number,
                                       ConferenceInfo conferenceInfo) {
        // An empty dialled number falls back to the conference's own number, and an empty display
        // name falls back to that number. Example: number "" with conference number "800" and no
        // display name stores 800 as both.
        if (TextUtils.isEmpty(number)) {
            number = conferenceInfo.getNumber();
        }
        String address = new DeviceAddress(conferenceInfo.getCallUri()).domain;
        ArrayList<String> aliases = (ArrayList<String>) conferenceInfo.getAliases();
        String nickname = TextUtils.isEmpty(conferenceInfo.getDisplayName()) ? number : conferenceInfo.getDisplayName();

        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setCallUri(conferenceInfo.getCallUri());
        updateInfo.setDisplayName(nickname);
        updateInfo.setNumber(number);
        updateInfo.setTimestamp(System.currentTimeMillis());
        updateInfo.setType(0);
        updateInfo.setAvatar(conferenceInfo.getAvatar());
        updateInfo.setDomain(address);
        updateInfo.setAliases(aliases);

        // number may have been reassigned above, and a lambda needs an effectively final variable,
        // hence this copy.
        String historyNumber = number;
        // The database write runs on the shared IO executor rather than on the caller's thread.
        androidx.arch.core.executor.ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
            saveConversation(updateInfo, historyNumber);
        });
    }

    private void saveConversation(UpdateInfo updateInfo, String number) {
        roomManager.save(updateInfo);
        // Message 1 with the number is posted only after save has returned.
        messageBus.post(Message2.obtain(1, number));
    }


    private void sendLicenseInfo(DeviceOption deviceInfo) {
        messageBus.postSticky(Message2.obtain(5, deviceInfo));
    }

    private void sendJoinRequest(ConferenceInfo conferenceInfo) {
        if (conferenceInfo == null) {
            return;
        }
        Message2 message = Message2.obtain(3000, callIndex, conferenceInfo.getCallUri());
        List<String> aliases = conferenceInfo.getAliases();
        // A null or empty alias list leaves the bundle with no "alias" entry at all.
        if (aliases != null && !aliases.isEmpty()) {
            message.getBundle().putStringArray("alias", aliases.toArray(new String[0]));
        }
        messageBus.post(message);
    }

    private void onConnectError(Throwable throwable) {
        String error;
        // FloException and FloFatalException, such as the licence and password errors built in
        // this class, show their own message; every other error shows the generic retry text, and
        // either way the screen finishes.
        if (throwable instanceof FloFatalException || throwable instanceof FloException) {
            error = throwable.getMessage();
        } else {
            error = getString(R.string.call_disconnect_raw_peer_retry);
        }

        showToast(error);
        finish();
    }
}
