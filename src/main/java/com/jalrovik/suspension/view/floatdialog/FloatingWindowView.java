/*
 * A draggable overlay content view inflated from a layout that holds a rounded QR image and a text
 * label. bindData sizes and fills both from SmallWindowParams. Touch interception moves the whole
 * window by changing the LayoutParams supplied through setParams and passing them to
 * WindowManager.updateViewLayout. setParams therefore has to be called before the first drag,
 * because updatePosition writes to that object.
 */
package com.jalrovik.suspension.view.floatdialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import app.res.ResourceIds;

import com.jalrovik.suspension.DisplayUtils;
import com.jalrovik.suspension.model.SmallWindowParams;

public class FloatingWindowView extends FrameLayout implements View.OnClickListener{

  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;

  private float offsetX;
  private float offsetY;

  private float rawX;
  private float rawY;

  private RoundImageView qrImageView;
  private TextView deviceIdView;

  private View contentView;

  private Context context;

  private float downY;
  private OnItemClickListener clickListener;


  public FloatingWindowView(Context context) {
    super(context);
    initView(context);
  }

  /**
   * Places the window's top-left so the finger stays on the point first touched: with offsetX 30
   * and a finger at raw x 330, the window x becomes 300.
   */
  private void updatePosition() {
    layoutParams.x = (int) (rawX - offsetX);
    layoutParams.y = (int) (rawY - offsetY);
    windowManager.updateViewLayout(this, layoutParams);
  }
  private void initView(Context context) {
    this.context = context;
    windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.layout_floating_window, this);
    contentView = (View) findViewById(ResourceIds.ViewIds.layout_floating_window);
    qrImageView = (RoundImageView) contentView.findViewById(ResourceIds.ViewIds.image_scancode);
    deviceIdView = (TextView) contentView.findViewById(ResourceIds.ViewIds.deviceid);
  }

   /**
    * Shared by all instances. 0 means not yet read, so a failed lookup leaves 0 and is tried again
    * on the next call.
    */
   private static  int  cachedStatusBarHeight = 0;

   private int getStatusBarHeight() {
     if (cachedStatusBarHeight == 0) {
       try {
         // Reads the status bar dimension id from the platform's internal R class by reflection,
         // then turns it into pixels with this view's resources.
         Class<?> c = Class.forName("com.android.internal.R$dimen");
         Object o = c.newInstance();
         Field field = c.getField("status_bar_height");
         int x = (Integer) field.get(o);
         cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
       } catch (Exception e) {
         e.printStackTrace();

       }
     }
     return cachedStatusBarHeight;
  }

   public void bindData(String id, String url, SmallWindowParams mSmallWindowParams,boolean showQr){
     Log.i("ScreenFloatingWindow","initData id="+id+",url="+url+", params="+mSmallWindowParams);
     if(mSmallWindowParams==null){
       return;
     }
     String tipString  =id;
     Log.i("ScreenFloatingWindow","initData  params="+mSmallWindowParams.toString());
     // RelativeLayout params make the image a qrcodeSize square, which assumes its parent in the
     // inflated layout is a RelativeLayout.
     qrImageView.setLayoutParams(new RelativeLayout.LayoutParams(mSmallWindowParams.qrcodeSize,mSmallWindowParams.qrcodeSize));
     DisplayUtils.updateQrCode(url, qrImageView,mSmallWindowParams.qrcodeSize, mSmallWindowParams.imageOption);
     qrImageView.setRadius(mSmallWindowParams.radius);
     qrImageView.invalidate();
     deviceIdView.setPadding(0,mSmallWindowParams.textPaddingTop,0,0);
     // labelMode 1 puts a string resource in front of the id; any other value shows the id alone.
     if(mSmallWindowParams.labelMode==1){
       tipString = context.getString(ResourceIds.StringIds.qrcode_number)+id;
     }
     deviceIdView.setText(tipString);
     // showQr controls only the label's visibility, not the image's.
     int visbility = showQr?View.VISIBLE:View.GONE;
     deviceIdView.setVisibility(visbility);
     // TextView.setTextSize with a single float takes the size in scaled pixels.
     deviceIdView.setTextSize(mSmallWindowParams.textSize);
   }


  @Override
  public void onClick(View v) {
    Log.i("ScreenFloatingWindow","onClick  view!");
  if(clickListener!=null){
      clickListener.onItemClick(v);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {//根据动作来执行代码
      case MotionEvent.ACTION_DOWN:
        // Touch position inside the view, kept as the grab point for the whole drag.
        offsetX = ev.getX();
        offsetY = ev.getY();
        downY = ev.getRawX();
        downY = ev.getRawY() - getStatusBarHeight();

        // Raw coordinates are refreshed on every move before updatePosition reads them, so the
        // unadjusted y stored here is never used for placement.
        rawX = ev.getRawX();//获取相对屏幕的坐标，即以屏幕左上角为原点
        rawY = ev.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        rawX = ev.getRawX();
          // The status bar height is taken off raw y: with a 60-pixel bar, raw y 580 and offsetY
          // 20, the window y becomes 500.
          rawY = ev.getRawY() - getStatusBarHeight();
          updatePosition();
        break;
      default:
        break;
    }
    // Moving happens as a side effect, and whether the event is intercepted is left to the
    // superclass.
    return super.onInterceptTouchEvent(ev);
  }


  public interface OnItemClickListener{
    void onItemClick(View v);
  }

  public void setItemClickListener( OnItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Stores the reference rather than a copy, so later changes made by either the view or the
   * manager are seen by both.
   */
  public void setParams(WindowManager.LayoutParams params) {
    layoutParams = params;

  }

}
