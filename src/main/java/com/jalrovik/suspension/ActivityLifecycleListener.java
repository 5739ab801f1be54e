/*
 * Shows or hides a QR-code overlay by broadcasting com.valvirex.qrcode.show or .close as
 * activities come and go. Resume runs handleStart and pause runs handleStop. Both compare the
 * activity's full class name against the datas list given at construction, and the other callbacks
 * only log.
 */
package com.jalrovik.suspension;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Full class names of the activities during which the QR code should be shown. A null or empty
     * array disables both handlers.
     */
    private String[] datas;

    public ActivityLifecycleListener(String[] datas) {
            this.datas = datas;
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("LifecycleCallbacks", "onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("LifecycleCallbacks", "onActivityDestroyed() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("LifecycleCallbacks", "onActivityPaused() called with: activity = [" + activity + "]");

        // Paired with handleStart on resume. Moving from a listed activity to another sends close
        // from this pause, then show or close from the next resume.
        handleStop(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("LifecycleCallbacks", "onActivityResumed() called with: activity = [" + activity + "]");
        handleStart(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("LifecycleCallbacks", "onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + outState + "]");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("LifecycleCallbacks", "onActivityStarted() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("LifecycleCallbacks", "onActivityStopped() called with: activity = [" + activity + "]");
    }

    /**
     * Sends close once for each matching entry, so a name listed twice sends two closes. Pausing
     * an unlisted activity sends nothing.
     */
    public void handleStop(Activity activity){
        Log.e("LifecycleCallbacks", "handleStopActivity="+activity.getLocalClassName()+","+activity.getPackageName()+",datas="+datas);
        if(datas!=null && datas.length>0){
            for (String data : datas) {
                // Matches the full class name, as handleStart does.
                if(activity.getComponentName().getClassName().equals(data)){
                    Log.i("LifecycleCallbacks", "close qrcode Activity name="+data+", send msg");
                    activity.sendBroadcast(new Intent("com.valvirex.qrcode.close"));
                }
            }
        }
    }

    /**
     * The first match sends show and returns; if no entry matches, a single close is sent. With
     * datas {"a.Main"}, resuming a.Main sends show and resuming a.Other sends close.
     */
    public void handleStart(Activity activity){
        Log.e("LifecycleCallbacks", "handleStartActivity="+activity.getLocalClassName()+","+activity.getComponentName().getClassName()+","+activity.getPackageName()+",datas="+datas);
        if(datas!=null && datas.length>0){
            for (String data : datas) {
                if(activity.getComponentName().getClassName().equals(data)){
                    Log.i("LifecycleCallbacks", "show qrcode Activity name="+data+", send msg");
                    activity.sendBroadcast(new Intent("com.valvirex.qrcode.show"));
                    return;
                }
            }
            activity.sendBroadcast(new Intent("com.valvirex.qrcode.close"));
        }
    }
}
