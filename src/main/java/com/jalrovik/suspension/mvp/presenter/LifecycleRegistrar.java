/*
 * Registers an ActivityLifecycleListener built from the given activity names on the application
 * held by SuspensionApplication. The stored context is never used.
 */
package com.jalrovik.suspension.mvp.presenter;

import android.content.Context;

import com.jalrovik.suspension.ActivityLifecycleListener;
import com.jalrovik.suspension.SuspensionApplication;

public class LifecycleRegistrar {

    private Context context;
    private String[] activityNames;

    public LifecycleRegistrar(Context context,String[] activityNames) {
        this.context = context;
        this.activityNames = activityNames;
    }

    public void registerLifecycleCallbacks() {
        SuspensionApplication.getInstance().getApplication().registerActivityLifecycleCallbacks(
                new ActivityLifecycleListener(activityNames)
        );
    }
}
