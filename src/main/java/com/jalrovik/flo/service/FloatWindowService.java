/*
 * Shows a small text overlay near the top of the screen while the service lives: onCreate adds it
 * once, each start command replaces its text with the hint extra, and onDestroy removes it.
 */
package com.jalrovik.flo.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrovik.flo.R;

public class FloatWindowService extends Service {

    private WindowManager windowManager;
    private View floatView;
    private TextView textView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(this).inflate(R.layout.layout_custom_toast, null);
        textView = (TextView) floatView.findViewById(R.id.text);
        windowManager.addView(floatView,createLayoutParams());
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 20;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        // The overlay takes neither touches nor focus, so input passes to the windows beneath;
        // TYPE_SYSTEM_ALERT needs the overlay permission, or addView fails.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(floatView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String hint = intent.getStringExtra("hint");
        // A missing hint extra gives null, which the TextView shows as empty text.
        textView.setText(hint);
        // After the process is killed, redelivery hands the last intent back, so the hint is
        // restored.
        return Service.START_REDELIVER_INTENT;
    }
}
