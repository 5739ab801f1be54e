/*
 * Connects the push client to the app's event bus while the module runs. start feeds config values
 * (access server, security key) and bus events (badge counts, network validity, outbound messages
 * on 2007) into the client. It also sends connection states and incoming push messages back onto
 * the bus. Every subscription goes into one composite that each start creates, so stop expects a
 * prior start; stop halts the dispatcher and then unsubscribes them all.
 */
package com.jalrovik.flo.module.push;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.ModuleLifecycle;
import com.jalrovik.flo.utils.PrefObserver;
import com.jalrovik.flo.utils.RxUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkState;
import com.jalrovik.push.PushManager;
import com.jalrovik.push.core.PushCallback;
import com.jalrovik.push.api.PushService.ConnectionState;
import com.jalrovik.push.core.impl.PushClient;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;

import java.net.InetAddress;

public class PushModule implements ModuleLifecycle {

  private static final Logger2 LOG = LoggerManager.getLogger("PushModule");
  private final EventBus eventBus;


  /**
   * Created anew on every start, so the module can be started again after stop; null before the
   * first start.
   */
  private rx.subscriptions.CompositeSubscription subscriptions;

  private final PushManager<PushMessage> messageDispatcher;

  private final PushClient pushClient;

  public AppConfig config;

  public PushModule(EventBus eventBus, AppConfig config) {
    this.eventBus = eventBus;
    this.config = config;
    pushClient = new PushClient();
    messageDispatcher = new PushManager<>(pushClient, new PushMessage.PushMessageFactory());
  }

  /**
   * Emits the config value chosen by select through PrefObserver, keeps only the latest value
   * under backpressure, and passes it to callback; the caller owns the returned subscription.
   */
  private static Subscription buildSource(
      AppConfig appConfig, String key, Func2<AppConfig, String, String> select,
      Action1<String> callback) {

    Observable<String> newSource = Observable.create(new PrefObserver(appConfig, select, key), Emitter.BackpressureMode.LATEST);

    return newSource.subscribe(callback);
  }

  private static Boolean isNonEmpty(DeviceOption item) {
    return item.count() > 0;
  }

  /**
   * The key argument is ignored here and in accessServerOf; it exists so these methods fit the
   * Func2 shape that buildSource takes.
   */
  private static String securityKeyOf(AppConfig config, String key) {
    return config.getSecurity();
  }

  private static String accessServerOf(AppConfig config, String key) {
    return config.getAccessServer();
  }

  /**
   * The finally block returns the message to the pool even when handling throws. Only the category
   * and text are passed on, so nothing keeps the pooled object.
   */
  private void handlePushMessage(PushMessage pushMessage) {
    try {
      handleCategoryMessage(pushMessage.getCategory(), pushMessage.getMessage());
    } finally {
      pushMessage.recycle();
    }
  }

  private void onConnectionStateChanged(ConnectionState connectionState) {

    switch (connectionState) {
      case connecting:
        break;
      case connected:
        // A connected state carries the InetAddress, which is posted as event 2000 together with
        // the true flag.
        InetAddress inetAddress = (InetAddress) connectionState.getData();
        eventBus.post(Message2.obtain(2000, BooleanConverter.toInt(true),
            inetAddress));
        break;
      case disconnected:
        // A missing reason defaults to 0, so only an explicit 4003 posts 2000 with false; every
        // other disconnect posts nothing.
        int disconnectReason = 0;
        if (connectionState.getData() != null) {
          disconnectReason = ((Integer) connectionState.getData());
        }

        if (disconnectReason == 4003) {
          eventBus.post(Message2.obtain(2000, BooleanConverter.toInt(false)));
        }
        break;
      default:
        LOG.warn("onPushStateChanged: unhandled state " + connectionState);
    }
  }

  private static NetworkState payloadAsEvent(Message2 msg) {
    return (NetworkState) msg.getObj();
  }

  private static DeviceOption payloadAsBadge(Message2 msg) {
    return (DeviceOption) msg.getObj();
  }

  /**
   * Category 1 sends 2005, 2 sends 2002 and 3 sends 2003, each with the raw message; any other
   * category is only logged. These use send, while connection events use post.
   */
  public void handleCategoryMessage(int pushCategory, String message) {
    LOG.debug(String.format("handlePushMsg,  category=%d, message=%s", pushCategory, message));
    switch (pushCategory) {
      case 1:
        eventBus.send(Message2.obtain(2005, message));
        break;
      case 2:
        eventBus.send(Message2.obtain(2002, message));
        break;

      case 3:
        eventBus.send(Message2.obtain(2003, message));
    }
  }

  void handleMessage(Message2 message2) {
    Object param = message2.getObj();
    // A String payload is passed on as it is and any other object is serialised to JSON first.
    // Either way, arg1 becomes the push category.
    if (param instanceof String) {
      messageDispatcher.sendMessage(message2.getArg1(), (String) param);
    } else {
      messageDispatcher.sendMessage(message2.getArg1(), JsonUtils.toJson(param));
    }
  }

  @Override public void start() {
    subscriptions = new rx.subscriptions.CompositeSubscription();

    messageDispatcher.start();

    subscriptions.add(buildSource(config, "AccessServer", PushModule::accessServerOf, pushClient::setAccessServer));
    subscriptions.add(buildSource(config, "security", PushModule::securityKeyOf, pushClient::setSecurityKey));

    // Event 5 carries a DeviceOption; a count above zero tells the client there is a badge, and
    // zero clears it.
    subscriptions.add(eventBus
        .observe(5)
        .map(PushModule::payloadAsBadge)
        .map(PushModule::isNonEmpty)
        .subscribe((Action1<Boolean>) pushClient::setHasBadge)
    );

    // Event 1000 carries a NetworkState, and its validity becomes the client's network-available
    // flag.
    subscriptions.add(eventBus
        .observe(1000)
        .map(PushModule::payloadAsEvent)
        .map(NetworkState::isValid)
        .subscribe((Action1<Boolean>) pushClient::setNetworkAvailable)
    );

    pushClient.setDebugMode(false);
    // No direct callback is set, so this module reads messages and states only through the
    // dispatcher streams subscribed below.
    pushClient.setCallback((PushCallback) null);

    subscriptions.add(
        eventBus.observe(2007).subscribe((Action1<Message2>) this::handleMessage));

    subscriptions.add(messageDispatcher.connectionStates().subscribe(
        this::onConnectionStateChanged
    ));

    subscriptions.add(messageDispatcher.messages().subscribe(
       this::handlePushMessage
    ));
  }

  /**
   * The dispatcher stops before the subscriptions are dropped; this relies on start having created
   * subscriptions.
   */
  @Override public void stop() {
    messageDispatcher.stop();
    RxUtils.unsubscribe(subscriptions);
  }
}
