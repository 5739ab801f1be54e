/*
 * Turns USB device events on the event bus into upgrade actions. Raw events carry a product id in
 * arg1 and are translated either into message 4, which holds that product id and a state code, or
 * into other bus messages. Message 4 in turn launches the USB upgrade activity, and two further
 * messages show toast tips on the main thread. start() sets up all the subscriptions and stop()
 * unsubscribes the composite that holds them.
 */
package com.jalrovik.flo.module;

import android.content.Context;
import android.content.Intent;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.Locale;

/**
 * watch usb upgrade event and handle upgrade
 */
public class UsbUpgradeModule implements ModuleLifecycle {
  private static final Logger2 log = LoggerManager.getLogger("UsbUpgradeManager");
  private Context context;
  private EventBus bus;
  private CompositeSubscription subscriptions;

  public UsbUpgradeModule(Context context, EventBus bus) {
    this.context = context;
    this.bus = bus;
    this.subscriptions = new CompositeSubscription();
  }

  /**
   * Product 18918 is forwarded as message 11005, while products 18917 and 17717 become message 4
   * with state 0, which startUpgradeActivity passes on as the upgrade state; any other id is
   * ignored.
   */
  private void onUpgradeEvent(int productId) {
    if (productId == 18918) {
      bus.post(Message2.obtain(11005));
    } else if (productId == 18917 || productId == 17717) {
      bus.post(Message2.obtain(4, productId, 0));
    }
  }

  /**
   * Camera detection reuses message 4 with state 1 for the same two products, so it also opens the
   * upgrade activity.
   */
  private void onCameraDetectEvent(int productId) {
    if (productId == 18917 || productId == 17717) {
      bus.post(Message2.obtain(4, productId, 1));
    }
  }

  /**
   * The event's content is not used; only the string resource is shown, and start() routes this
   * call to the main thread.
   */
  private void showCameraDetectTip(Message2 event) {
    ToastUtil.show(context, context.getString(R.string.usb_camera_detect_tip));
  }

  /**
   * Posts state 3 on message 4 for the same two products.
   */
  private void onNp30Event(int productId) {
    if (productId == 18917 || productId == 17717) {
      bus.post(Message2.obtain(4, productId, 3));
    }
  }

  private void showNp30LatestVersion(Message2 event) {
    ToastUtil.show(context, context.getString(R.string.usb_np30_latest_version));
  }

  /**
   * Posts state 2 for the two products, while 18918 gets message 11006 instead; for example,
   * productId 17717 posts message 4 with arg1 17717 and arg2 2.
   */
  private void onUpgradeResult(int productId) {
    if (productId == 18917 || productId == 17717) {
      bus.post(Message2.obtain(4, productId, 2));
    } else if (productId == 18918) {
      bus.post(Message2.obtain(11006));
    }
  }

  /**
   * arg1 holds the product id and arg2 the state code set by the handlers above;
   * FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context.
   */
  void startUpgradeActivity(Message2 event) {
    int pid = event.getArg1();
    int plugAction = event.getArg2();
    Intent intent = new Intent("com.jalrovik.intent.action.activity.usb.upgrade");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("USB_DEVICE_PID", pid);
    intent.putExtra("USB_DEVICE_UPGRADE_STATE", plugAction);
    context.startActivity(intent);
    log.debug(
        String.format(Locale.US, "Start usb UpgradeActivity ,pid:%d, upgrade state:%d", pid,
            plugAction));
  }

  @Override public void start() {
    Scheduler scheduler = AndroidSchedulers.mainThread();
    // The toast handlers touch the UI, so observeOn moves them to the Android main thread, while
    // the other handlers run on the thread the bus delivers on.
    subscriptions.add(bus.observe(11012)
        .observeOn(scheduler)
        .subscribe(this::showNp30LatestVersion));

    subscriptions.add(bus.observe(11016)
        .observeOn(scheduler)
        .subscribe(this::showCameraDetectTip));
    bus.observe(4).subscribe(this::startUpgradeActivity);

    // Each raw event is mapped to its arg1 product id before dispatch, so these handlers receive
    // only an int.
    subscriptions.add(bus.observe(11004)
        .map(Message2::getArg1)
        .subscribe(this::onUpgradeEvent));

    subscriptions.add(bus.observe(11007).map(Message2::getArg1)
        .subscribe(this::onCameraDetectEvent));

    subscriptions.add(bus.observe(11008).map(Message2::getArg1)
        .subscribe(this::onNp30Event));

    subscriptions.add(bus.observe(11009).map(Message2::getArg1)
        .subscribe(this::onUpgradeResult));
  }

  @Override public void stop() {
    // Unsubscribing ends every subscription added to the composite in start(); RxJava's
    // CompositeSubscription also unsubscribes anything added to it afterwards.
    if (subscriptions != null) subscriptions.unsubscribe();
  }
}
