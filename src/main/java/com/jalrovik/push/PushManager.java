package com.jalrovik.push;

import c.ab;
import c.ah;
import c.j;
import c.u;
import c.x;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.push.api.PushMessage;
import com.jalrovik.push.api.PushMessage.MessageParser;
import com.jalrovik.push.api.PushOptions;
import com.jalrovik.push.api.PushService;
import com.jalrovik.push.api.PushService.ConnectionState;
import com.jalrovik.push.api.ServerAddress;

import f.f_2;
import f.g_2;
import f.i_2;
import f.m;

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

    private final f.i.a_2<ConnectionState> stateSubject;
    private final i_2 scheduler;
    private final PushOptions options;

    private PushSocketWrapper<T> socketWrapper;
    private int retryCount;
    private f.i.b_2<Integer> retrySubject;
    private f.j.b_2 subscriptions;

    public PushManager(PushOptions options, MessageParser<T> messageParser) {
        this.options = options;
        stateSubject = f.i.a_2.c(ConnectionState.disconnected);
        socketWrapper = new PushSocketWrapper<T>(stateSubject, messageParser);
        scheduler = f.h.a_2.a(Executors.newSingleThreadExecutor(PushManager::newPushThread));
    }

    /**
     * seconds
     */
    public static long delayForAttempt(int attempt) {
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

    private ah openSocket(PushSocketWrapper<T> wrapper, x client, ab request) {
        try {
            return client.a(request, wrapper.createListener());
        } finally {
            stateSubject.a(ConnectionState.connecting);
        }
    }

    private ah adjustConnect(boolean valid, boolean networkAvailable, x client, ab request, int retry) {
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

    private x createClient(j connectionPool, Boolean trustAll, ServerAddress hostAndPort) {
        return buildClient(connectionPool, trustAll, hostAndPort, socketWrapper.getSessionInfo());
    }

    private x buildClient(j connectionPool, Boolean trustAll, ServerAddress hostAndPort, u dns) {
        logger.debug(String.format(Locale.US, "combineClient: trustAll=%b, hostAndPort=%s", trustAll, hostAndPort));
        Proxy proxy = hostAndPort == null ? null : toProxy(hostAndPort);

        x.a_2 builder = new x.a_2();
        if (trustAll) {
            try {
                X509TrustManager manager;
                SSLSocketFactory factory;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                manager = new TrustAllManager();
                sslContext.init(null, new TrustManager[]{manager}, null);

                factory = sslContext.getSocketFactory();
                builder.a(factory, manager);
                builder.a(new TrustAllHostnameVerifier());
            } catch (Exception e) {
                logger.debug("fail to init ssl context", e);
            }
        }

        return builder.a(connectionPool)
                .a(true)
                .b(30, TimeUnit.HOURS)
                .d(5, TimeUnit.SECONDS)
                .a(dns)
                .a(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .a(proxy)
                .a();
    }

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
            int code = state.getData() == null ? 0 : (Integer) state.getData();
            logger.debug(String.format(Locale.US, "on disconnected cancel=%b, code=%d.", socketWrapper.isClosing(), code));
            if (!socketWrapper.isClosing() && code != 4003 && code != 5000) {
                scheduleRetry();
            }
        } else if (state == ConnectionState.connected) {
            retryCount = 0;
        }
    }

    public static void unsubscribeQuietly(m s) {
        if (s != null && !s.b_()) {
            s.a_();
        }
    }

    private static void onNetworkChanged(Boolean aBoolean) {
        logger.debug("network changed: " + aBoolean);
    }

    private void onRetry(Integer integer) {

        if (integer == retryCount) {
            retrySubject.a(integer);
        } else {
            logger.debug("ignore reconnect since it's not the latest.");
        }
    }


    private static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    private static ab buildRequest(String url) {
        if (!isNullOrEmpty(url)) {
            return new ab.a_2().a(url).a();
        } else {
            return null;
        }
    }

    private void resetRetry() {
        retryCount = 0;
        socketWrapper.close();
    }

    public <T> f_2<T> applyScheduler(f_2<T> o) {
        return o.g().a(scheduler);
    }

    public void start() {
        subscriptions = new f.j.b_2();
        j connectionPool = new j(1, 30, TimeUnit.MINUTES);

        f_2<x> client = f_2.a(
                applyScheduler(options.trustAll()), applyScheduler(options.hostAndPort()),
                (b, s) -> createClient(connectionPool, b, s)
        );
        f_2<ab> request = f_2.a(
                applyScheduler(options.accessServer()), applyScheduler(options.securityKey()),
                PushManager::combineUrl
        ).e(PushManager::buildRequest);

        retrySubject = f.i.b_2.p();
        subscriptions.a(
                f_2.a(
                        applyScheduler(options.valid()),
                        applyScheduler(options.networkAvailable().b((f.c.b_2<Boolean>) PushManager::onNetworkChanged)),
                        applyScheduler(client),
                        applyScheduler(request),
                        retrySubject.a(scheduler),
                        this::adjustConnect
                ).a(new g_2<ah>() {
                    @Override
                    public void a() {
                        logger.error("connection complete. ");
                    }

                    @Override
                    public void a(ah ws) {
                        logger.debug(ws == null ? "give up connect." : "connecting...");
                    }

                    @Override
                    public void a(Throwable e) {
                        logger.debug("connect e", e);
                    }
                })
        );
        subscriptions.a(connectionStates().d(this::onStateChanged));

        retrySubject.a(0);
    }

    public boolean sendMessage(int type, String msg) {
        return socketWrapper.sendMessage(type, msg);
    }

    public void scheduleRetry() {
        stateSubject.a(ConnectionState.reconnect_waiting);
        ++retryCount;
        long delay = delayForAttempt(retryCount);
        logger.debug(String.format(Locale.US, "retry %d time, delay %d seconds.", retryCount, delay));
        f_2.b(retryCount).e(delay, TimeUnit.SECONDS).d(this::onRetry);
    }

    public void stop() {
        unsubscribeQuietly(subscriptions);
        resetRetry();
    }

    public f_2<T> messages() {
        return socketWrapper.messages();
    }

    public f_2<ConnectionState> connectionStates() {
        return socketWrapper.connectionStates();
    }

}
