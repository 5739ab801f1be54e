/*
 * Receives control actions and re-broadcasts each as a com.valvirex.qrcode action, carrying over
 * or setting a single extra. onReceive compares the action against a fixed list and calls one
 * helper per action; unmatched actions are ignored. For INIT_QRCODE, it starts SuspensionActivity
 * with the incoming extras and hands the qrcodeVisibleData array to a LifecycleRegistrar, guarded
 * by isInit.
 */
package com.jalrovik.suspension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.suspension.activity.SuspensionActivity;
import com.jalrovik.suspension.mvp.presenter.LifecycleRegistrar;

/**
 * Turns external actions into com.valvirex.qrcode broadcasts; the first INIT_QRCODE also opens
 * SuspensionActivity.
 */
public class QrCodeReceiver extends BroadcastReceiver {
    private static final Logger2 logger = LoggerManager.getLogger("QrCodeReceiver");

    /**
     * mWindow, visibleData and isInit are set only by initSuspension and belong to this receiver
     * instance. The once-only guard therefore holds per instance.
     */
    private LifecycleRegistrar mWindow;
    private String[] visibleData;
    private boolean isInit;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive intent=" + intent);
        // Each branch is an exact string match on the action. Both screensaver prefixes map to the
        // same handlers.
        if (intent.getAction().equals("nemo.intent.action.INIT_QRCODE")) {
            startSuspension(context, intent);
        }else if(intent.getAction().equals("nemo.intent.action.CLOSE_QRCODE")){
            relayClose(context, intent);
        }else if(intent.getAction().equals("android.intent.action.UPDATE_QRCODENUMBER")){
            sendUpdateNumber(context, intent);
        }else if(intent.getAction().equals("nemo.intent.action.SHOW_QRCODE")){
            relayShow(context, intent);
        }else if (intent.getAction().equals("nemo.intent.action.NESCREENSAVER_STATUS_ON")
                || intent.getAction().equals("jalrovik.intent.action.SCREENSAVER_STATUS_ON")) {
            // The screensaver on and off actions send FROM_TYPE true, while the launcher on and
            // off actions send FROM_TYPE false.
            sendShow(context, true);
        }else if (intent.getAction().equals("nemo.intent.action.SCREENSAVER_STATUS_OFF")
                || intent.getAction().equals("jalrovik.intent.action.SCREENSAVER_STATUS_OFF")) {
            sendClose(context, true);
        }else if (intent.getAction().equals("nemo.intent.action.LANCHER_STATUS_ON")){
            sendShow(context, false);
        }else if (intent.getAction().equals("nemo.intent.action.LANCHER_STATUS_OFF")){
            sendClose(context, false);
        }else if(intent.getAction().equals("android.intent.action.ISVISIBLE_QRCODE")){
            sendVisible(context, intent);
        }else if(intent.getAction().equals("nemo.intent.action.WIFI_AP_STATE_CHANGED")){
            sendWifiApChange(context, intent);
        }else if(intent.getAction().equals("nemo.intent.action.UPDATE_QRCODE_HOST")){
            sendUpdateHost(context, intent);
        }
    }

    private void sendWifiApChange(Context context, Intent intent) {
        Intent intent2 = new Intent("com.valvirex.qrcode.wifiApChange");
        // Copies the qrcodeAirhub string as is, so a missing extra is forwarded as null.
        // sendUpdateNumber and sendUpdateHost do the same for their single extra.
        intent2.putExtra("qrcodeAirhub", intent.getStringExtra("qrcodeAirhub"));
        context.sendBroadcast(intent2);
    }

    /**
     * sendClose and sendShow set FROM_TYPE from their flag. relayClose and relayShow instead copy
     * the incoming FROM_TYPE, using false when it is absent.
     */
    private void sendClose(Context context, boolean isXY) {
        Intent intent2 = new Intent("com.valvirex.qrcode.close");
        intent2.putExtra("FROM_TYPE", isXY);
        context.sendBroadcast(intent2);
    }

    private void sendUpdateNumber(Context context, Intent intent) {
        Intent intent2 = new Intent("com.valvirex.qrcode.updateNumber");
        intent2.putExtra("qrcodeNumber", intent.getStringExtra("qrcodeNumber"));
        context.sendBroadcast(intent2);
    }

    private void sendShow(Context context, boolean isXY) {
        Intent intent2 = new Intent("com.valvirex.qrcode.show");
        intent2.putExtra("FROM_TYPE", isXY);
        context.sendBroadcast(intent2);
    }

    private void sendVisible(Context context, Intent intent) {
        Intent intent2 = new Intent("com.valvirex.qrcode.Visisible");
        // A missing qrcodeIsVisible extra is forwarded as true.
        intent2.putExtra("qrcodeIsVisible", intent.getBooleanExtra("qrcodeIsVisible", true));
        context.sendBroadcast(intent2);
    }

    private void sendUpdateHost(Context context, Intent intent) {
        Intent intent2 = new Intent("com.valvirex.qrcode.updateHost");
        intent2.putExtra("qrcodeHost", intent.getStringExtra("qrcodeHost"));
        context.sendBroadcast(intent2);
    }

    private void relayClose(Context context, Intent intent) {
        Intent intent2 = new Intent("com.valvirex.qrcode.close");
        intent2.putExtra("FROM_TYPE", intent.getBooleanExtra("FROM_TYPE",false));
        context.sendBroadcast(intent2);
    }
    private void relayShow(Context context, Intent intent) {
        Intent intent2 = new Intent("com.valvirex.qrcode.show");
        intent2.putExtra("FROM_TYPE", intent.getBooleanExtra("FROM_TYPE",false));
        context.sendBroadcast(intent2);
    }

    private void startSuspension(Context context,Intent intent){

        logger.debug("startSuspension isInit="+isInit);
        // Once initSuspension has set isInit, later INIT_QRCODE actions on this instance do
        // nothing.
        if(!isInit){
            Intent activity = new Intent(context, SuspensionActivity.class);
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All extras of the triggering intent are copied to the activity, so it sees the same
            // values that initSuspension reads.
            activity.putExtras(intent.getExtras());
            context.startActivity(activity);
            logger.debug("onReceive SuspensionActivity start");

            initSuspension(context,intent);
        }
    }

    private void initSuspension(Context context,Intent intent){
        isInit = true;
        Bundle bundle = intent.getExtras();
        // getStringArray returns null when the extra is absent, and that null is passed on to
        // LifecycleRegistrar.
        visibleData = bundle.getStringArray("qrcodeVisibleData");
        mWindow = new LifecycleRegistrar(context, visibleData);
        mWindow.registerLifecycleCallbacks();
    }


}
