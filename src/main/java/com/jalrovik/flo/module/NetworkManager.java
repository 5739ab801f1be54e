/*
 * Watches connectivity broadcasts and a proxy status broadcast, and posts the resulting
 * NetworkState on the event bus as sticky message 1000. Connectivity broadcasts, plus one check
 * seven seconds after start(), send the active NetworkInfo through checkAndSend. That method
 * converts it on a single worker thread, drops null states and states equal to the last one sent,
 * and records each new state in lastState. A successful proxy broadcast posts NetworkState.EMPTY
 * and then replays lastState.
 */
package com.jalrovik.flo.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.network.NetworkInspector;
import com.jalrovik.network.NetworkState;

import rx.Observable;
import rx.Scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Nemo网络
 * 判断网络是否可用
 * 网络切换判断
 */
public class NetworkManager extends BroadcastReceiver implements ModuleLifecycle {
    private static final Logger2 log = LoggerManager.getLogger("NetworkManager");
    private final Context context;
    private final EventBus eventBus;
    private final rx.subscriptions.CompositeSubscription subscriptions;
    private final Scheduler scheduler;
    private NetworkState lastState;

    public NetworkManager(Context context, EventBus eventBus) {
        this.eventBus = eventBus;
        this.context = context;
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // A single-thread executor makes the checks run one at a time in arrival order, so
        // lastState is never read and written by two checks at once.
        scheduler = rx.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());
    }

    @Override
    public void start() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(this,
                new IntentFilter("nemo.intent.proxyservice.action.STATUS"));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The delayed first check picks up a network that was already present before any
        // broadcast. It sits in subscriptions, so stop() cancels it if it has not yet run.
        subscriptions.add(Observable.just(cm)
                .delay(7L, TimeUnit.SECONDS)
                .subscribe((ConnectivityManager connectivityManager) -> {
                    checkNetworkOnInit(cm, connectivityManager);
                }));
    }

    @Override
    public void stop() {
        context.unregisterReceiver(this);
        subscriptions.unsubscribe();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched with endsWith, not equality.
        if (intent.getAction().endsWith("nemo.intent.proxyservice.action.STATUS")) {
            String status = intent.getExtras().getString("status");
            // Any status other than "SUCCESS", in any letter case, is ignored, and so is a missing
            // status.
            if (status != null && "SUCCESS".equalsIgnoreCase(status)) {
                log.debug("onReceive() proxy success");
                // EMPTY is posted before lastState, so when a last state exists it is the sticky
                // value left on the bus. This replay bypasses isNetworkChanged and leaves
                // lastState unchanged.
                sendNetworkState(NetworkState.EMPTY);
                if (lastState != null) {
                    sendNetworkState(lastState);
                }
            }
        } else {
            log.debug("onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            checkAndSend(activeNetwork);
        }
    }

    private void checkNetworkOnInit(ConnectivityManager connectivityManager, ConnectivityManager connectivityManager1) {
        log.debug("init checkAndSend NetworkInfo");
        // 检查网络切换
        checkAndSend(connectivityManager.getActiveNetworkInfo());
    }

    private void checkAndSend(NetworkInfo networkInfo) {
        // This chain is not added to subscriptions, so stop() does not cancel a check that is
        // already queued.
        Observable.just(networkInfo)
                .observeOn(scheduler)
                .doOnNext((NetworkInfo info) -> logNetworkInfo(networkInfo, info))
                .map(this::toNetworkState)
                .filter(NetworkManager::isNotNull)
                .filter(this::isNetworkChanged)
                .subscribe(this::sendNetworkState);
    }

    private Boolean isNetworkChanged(NetworkState networkState) {
        // When lastState is null, or differs from the new state, the new state is stored and
        // passed on. Posting the same state again makes equals true, and the state is filtered
        // out.
        boolean changed = lastState != null && lastState.equals(networkState);
        if (!changed) {
            lastState = networkState;
        }
        return !changed;
    }

    private static Boolean isNotNull(NetworkState networkState) {
        return networkState != null;
    }

    NetworkState toNetworkState(NetworkInfo info) {
        NetworkState networkState = NetworkInspector.getNetworkState(info);
        // A network that is connected but yields an invalid state is replaced by its type with a
        // null second field and EMPTY_MAC. A null or disconnected NetworkInfo keeps the
        // inspector's result, which isNotNull filters if it is null.
        return info != null && info.isConnected() && !networkState.isValid() ?
                new NetworkState(info.getType(), null, NetworkInspector.EMPTY_MAC) :
                networkState;
    }

    void sendNetworkState(NetworkState state) {
        eventBus.postSticky(Message2.obtain(1000, state));
    }

    private static void logNetworkInfo(NetworkInfo info, NetworkInfo info1) {
        log.debug("checkAndSend NetworkInfo:" + info);
    }
}
