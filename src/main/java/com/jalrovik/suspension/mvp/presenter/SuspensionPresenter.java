/*
 * Fetches a signed QR code for a number over HTTP and shows it in a floating window, refetching on
 * a Handler timer. Each successful response sets the next delay from the server's leftTime. The
 * window is visible only when isConfigVisible, isLocalVisible and isNetworkConnected all hold, and
 * updateQrCode also requires no error. Every schedule clears the handler's pending messages first,
 * so at most one refresh is pending. Failures hide the window and retry after retryCount ×
 * retryIntervalMs. destroy() must be called to unregister the network receiver and stop the timer.
 */
package com.jalrovik.suspension.mvp.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.netproxy.model.NetworkInfo;
import com.jalrovik.suspension.HttpClient;
import com.jalrovik.suspension.model.QrCodeContent;
import com.jalrovik.suspension.model.SmallWindowParams;
import com.jalrovik.suspension.util.UrlSigner;
import com.jalrovik.suspension.view.floatdialog.FloatingWindowManager;

import java.util.HashMap;

import org.json.JSONObject;

public class SuspensionPresenter {

    private static final Logger2 logger = LoggerManager.getLogger(
            "SuspensionPresenter");
    public boolean isConfigVisible;
    public boolean isLocalVisible;
    public boolean isRequesting;
    public boolean isDestroyed;
    /**
     * The default of 1,740,000 ms (29 minutes) holds until the first successful response replaces
     * it.
     */
    public int refreshIntervalMs = 29 * 60 * 1000;
    /**
     * Base step for retries, multiplied by retryCount in retryRequest.
     */
    public int retryIntervalMs = 30 * 1000;
    /**
     * Retry multiplier. Each failure raises it, requestQrCode caps it at 6, and success or a
     * restart resets it to 1.
     */
    public int retryCount = 1;
    /**
     * Last non-empty content from the server. It stays empty until the first success, and
     * updateQrCode appends "?" plus the air-hub address to it.
     */
    public String qrCodeContent = "";
    public String qrCodeScheme;
    public String qrCodeHost;
    public String number;
    public String airHubAddress;
    public String requestUrl = "";
    public boolean isNetworkConnected = true;
    public boolean hasError = false;
    public boolean showCountdown = true;
    public boolean isSystemNetworkAction = true;

    public SmallWindowParams uiParams;
    public FloatingWindowManager floatDialog;
    public Activity activity;


    /**
     * Registers the network receiver on the given activity, for either the custom connectivity
     * action or the system one depending on isSystemNetWorkAction.
     */
    public SuspensionPresenter(Activity activity, String qrCodeScheme, String qrCodeHost, String number, String airHubAddress, SmallWindowParams uiParams, boolean isSystemNetWorkAction) {
        this.activity = activity;
        this.number = number;
        this.qrCodeScheme = qrCodeScheme;
        this.qrCodeHost = qrCodeHost;
        this.airHubAddress = airHubAddress;
        this.uiParams = uiParams;
        this.isSystemNetworkAction = isSystemNetWorkAction;
        floatDialog = new FloatingWindowManager();
        networkReceiver = new NetworkChangeReceiver();
        intentFilter = new IntentFilter();
        logger.debug("SuspensionPresenter isSystemNetWorkAction=" + isSystemNetWorkAction);
        if (!isSystemNetWorkAction) {
            intentFilter.addAction("xynet.action.CONNECTIVITY_CHANGE");
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        activity.registerReceiver(networkReceiver, intentFilter);
        networkReceiver.onReceive(activity, null);
    }

    private NetworkChangeReceiver networkReceiver;
    private IntentFilter intentFilter;


    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The window is shown only when all three flags hold. In that branch isVisible is true, so
     * visibility is VISIBLE. Any false flag hides the window.
     */
    public void setConfigVisible(boolean isVisible) {
        this.isConfigVisible = isVisible;
        final int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (isConfigVisible && isLocalVisible && isNetworkConnected) {
            if (floatDialog != null) {
                floatDialog.setSmallWindowVisibility(visibility);
            }
        } else {
            if (floatDialog != null) {
                floatDialog.setSmallWindowVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the retry multiplier and fetches after 10 ms. Nothing is scheduled when destroyed or
     * when number is empty.
     */
    public void startRefreshQrCode(){
        logger.debug("startRefreshQrcode！" );
        retryCount = 1;
        scheduleQrCodeRefresh(10);
    }


    public void setHost(String host) {
        this.qrCodeHost = host;
    }

    public void setLocalVisible(boolean isVisible) {
        this.isLocalVisible = isVisible;
    }


    /**
     * Created with the looper of the constructing thread, which is the main thread when built from
     * onCreate.
     */
    private Handler refreshHandler = new Handler();

    /**
     * Requests, then posts a fallback run at refreshIntervalMs. Because each schedule clears
     * pending messages, whichever schedule happens last, this one or a callback's, decides the
     * next run.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            logger.error("runnable number =" + number + ",isFinish=" + isDestroyed + ",localVisibleQrcode=" + isLocalVisible + ",configVisibleQrcode=" + isConfigVisible);
            if (isDestroyed) {
                return;
            }
            requestQrCode(number);
            scheduleQrCodeRefresh(refreshIntervalMs);
        }
    };

    /**
     * removeCallbacksAndMessages(null) clears everything on this handler, which only this runnable
     * uses. That keeps one timer alive.
     */
    private void scheduleQrCodeRefresh(int time) {
        logger.debug("startRequstQrcode！time=" + time);
        if (!isDestroyed && refreshHandler != null && refreshRunnable != null && !TextUtils.isEmpty(number)) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(refreshRunnable, time);
        }
    }

    public void cancelRefresh() {
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The flag is set first, so later callbacks and scheduleQrCodeRefresh refuse to post again.
     */
    public void destroy() {
        isDestroyed = true;
        if (floatDialog != null) {
            floatDialog.removeSmallWindow();
        }
        if (activity != null && networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
        retryCount = 1;
        cancelRefresh();
    }

    /**
     * Moves the task to the back so only the floating window stays visible, and creates the window
     * only if it is not already showing.
     */
    public void initQrCode(String accountNumber) {
        activity.moveTaskToBack(true);
        logger.debug("initQrCode isWindowShowing=" + !floatDialog.isShowing() + ",params=" + uiParams + "," + number);
        if (!floatDialog.isShowing()) {
            floatDialog.showSmallWindow(activity.getApplicationContext(), accountNumber, this.number, uiParams,showCountdown);
        }
    }

    /**
     * The custom action reads the connection state from the broadcast. Any other action queries
     * the system's active network.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity == null) return;
            if (intent != null) {
                String action = intent.getAction();
                if ("xynet.action.CONNECTIVITY_CHANGE".equals(action)) {
                    handleMe60NetworkChange(intent);
                } else {
                    handleSystemNetworkChange();
                }
            }
        }
    }

    /**
     * A missing networkInfo extra counts as disconnected.
     */
    private void handleMe60NetworkChange(Intent intent) {
        logger.debug("handleME60NetWorkChange" + " ,intent=" + intent);
        if (intent == null) {
            return;
        }
        Parcelable info = intent.getParcelableExtra("networkInfo");
        boolean isConnected = info == null ? false : ((NetworkInfo) info).isConnected();
        logger.debug("handleME60NetWorkChange" + " ,isConnected=" + isConnected);
        handleNetworkChange(isConnected);
    }

    /**
     * Losing the network stops the timer and hides the window. A fetch is rescheduled only on a
     * transition from disconnected to connected, so repeated connected events do not restart it.
     */
    private void handleNetworkChange(boolean isConnected) {
        logger.debug("handleQrCodeByNetChange isConnected=" + isConnected);
        if (!isConnected) {
            //无网络时，取消定时器
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
            isNetworkConnected = false;
            if (floatDialog != null) {
                floatDialog.setSmallWindowVisibility(View.GONE);
            }
        } else {
            //网络恢复时，延迟10毫秒刷新
            if (!isNetworkConnected) {
                retryCount = 1;
                scheduleQrCodeRefresh(10);
            }
            // Reconnecting clears the error flag. The window then follows only the two visibility
            // flags.
            hasError = false;
            isNetworkConnected = true;
            if (floatDialog != null) {
                if (isLocalVisible && isConfigVisible) {
                    floatDialog.setSmallWindowVisibility(View.VISIBLE);
                } else {
                    floatDialog.setSmallWindowVisibility(View.GONE);
                }
            }
        }
    }

    private void handleSystemNetworkChange() {
        logger.debug("handleSystemNetWorkChange");
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No active network counts as disconnected.
            boolean isConnected = info == null ? false : info.isConnected();
            logger.debug("info=" + info + ",isConnected=" + isConnected);
            handleNetworkChange(isConnected);
        }
    }

    /**
     * Backs off linearly: the first failure waits 30 s, the second 60 s, and so on. The cap of 6
     * in requestQrCode limits this to 180 s. Only isConfigVisible is required, not isLocalVisible.
     */
    private void retryRequest() {
        closeQrCodeDialog();
        if (!isDestroyed && isConfigVisible) {
            scheduleQrCodeRefresh(retryCount * retryIntervalMs);
            retryCount++;
        }
    }

    /**
     * Redraws only while both the configuration and local flags are set. Network state is not
     * checked here.
     */
    private void refreshQrCodeView(String qrCodeContent){
        if (!isConfigVisible || !isLocalVisible) {
            return;
        }
        logger.debug("updateQrCode url=" + qrCodeContent + "params=+" + this.uiParams);
        if (floatDialog != null) {

            floatDialog.updateSmallWindow(qrCodeContent, this.number, uiParams,showCountdown);
        }
    }

    public void closeQrCodeDialog() {
        logger.debug("closeQrCodeFloatDialog！");
        if (floatDialog != null) {
            floatDialog.setSmallWindowVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    public void updateQrCode(SmallWindowParams params) {
        logger.debug("updateQrCode isScreenSaver=" + params +"，configVisibleQrcode=" + isConfigVisible + "，localVisibleQrcode=" + isLocalVisible);
        if (!isConfigVisible || !isLocalVisible) {
            if (floatDialog != null) {
                floatDialog.setSmallWindowVisibility(View.GONE);
            }
            return;
        }
        if (floatDialog != null) {
            if (isNetworkConnected && !hasError) {
                floatDialog.setSmallWindowVisibility(View.VISIBLE);
            } else {
                floatDialog.setSmallWindowVisibility(View.GONE);
            }
        }
        if (!isRequesting) {
            startRefreshQrCode();
        }
        this.uiParams = params;
        refreshQrCodeView(qrCodeContent + "?"+ airHubAddress);
    }



    public void requestQrCode(final String number) {
        try {
            isRequesting = true;
            // Caps the multiplier before it is used by any retry scheduled from this request.
            retryCount = retryCount <= 6 ? retryCount : 6;
            HashMap<String,String> params = new HashMap<>();
            // The number is appended as a query parameter, then the whole URL is signed with no
            // extra arguments.
            requestUrl = UrlSigner.signUrl(
                    this.qrCodeScheme + "://" + this.qrCodeHost + "/api/rest/v1/en/activity/nemo/shareCode?number=" + number,
                    null);
            logger.debug("requestQrCode qrCodeUrl=" + requestUrl + ",retryCount=" + retryCount);
            HttpClient.getInstance().request(requestUrl, params,
                    new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            isRequesting = false;
                            try {
                                logger.debug("onSuccess！response =" + response);
                                // A missing content or leftTime key throws, which falls into the
                                // catch below and retries.
                                JSONObject resultObject = new JSONObject(response);
                                String qrCode = resultObject.getString("content");
                                int leftTime = resultObject.getInt("leftTime");
                                // leftTime is in seconds. 1800 gives (1800−60)×1000 = 1,740,000
                                // ms, and 120 gives 60,000 ms.
                                if (leftTime > (60 * 5)) {
                                    refreshIntervalMs = (leftTime - 60) * 1000;
                                } else {
                                    // A short-lived code is renewed halfway; an expired one after the retry interval.
                                    refreshIntervalMs = leftTime > 0 ? leftTime * 1000 / 2 : retryIntervalMs;
                                }
                                // Scheduled before the content check. An empty content then calls
                                // retryRequest, whose schedule replaces this one.
                                scheduleQrCodeRefresh(refreshIntervalMs);
                                QrCodeContent qrCodeContent = new QrCodeContent(qrCode, leftTime);
                                if (!TextUtils.isEmpty(qrCodeContent.getContent())) {
                                    SuspensionPresenter.this.qrCodeContent = qrCodeContent.getContent();
                                    hasError = false;
                                    if (!isConfigVisible || !isLocalVisible || !isNetworkConnected) {
                                        if (floatDialog != null) {
                                            floatDialog.setSmallWindowVisibility(View.GONE);
                                        }
                                    } else {
                                        if (floatDialog != null) {
                                            floatDialog.setSmallWindowVisibility(View.VISIBLE);
                                        }
                                    }

                                    // 对二维码URL地址个性化
                                    refreshQrCodeView(SuspensionPresenter.this.qrCodeContent + "?" +airHubAddress);
                                    // A good response ends the backoff.
                                    retryCount = 1;
                                } else {
                                    logger.error("onError！response =" + response + ",isFinish=" + isDestroyed + ",localVisibleQrcode=" + isLocalVisible + ",configVisibleQrcode=" + isConfigVisible);
                                    hasError = true;
                                    retryRequest();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error("onException！response =" + response + ",isFinish=" + isDestroyed + ",localVisibleQrcode=" + isLocalVisible + ",configVisibleQrcode=" + isConfigVisible);
                                hasError = true;
                                retryRequest();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            isRequesting = false;
                            logger.error("onFailure！statusCode=" + statusCode + "," + message +",isFinish=" + isDestroyed + ",localVisibleQrcode=" + isLocalVisible + ",configVisibleQrcode=" + isConfigVisible);
                            hasError = true;
                            closeQrCodeDialog();
                            // For status 500 and above there is no backoff. The request repeats
                            // after the normal refresh interval, but only while shown. Other
                            // failures use retryRequest.
                            if (statusCode >= 500) {
                                if (!isDestroyed && isLocalVisible && isConfigVisible) {
                                    scheduleQrCodeRefresh(refreshIntervalMs);
                                    retryCount = 1;
                                }
                                return;
                            }
                            retryRequest();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("onFailure！,isFinish=" + isDestroyed + ",localVisibleQrcode=" + isLocalVisible + ",configVisibleQrcode=" + isConfigVisible + ",e=" + e);
            isRequesting = false;
            hasError = true;
            retryRequest();
        }
    }

    /**
     * Overwrites the stored values without touching the window or the timer.
     */
    public void updateParams(String qrCodeSchema, String qrCodeHost, String qrCodeNumber, String airHubAddress, SmallWindowParams commonUiParams, boolean qrCodeVisible,boolean showCountdown) {
        this.number = qrCodeNumber;
        this.qrCodeScheme = qrCodeSchema;
        this.qrCodeHost = qrCodeHost;
        this.airHubAddress = airHubAddress;
        this.uiParams = commonUiParams;
        this.isConfigVisible = qrCodeVisible;
        this.showCountdown = showCountdown;
    }

    public void setAirHubAddress(String airHubAddress) {
        this.airHubAddress = airHubAddress;
    }

    public void setCountdownEnabled(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }
}
