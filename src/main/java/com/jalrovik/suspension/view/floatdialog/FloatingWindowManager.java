/*
 * Keeps at most one floating overlay view on screen through the system WindowManager.
 * showSmallWindow creates and attaches the view once, updateSmallWindow resizes and rebinds it,
 * and removeSmallWindow detaches it. setSmallWindowVisibility records a visibility that later
 * shows and updates reapply. The WindowManager, the view and a single LayoutParams object live in
 * fields shared by these calls. That same LayoutParams is handed to the view, so its drag handling
 * moves the window through it.
 */
package com.jalrovik.suspension.view.floatdialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.jalrovik.suspension.model.SmallWindowParams;

public class FloatingWindowManager {

  /**
   * Starts as GONE, so a window shown before any setSmallWindowVisibility call is attached but
   * hidden.
   */
  private int visibility = View.GONE;
  private WindowManager windowManager;
  private FloatingWindowView smallWindow;
  private LayoutParams layoutParams;


  private FloatingWindowView.OnItemClickListener clickListener = new FloatingWindowView.OnItemClickListener() {
    @Override
    public void onItemClick(View v) {
      if(smallWindow!=null){
        v.getId();
      }
    }
  };

  /**
   * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则直接返回当前WindowManager。
   *
   * @param context
   *            用于获取WindowManager的Context.
   * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
   */
  private WindowManager getWindowManager(Context context) {
    if (windowManager == null) {
      windowManager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
    }
    return windowManager;
  }


  /**
   * Changes only a view that already exists. The value is also kept, so a window created later
   * starts with it.
   */
  public synchronized void setSmallWindowVisibility(int status){
     Log.i("FloatingWindowManager","inVisibleSmallWindow status="+status+",smallWindow="+smallWindow);
    this.visibility = status;
    if(smallWindow!=null){
      smallWindow.setVisibility(visibility);
    }

  }
  /**
   * When a window already exists the whole body is skipped and the new id, url and params are
   * ignored; an existing window is changed with updateSmallWindow.
   */
  public void showSmallWindow(Context context,String id,String url,SmallWindowParams mSmallWindowParams,boolean showQr) {
    if(mSmallWindowParams==null){
      Log.i("FloatingWindowManager","vinitSmallWindow params is null");
      return;
    }
    WindowManager windowManager = getWindowManager(context);
    if (smallWindow == null) {
      smallWindow = new FloatingWindowView(context);
      // Created once and reused; size and position are taken from the params of each show.
      if (layoutParams == null) {
        layoutParams = new LayoutParams();
        int type;
          // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; older versions use
          // TYPE_SYSTEM_ERROR.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//版本
            type = LayoutParams.TYPE_APPLICATION_OVERLAY;
          } else {
            type = LayoutParams.TYPE_SYSTEM_ERROR;
          }
        layoutParams.type = type;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it, and
        // FLAG_NOT_FOCUSABLE keeps key input away from it.
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
            | LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
      }
      layoutParams.width = mSmallWindowParams.qrcodeSize;
      // The window is as wide as the QR image and tall enough for the image, the label padding and
      // the label: qrcodeSize 200, textHeight 40 and textPaddingTop 10 give 200 by 250.
      layoutParams.height = mSmallWindowParams.qrcodeSize + mSmallWindowParams.textHeight+mSmallWindowParams.textPaddingTop;
      layoutParams.x = mSmallWindowParams.x;
      layoutParams.y = mSmallWindowParams.y;
      // The view keeps this same object, so its drag updates change x and y here too.
      smallWindow.setParams(layoutParams);
       smallWindow.setVisibility(View.VISIBLE);
      smallWindow.setItemClickListener(clickListener);
      boolean added = false;
      try {
        Log.i("FloatingWindowManager","vinitSmallWindow url="+url+",visibleStatus="+visibility);
        // The view is attached first; data and the stored visibility are applied after. Any
        // failure is logged, and smallWindow is cleared if the view was never attached.
        windowManager.addView(smallWindow, layoutParams);
        added = true;
        smallWindow.bindData(id,url,mSmallWindowParams,showQr);
        smallWindow.setVisibility(visibility);
      }catch (Exception e){
        e.printStackTrace();
        if (!added) {
          smallWindow = null;
        }
      }
    }

  }

  /**
   * Does nothing unless showSmallWindow attached the window.
   */
  public void updateSmallWindow(String url,String id,SmallWindowParams mSmallWindowParams,boolean showQr){
    if(mSmallWindowParams==null || smallWindow==null){
      Log.i("FloatingWindowManager","updateSmallWindow params or window is null");
      return;
    }
    layoutParams.width = mSmallWindowParams.qrcodeSize;
    layoutParams.height = mSmallWindowParams.qrcodeSize + mSmallWindowParams.textHeight+mSmallWindowParams.textPaddingTop;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.x = mSmallWindowParams.x;
    layoutParams.y = mSmallWindowParams.y;
    smallWindow.setParams(layoutParams);
    smallWindow.postInvalidate();
    smallWindow.bindData(id,url,mSmallWindowParams,showQr);
    smallWindow.setVisibility(visibility);
    Log.i("FloatingWindowManager","updateSmallWindow status="+visibility);
    if(windowManager!=null){
      // Pushes the new size and position to the attached window. windowManager was set by the
      // showSmallWindow call that created the view.
      windowManager.updateViewLayout(smallWindow, layoutParams);
    }

  }

  /**
   * True whenever a view is held, even if its visibility is GONE.
   */
  public boolean isShowing(){
    return smallWindow!=null?true:false;
  }
    public void removeSmallWindow() {
      if (windowManager != null && smallWindow != null) {
        windowManager.removeViewImmediate(smallWindow);
        // Clearing the view lets the next showSmallWindow build a fresh one, while layoutParams is
        // kept and reused.
        smallWindow = null;
      }
  }
}
