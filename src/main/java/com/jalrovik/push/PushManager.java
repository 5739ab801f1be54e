/*
 * Keeps one push WebSocket connected as options change, using RxJava on a dedicated single thread.
 * start() combines validity, network availability, an OkHttp client built from the trust and proxy
 * options, a request built from server and key, and a retry number. Any change runs adjustConnect,
 * which closes the current socket and may open a new one. States flow through a BehaviorSubject
 * shared with PushSocketWrapper. A disconnect that was not requested schedules a delayed retry
 * with growing backoff, and only the newest retry is acted on.
 */
package com.jalrovik.push;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.push.api.PushMessage;
import com.jalrovik.push.api.PushMessage.MessageParser;
import com.jalrovik.push.api.PushOptions;
import com.jalrovik.push.api.PushService;
import com.jalrovik.push.api.PushService.ConnectionState;
import com.jalrovik.push.api.ServerAddress;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PushManager<T extends PushMessage> implements PushService<T> {
    private static final Logger2 logger = LoggerManager.getLogger("PushManager");

    /**
     * Starts at disconnected and replays the latest state to new subscribers. PushSocketWrapper
     * publishes into the same subject.
     */
    private final rx.subjects.BehaviorSubject<ConnectionState> stateSubject;
    /**
     * Backed by one thread, so option changes and retries reach adjustConnect one at a time.
     */
    private final Scheduler scheduler;
    private final PushOptions options;

    private PushSocketWrapper<T> socketWrapper;
    /**
     * Number of the latest scheduled retry. It is reset to 0 on connect, on give-up and on stop,
     * and onRetry compares fired timers against it.
     */
    private int retryCount;
    /**
     * Each value pushed here re-runs adjustConnect with the other inputs unchanged.
     */
    private rx.subjects.PublishSubject<Integer> retrySubject;
    private rx.subscriptions.CompositeSubscription subscriptions;

    public PushManager(PushOptions options, MessageParser<T> messageParser) {
        this.options = options;
        stateSubject = rx.subjects.BehaviorSubject.create(ConnectionState.disconnected);
        socketWrapper = new PushSocketWrapper<T>(stateSubject, messageParser);
        scheduler = rx.schedulers.Schedulers.from(Executors.newSingleThreadExecutor(PushManager::newPushThread));
    }

    /**
     * seconds
     */
    public static long delayForAttempt(int attempt) {
        // scheduleRetry increments before calling this, so the first retry after a connect waits 3
        // seconds, not 1. Attempt 6 and above, or a negative attempt, waits 60.
        switch (attempt) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 5;
            case 3:
                return 10;
            case 4:
                return 20;
            case 5:
                return 40;
            default:
                return 60;
        }
    }

    /**
     * The finally block publishes connecting even if newWebSocket throws. createListener cancels
     * the previous listener first.
     */
    private WebSocket openSocket(PushSocketWrapper<T> wrapper, OkHttpClient client, Request request) {
        try {
            return client.newWebSocket(request, wrapper.createListener());
        } finally {
            stateSubject.onNext(ConnectionState.connecting);
        }
    }

    /**
     * Closing first marks the wrapper as closing, so the old socket's disconnect does not trigger
     * a retry. If a precondition fails, the result is null and retryCount is reset, which the
     * subscriber logs as giving up. The retry argument is only logged.
     */
    private WebSocket adjustConnect(boolean valid, boolean networkAvailable, OkHttpClient client, Request request, int retry) {
        // the request URL carries the security key, so only its presence is logged
        logger.debug(String.format(Locale.US, "adjustConnect with valid=%b, network=%b, request=%s, sequence=%d",
                valid, networkAvailable, request == null ? null : "***", retry));

        socketWrapper.close();

        if (valid && networkAvailable && request != null) {
            return openSocket(socketWrapper, client, request);
        } else {
            retryCount = 0;
            return null;
        }
    }

    /**
     * Passing the wrapper's RecordingDns lets onOpen report the address that was actually
     * resolved.
     */
    private OkHttpClient createClient(ConnectionPool connectionPool, Boolean trustAll, ServerAddress hostAndPort) {
        return buildClient(connectionPool, trustAll, hostAndPort, socketWrapper.getSessionInfo());
    }

    private OkHttpClient buildClient(ConnectionPool connectionPool, Boolean trustAll, ServerAddress hostAndPort, Dns dns) {
        logger.debug(String.format(Locale.US, "combineClient: trustAll=%b, hostAndPort=%s", trustAll, hostAndPort));
        // A null hostAndPort gives a null proxy, which leaves OkHttp to its default proxy
        // selection.
        Proxy proxy = hostAndPort == null ? null : toProxy(hostAndPort);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // trustAll is unboxed here, so it must not be null. If SSL setup throws, the error is
        // logged and the builder keeps its default TLS settings.
        if (trustAll) {
            try {
                X509TrustManager manager;
                SSLSocketFactory factory;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                manager = new TrustAllManager();
                sslContext.init(null, new TrustManager[]{manager}, null);

                factory = sslContext.getSocketFactory();
                builder.sslSocketFactory(factory, manager);
                builder.hostnameVerifier(new TrustAllHostnameVerifier());
            } catch (Exception e) {
                logger.debug("fail to init ssl context", e);
            }
        }

        // The 30-hour read timeout lets an idle push connection stay open, while the 5-second ping
        // checks that it is still alive.
        return builder.connectionPool(connectionPool)
                .retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.HOURS)
                .pingInterval(5, TimeUnit.SECONDS)
                .dns(dns)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .proxy(proxy)
                .build();
    }

    /**
     * Returns null if either part is null or empty, which later becomes a null request and a
     * give-up. For example, server S and key K give S/websocket/message?securityKey=K.
     */
    private static String combineUrl(String accessServer, String securityKey) {
        logger.debug(String.format(Locale.US, "combineUrl: accessServer=%s, security=%s", accessServer,
                isNullOrEmpty(securityKey) ? securityKey : "***"));
        if (isNullOrEmpty(securityKey) || isNullOrEmpty(accessServer)) {
            return null;
        }
        return String.format(Locale.US, "%s/websocket/message?securityKey=%s", accessServer, securityKey);
    }

    private static Thread newPushThread(Runnable r) {
        return new Thread(r, "pushThread");
    }

    private static Proxy toProxy(ServerAddress serverAddress) {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(serverAddress.getHost(), serverAddress.getPort()));
    }

    private void onStateChanged(ConnectionState state) {
        if (state == ConnectionState.disconnected) {
            // A missing code counts as 0. Codes 4003 and 5000 stop the retry, and 5000 is the code
            // sent by CancellableListener.cancel.
            int code = state.getData() == null ? 0 : (Integer) state.getData();
            logger.debug(String.format(Locale.US, "on disconnected cancel=%b, code=%d.", socketWrapper.isClosing(), code));
            if (!socketWrapper.isClosing() && code != 4003 && code != 5000) {
                scheduleRetry();
            }
        } else if (state == ConnectionState.connected) {
            // Resetting here means the next failure starts the backoff again at attempt 1.
            retryCount = 0;
        }
    }

    public static void unsubscribeQuietly(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    private static void onNetworkChanged(Boolean aBoolean) {
        logger.debug("network changed: " + aBoolean);
    }

    private void onRetry(Integer integer) {

        // Timers from older schedules carry stale numbers. For example, if retry 1 is pending when
        // a connect resets the count to 0, that timer fires with 1, which is not 0, so it is
        // ignored.
        if (integer == retryCount) {
            retrySubject.onNext(integer);
        } else {
            logger.debug("ignore reconnect since it's not the latest.");
        }
    }


    private static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    private static Request buildRequest(String url) {
        if (!isNullOrEmpty(url)) {
            return new Request.Builder().url(url).build();
        } else {
            return null;
        }
    }

    /**
     * Used by stop, after the subscriptions are gone, so the disconnect caused by close is not
     * seen and no retry follows.
     */
    private void resetRetry() {
        retryCount = 0;
        socketWrapper.close();
    }

    public <T> Observable<T> applyScheduler(Observable<T> o) {
        // distinctUntilChanged stops a repeated identical option value from reconnecting the
        // socket.
        return o.distinctUntilChanged().observeOn(scheduler);
    }

    public void start() {
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // One idle connection is kept for 30 minutes, and every client built by this start shares
        // this pool.
        ConnectionPool connectionPool = new ConnectionPool(1, 30, TimeUnit.MINUTES);

        // The client is rebuilt whenever trustAll or hostAndPort changes.
        Observable<OkHttpClient> client = Observable.combineLatest(
                applyScheduler(options.trustAll()), applyScheduler(options.hostAndPort()),
                (b, s) -> createClient(connectionPool, b, s)
        );
        Observable<Request> request = Observable.combineLatest(
                applyScheduler(options.accessServer()), applyScheduler(options.securityKey()),
                PushManager::combineUrl
        ).map(PushManager::buildRequest);

        // Created before subscribing, but first fed at the end of start(). combineLatest emits
        // nothing until every source has a value, and a PublishSubject drops values sent before
        // subscription.
        retrySubject = rx.subjects.PublishSubject.create();
        subscriptions.add(
                Observable.combineLatest(
                        applyScheduler(options.valid()),
                        applyScheduler(options.networkAvailable().doOnNext((rx.functions.Action1<Boolean>) PushManager::onNetworkChanged)),
                        applyScheduler(client),
                        applyScheduler(request),
                        retrySubject.observeOn(scheduler),
                        this::adjustConnect
                ).subscribe(new Observer<WebSocket>() {
                    @Override
                    public void onCompleted() {
                        logger.error("connection complete. ");
                    }

                    @Override
                    public void onNext(WebSocket ws) {
                        logger.debug(ws == null ? "give up connect." : "connecting...");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.debug("connect e", e);
                    }
                })
        );
        // Subscribed after the connect pipeline, so the replayed initial disconnected state has no
        // code and leaves retryCount at 0. That state is not closing, though, so it still calls
        // scheduleRetry.
        subscriptions.add(connectionStates().subscribe(this::onStateChanged));

        // This initial 0 unblocks combineLatest, making the first connection attempt.
        retrySubject.onNext(0);
    }

    public boolean sendMessage(int type, String msg) {
        return socketWrapper.sendMessage(type, msg);
    }

    public void scheduleRetry() {
        // For example, the third failure since the last connect makes retryCount 3, which waits 10
        // seconds. The timer then passes through onRetry into retrySubject.
        stateSubject.onNext(ConnectionState.reconnect_waiting);
        ++retryCount;
        long delay = delayForAttempt(retryCount);
        logger.debug(String.format(Locale.US, "retry %d time, delay %d seconds.", retryCount, delay));
        Observable.just(retryCount).delay(delay, TimeUnit.SECONDS).subscribe(this::onRetry);
    }

    public void stop() {
        // Unsubscribing first means the close inside resetRetry is not observed by onStateChanged.
        unsubscribeQuietly(subscriptions);
        resetRetry();
    }

    public Observable<T> messages() {
        return socketWrapper.messages();
    }

    public Observable<ConnectionState> connectionStates() {
        return socketWrapper.connectionStates();
    }

}
