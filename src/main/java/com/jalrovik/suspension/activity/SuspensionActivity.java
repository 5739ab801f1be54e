/*
 * Shows a floating QR-code window and keeps it in step with outside events. onCreate reads layout
 * and QR settings from saved state or intent extras, builds a SuspensionPresenter, and starts a
 * loader on the status URI whose rows supply the number. Broadcasts for show, close, visibility,
 * number, host and access-point changes each update the presenter and may redraw. The static flags
 * qrCodeVisible, qrCodeShown and fromScreenSaver are shared by the activity, its receiver and the
 * static loader callback. onSaveInstanceState writes the keys that loadUiParams reads back.
 */
package com.jalrovik.suspension.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.res.ResourceIds;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.suspension.DisplayUtils;
import com.jalrovik.suspension.model.LauncherUris;
import com.jalrovik.suspension.model.SmallWindowParams;
import com.jalrovik.suspension.mvp.presenter.SuspensionPresenter;
import com.jalrovik.suspension.util.GsonUtils;

/**
 * Holds the values parsed by loadUiParams and passes them to the presenter, both at creation and
 * on each new intent.
 */
public class SuspensionActivity extends BaseActivity {

    private static final Logger2 logger = LoggerManager.getLogger(
            "SuspensionActivity");
    public QrCodeReceiver qrCodeReceiver;
    private int screenWidth;
    private int screenHeight;
    private WifiManager wifiManager;
    private LoaderManager loaderManager;
    private StatusLoaderCallback statusLoaderCallback;
    /**
     * Configured visibility, set from the intent extras and from the visibility broadcast. It is
     * static so the static loader callback can read it without an activity reference.
     */
    public static boolean qrCodeVisible = false;
    /**
     * Set to true by the show broadcast and to false by the close broadcast. A redraw needs both
     * this flag and qrCodeVisible.
     */
    public static boolean qrCodeShown = false;
    /**
     * Chooses which parameter set a redraw uses: screenSaverUiParams when true, commonUiParams
     * otherwise.
     */
    public static boolean fromScreenSaver = false;

    /**
     * These defaults last only until loadUiParams copies the matching fields from commonUiParams,
     * which happens before the presenter is built.
     */
    public int qrCodeWidth = 170;
    public int qrCodeMargin = 150;
    public int qrCodeHeight = 170;
    public int qrCodeRadius = 30;
    public int qrCodePadding = 6;
    public int refreshInterval = 1000;
    public int retryInterval = 100;
    /**
     * Bundle.getString returns null for an absent key, so these may hold null after loadUiParams.
     */
    public String qrCodeSchema = "";
    public String qrCodeHost = "";
    public String qrCodeNumber = "";
    public String airHubAddress = "";
    public SmallWindowParams commonUiParams;
    public SmallWindowParams screenSaverUiParams;
    public String commonUiParamsJson = "";
    public String screenSaverUiParamsJson = "";
    public boolean isNumberVisible = true;
    public SuspensionPresenter presenter;
    public boolean isSystemNetworkAction = true;

    /**
     * Static, so it keeps its own references to the presenter and to the parameter objects passed
     * at creation. Later reloads in onNewIntent do not reach it.
     */
    static class StatusLoaderCallback implements LoaderManager.LoaderCallbacks {

        private final Context context;
        private SuspensionPresenter presenter;
        private SmallWindowParams commonUiParams;
        private SmallWindowParams screenSaverUiParams;

        StatusLoaderCallback(Context appContext, SuspensionPresenter presenter, SmallWindowParams commonUiParams, SmallWindowParams scsaverUiParams) {
            this.context = appContext;
            this.commonUiParams = commonUiParams;
            this.screenSaverUiParams = scsaverUiParams;
            this.presenter = presenter;
        }

        /**
         * Scans rows until the first non-empty number and hands that number to the presenter. When
         * the code is both configured and shown, it also redraws and restarts the refresh timer.
         */
        public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
            logger.debug("StatusBarLoaderCallback cursor=" + cursor);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final int i = cursor.getColumnIndex("number");
                        // A null number column is turned into an empty string, so the emptiness
                        // check below covers both cases.
                        final String number = cursor.isNull(i) ? "" : cursor.getString(i);
                        String name = cursor.getString(cursor.getColumnIndex("displayName"));
                        logger.debug("statusInfo number=" + number + ",name=" + name);
                        if (TextUtils.isEmpty(number)) {
                            logger.debug("StatusBarLoaderCallback number=" + number);
                            // Inside a do-while, continue jumps to the moveToNext() condition, so
                            // a row without a number moves on to the next row.
                            continue;
                        } else {
                            presenter.setNumber(number);
                            if (qrCodeVisible && qrCodeShown) {
                                SmallWindowParams params = fromScreenSaver? screenSaverUiParams:commonUiParams;
                                presenter.updateQrCode(params);
                                presenter.startRefreshQrCode();
                            }
                            // Only the first row with a number is used.
                            break;
                        }

                    } while (cursor.moveToNext());
                }
                // Ties the cursor to the status URI for change notification, so the loader can
                // deliver a fresh cursor when that data changes.
                cursor.setNotificationUri(context.getContentResolver(), LauncherUris.statusInfoUri);
            }
        }


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries every column of every row, with no selection or sort order.
            return new CursorLoader(context,
                    LauncherUris.statusInfoUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleCursor(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            loader.reset();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.suspension_activity);
        // Screen size must be read before loadUiParams, because its fallback parameters are
        // derived from these values.
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // On recreation the saved state takes precedence over the launching intent's extras.
        loadUiParams(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // The presenter's constructor registers its network receiver on this activity. destroy()
        // in onDestroy undoes that.
        presenter = new SuspensionPresenter(this, qrCodeSchema, qrCodeHost, qrCodeNumber, airHubAddress, commonUiParams, isSystemNetworkAction);
        // Sends the task to the back and shows the floating window if it is not already showing.
        presenter.initQrCode("");
        presenter.setConfigVisible(qrCodeVisible);
        presenter.setCountdownEnabled(isNumberVisible);
        registerQrCodeReceiver();
        logger.debug("onCreate number=" + qrCodeNumber + ",configVisibleQrcode=" + qrCodeVisible + "，savedInstanceState=" + savedInstanceState + "，intent=" + getIntent().getExtras());
        loaderManager = getLoaderManager();
        statusLoaderCallback =
                new StatusLoaderCallback(
                        getApplicationContext(),
                        presenter,
                        commonUiParams,
                        screenSaverUiParams);
        // Loader id 1 must match the destroyLoader call in onDestroy.
        loaderManager.initLoader(1, null, statusLoaderCallback);
        // Used only as a non-null precondition in onWifiApChanged.
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
    }

    @Override
    protected void onDestroy() {
        logger.debug("onDestroy");
        // Pairs with registerQrCodeReceiver in onCreate. presenter.destroy() then stops the
        // refresh timer and removes the window.
        unregisterReceiver(qrCodeReceiver);
        presenter.destroy();
        loaderManager.destroyLoader(1);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("onNewIntent number=" + qrCodeNumber + ",configVisibleQrcode=" + qrCodeVisible);
        // Values missing from the new extras become null or fall back to defaults. They are not
        // merged with the old ones.
        loadUiParams(intent.getExtras());
        if (presenter != null) {
            // updateParams only stores the values. It neither redraws nor reschedules, so they
            // take effect on the next request or updateQrCode.
            presenter.updateParams(qrCodeSchema, qrCodeHost, qrCodeNumber, airHubAddress, commonUiParams, qrCodeVisible, isNumberVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.debug("onSaveInstanceState number=" + qrCodeNumber + "," + savedInstanceState.getString("qrcodeNumber"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.debug("onSaveInstanceState number=" + qrCodeNumber);
        // Keys mirror loadUiParams. Number visibility and the network-action choice are not saved,
        // so a recreated activity gets their defaults (true).
        outState.putString("commonUiparams",commonUiParamsJson);
        outState.putString("scsaverUiparams",screenSaverUiParamsJson);
        outState.putString("qrcodeSchema",qrCodeSchema);
        outState.putString("qrcodeHost",qrCodeHost);
        outState.putString("qrcodeNumber",qrCodeNumber);
        outState.putString("qrcodeAirhub",airHubAddress);
        outState.putBoolean("qrcodeIsVisible",qrCodeVisible);
    }

    /**
     * The argument may be null when the intent carries no extras. intent.getString then throws,
     * the catch blocks install fallback parameters, and the early return keeps the earlier string
     * values.
     */
    public void loadUiParams(Bundle intent) {
        try {
            commonUiParamsJson = intent.getString("commonUiparams");
            logger.debug("onCreate common=" + commonUiParamsJson);
            // An empty or absent JSON string selects defaults whose eighth and ninth arguments
            // come from the screen size. For example, 1920×1080 gives 1720 and 540−58−27=455.
            commonUiParams = TextUtils.isEmpty(commonUiParamsJson) ?
                    new SmallWindowParams(170,10,30,8,30,26,6,screenWidth - 200,screenHeight / 2 - 58- 27,0):
                    GsonUtils.fromJson(commonUiParamsJson, SmallWindowParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            // This parse-failure fallback differs from the empty-string default only in its fifth
            // argument (40 instead of 30).
            commonUiParams = new SmallWindowParams(170,10,30,8,40,26,6,screenWidth - 200,screenHeight / 2 - 58- 27,0);
        }
        try {

            screenSaverUiParamsJson = intent.getString("scsaverUiparams");
            logger.debug("onCreate scsaver=" + screenSaverUiParamsJson);
            // Screen-saver defaults use screenHeight−85 for the ninth argument, so 1080 gives 995.
            screenSaverUiParams = TextUtils.isEmpty(screenSaverUiParamsJson) ?
                    new SmallWindowParams(300,10,60,8,30,26,6,screenWidth - 200,screenHeight - 85,1):
                    GsonUtils.fromJson(screenSaverUiParamsJson, SmallWindowParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            screenSaverUiParams = new SmallWindowParams(300,10,60,8,40,30,6,screenWidth - 200,screenHeight - 85,1);
        }
        // Only the common parameters are copied into the individual fields. The screen-saver set
        // is used only as a whole object.
        qrCodeWidth = commonUiParams.width;
        qrCodeMargin = commonUiParams.margin;
        qrCodeHeight = commonUiParams.height;
        qrCodeRadius = commonUiParams.radius;
        qrCodePadding = commonUiParams.padding;
        refreshInterval = commonUiParams.refreshInterval;
        retryInterval = commonUiParams.retryInterval;
        if (intent == null) {
            return;
        }
        qrCodeSchema = intent.getString("qrcodeSchema");
        qrCodeHost = intent.getString("qrcodeHost");
        qrCodeNumber = intent.getString("qrcodeNumber");
        airHubAddress = intent.getString("qrcodeAirhub");
        // Missing booleans default to showing the number, hiding the QR code and using the system
        // network action.
        isNumberVisible = intent.getBoolean("qrcodeIsVisibleNumber",true);
        qrCodeVisible = intent.getBoolean("qrcodeIsVisible",false);
        isSystemNetworkAction = intent.getBoolean("isSystemNetWorkAction",true);
    }


    /**
     * Called once per onCreate. Only senders holding the given permission can reach this receiver,
     * and it must be unregistered in onDestroy.
     */
    public void registerQrCodeReceiver() {
        qrCodeReceiver = new QrCodeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valvirex.qrcode.close");
        intentFilter.addAction("com.valvirex.qrcode.show");
        intentFilter.addAction("com.valvirex.qrcode.Visisible");
        intentFilter.addAction("com.valvirex.qrcode.updateNumber");
        intentFilter.addAction("com.valvirex.qrcode.wifiApChange");
        intentFilter.addAction("com.valvirex.qrcode.updateHost");
        registerReceiver(qrCodeReceiver,intentFilter,"com.jalrovik.flo.permission.QRCODE",null);
    }

    /**
     * Pushes the new access-point address to the presenter and redraws. Exceptions are logged
     * rather than propagated to the receiver.
     */
    private void onWifiApChanged() {
        try {
            if (wifiManager != null && !TextUtils.isEmpty(airHubAddress) && presenter != null) {
                presenter.setAirHubAddress(airHubAddress);
                showQrCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws only when the code is configured, shown, and this activity holds a non-empty number.
     * The number set by the loader on the presenter does not satisfy this check.
     */
    public void showQrCode() {
        logger.debug("onGetMessage isFromScreenSaver=" + fromScreenSaver + "," + qrCodeShown + "," + qrCodeVisible + ",number=" + qrCodeNumber);
        if (qrCodeVisible && qrCodeShown && !TextUtils.isEmpty(qrCodeNumber)) {
            SmallWindowParams params = fromScreenSaver ? screenSaverUiParams : commonUiParams;
            presenter.updateQrCode(params);
        }
    }

    /**
     * An inner (non-static) class, so it reads and writes the activity's fields and presenter
     * directly.
     */
    class QrCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("onGetMessage msg=" + intent);
            String action = intent.getAction();
            switch (action) {
                case "com.valvirex.qrcode.close":
                    // Hides the window and records the local state, so later updates keep it
                    // hidden until a show broadcast arrives.
                    qrCodeShown = false;
                    presenter.setLocalVisible(qrCodeShown);
                    presenter.closeQrCodeDialog();
                    break;
                case "com.valvirex.qrcode.show":
                    qrCodeShown = true;
                    presenter.setLocalVisible(qrCodeShown);
                    // The FROM_TYPE extra chooses the screen-saver layout for this and later
                    // redraws.
                    fromScreenSaver = intent.getBooleanExtra("FROM_TYPE", false);
                    showQrCode();
                    break;
                case "com.valvirex.qrcode.Visisible":
                    // Turning visibility on restarts fetching. The presenter schedules only if it
                    // holds a number. Turning it off hides the window.
                    qrCodeVisible = intent.getBooleanExtra("qrcodeIsVisible", false);
                    presenter.setConfigVisible(qrCodeVisible);
                    logger.debug("onGetMessage configVisibleQrcode=" + qrCodeVisible );
                    if (qrCodeVisible) {
                        presenter.startRefreshQrCode();
                    } else {
                        presenter.closeQrCodeDialog();
                    }
                    break;
                case "com.valvirex.qrcode.updateNumber":
                    qrCodeNumber = intent.getStringExtra("qrcodeNumber");
                    logger.debug("onGetMessage OPEN_QRCODE_UPDATENUMBER=" + qrCodeNumber );
                    presenter.setNumber(qrCodeNumber);
                    // With an empty number, startRefreshQrCode only resets the retry count,
                    // because scheduling requires a non-empty number.
                    if (TextUtils.isEmpty(qrCodeNumber)){
                        presenter.startRefreshQrCode();
                    }else {
                        showQrCode();
                    }
                    break;
                case "com.valvirex.qrcode.wifiApChange":
                    airHubAddress = intent.getStringExtra("qrcodeAirhub");
                    logger.debug("onGetMessage OPEN_WIFI_AP_STATE_CHANGED=" + airHubAddress );
                    onWifiApChanged();
                    break;
                case "com.valvirex.qrcode.updateHost":
                    String host = intent.getStringExtra("qrcodeHost");
                    // An empty host keeps the current host and restarts fetching. A non-empty host
                    // is stored, then showQrCode redraws.
                    if (TextUtils.isEmpty(host)) {
                        presenter.startRefreshQrCode();
                    } else {
                        presenter.setHost(host);
                        showQrCode();
                    }
                    break;
            }
        }
    }
}
