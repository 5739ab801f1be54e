/*
 * Ties feedback to the app's lifecycle. Once start has run, each bus message with id 4146 arrives
 * on the main thread through call and starts one FeedbackTask on the shared thread pool, with the
 * message object as the user id. Meanwhile a file observer logs an error whenever a "tomb" file is
 * created in the native dump directory. stop undoes both steps.
 */
package com.jalrovik.flo.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.ModuleLifecycle;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Subscription;

import java.util.concurrent.TimeUnit;

public class FeedbackModule implements ModuleLifecycle, rx.functions.Action1 {
    private final OkHttpClient httpClient;
    private final FileObserver crashObserver;
    private final EventBus bus;
    private final Context context;
    private final AppConfig config;
    private Subscription subscription;

    private static final Logger2 logger = LoggerManager.getLogger("FeedbackModule");

    public FeedbackModule(Context context, EventBus bus, AppConfig config) {
        this.config = config;
        this.context = context;
        this.bus = bus;
        this.crashObserver = new CrashDumpObserver();
        // The 20-second write timeout covers sending the zip body; other timeouts keep OkHttp's
        // defaults.
        httpClient = new OkHttpClient.Builder()
                .writeTimeout(20000L, TimeUnit.MILLISECONDS)
                .build();
    }

    public void submitFeedback(Message2 message2) {
        // The message object must be a String user id, or the cast throws.
        String userId = (String) message2.getObj();
        String logServer = config.getLogServer();
        // TextUtils.isEmpty treats null like "", so a missing setting also falls back to the
        // default server.
        String serverUrl = TextUtils.isEmpty(logServer) ? "https://log.upload.example" : logServer;
        FeedbackTask task = new FeedbackTask(context, httpClient, config, userId, serverUrl, config.getSecurity());
        // The thread pool lets several uploads run at once instead of queuing behind AsyncTask's
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void start() {
        // 4146: feedback request message id
        subscription = bus.observe(Integer.valueOf(4146))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this);
        crashObserver.startWatching();
    }

    @Override
    public void call(Object o) {
        submitFeedback((Message2) o);
    }

    @Override
    public void stop() {
        // Null when stop is called without a prior start.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        crashObserver.stopWatching();
    }

    /**
     * Only CREATE events are watched, and the path passed in is relative to the dump directory, so
     * the prefix test applies to the bare file name.
     */
    static class CrashDumpObserver extends FileObserver {

        public CrashDumpObserver() {
            super(NativeCrashHandler.getInstance().getDumpFilePath(), FileObserver.CREATE);
        }

        @Override
        public void onEvent(int event, String path) {
            if (path != null && path.startsWith("tomb")) {
                logger.error("native crash, dump file:" + path);
            }
        }
    }


}
