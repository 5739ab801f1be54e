package com.jalrovik.suspension.view.floatdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * ImageView whose drawing is clipped to a rounded rectangle of the current radius.
 */
public class RoundImageView extends ImageView
{
    private int radius = 6; // 设置圆角角度，自己设置要设置的弧度


    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void onDraw(Canvas canvas)
    {
        Log.d("RoundImageView","onDraw "+getWidth()+","+getHeight()+","+radius);

        // The clip rectangle covers the full width and height of the view,
        // so a taller view is drawn in full with all four corners rounded.
        Path path = new Path();

        path.addRoundRect(new RectF(0, 0,getWidth(),getHeight()), radius, radius, Path.Direction.CW);
        // 设置窗口圆角
        canvas.clipPath(path);

        // The clip must be set before the image is drawn, or the corners would not be cut.
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw only, so callers invalidate after changing it.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
