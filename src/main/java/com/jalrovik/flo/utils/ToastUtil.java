/*
 * Shows a long toast near the top of the screen using a custom layout whose text view has the id
 * text.
 */
package com.jalrovik.flo.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovik.flo.R;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast toast = new Toast(context);
        // Centered horizontally and offset 10 pixels down from the top.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
        toast.setDuration(Toast.LENGTH_LONG);
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        toast.setView(view);
        TextView tvToast = (TextView) view.findViewById(R.id.text);
        tvToast.setText(text);

        toast.show();
    }
}
