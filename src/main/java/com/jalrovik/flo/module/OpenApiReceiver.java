/*
 * Between start() and stop(), takes make-call broadcasts from other apps and forwards the
 * requested number on the event bus as message 3143.
 */
package com.jalrovik.flo.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class OpenApiReceiver extends BroadcastReceiver implements ModuleLifecycle {
    private static final Logger2 log = LoggerManager.getLogger("OpenApiModule");
    private final EventBus eventBus;
    private final Context context;

    public OpenApiReceiver(EventBus eventBus, Context context) {
        this.eventBus = eventBus;
        this.context = context;
    }

    @Override
    public void start() {
        context.registerReceiver(this, new IntentFilter("nemo.intent.action.THIRDAPP.makecall"));
    }

    @Override
    public void stop() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("onReceive: " + intent);
        // Only the exact make-call action is handled; any other intent is logged and dropped.
        if ("nemo.intent.action.THIRDAPP.makecall".equals(intent.getAction())) {
            String number = intent.getStringExtra("callNumber");
            log.debug("onReceive: number=" + number);
            // A missing or empty callNumber extra posts nothing; any other string is forwarded as
            // it is, without further checks.
            if (!TextUtils.isEmpty(number)) {
                eventBus.post(Message2.obtain(3143, number));
            }
        }
    }
}
