package com.jalrovik.suspension;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import c.ab;
import c.ac;
import c.ad;
import c.e_2;
import c.f_2;
import c.q;
import c.x;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private static HttpClient instance;
    private x client;

    public HttpClient() {
        client = new x.a_2()
                .a(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .a();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void postAsync(String url, Map<String, String> paramsMap, ResultCallback callback) {
        postWithContext(null, url, paramsMap, callback);
    }

    public void postWithContext(Context context, String url, Map<String, String> paramsMap, ResultCallback callback) {
        q.a_2 builder = new q.a_2();
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        // With no parameters the body is built from an empty string rather than from the empty
        // form builder.
        ac formBody = paramsMap == null || paramsMap.size() == 0 ? ac.a(null, "") : builder.a();

        ab request;
        if (context == null) {
            request = new ab.a_2().a(url).a(formBody).a();
        } else {
            request = new ab.a_2().a(url).a(builder.a()).a(context).a();
        }

        e_2 call = client.a(request);
        // new Handler() binds to the calling thread, which must have a Looper; every callback runs
        // on that thread.
        call.a(new HttpCallback2(new Handler(), callback));
    }

    /**
     * Successful responses are delivered only through onSuccess, so a callback passed to postAsync
     * must extend this class.
     */
    public static abstract class HttpCallback implements ResultCallback {
        public abstract void onSuccess(int code, String response);
    }

    private class HttpCallback2 implements f_2 {
        private Handler handler;
        private ResultCallback callback;

        public HttpCallback2(Handler handler, ResultCallback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void a(e_2 call, ad response) throws IOException {
            // On success the callback is cast to HttpCallback; other statuses and IO errors go to
            // onResult with code 0.
            if (response.d()) {
                // Read before posting, so the Handler thread receives only the string.
                String bodyStr = response.h().f();
                Log.e("OkHttpUtils", "onResponse succes response_body=" + bodyStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((HttpCallback) callback).onSuccess(response.c(), bodyStr);
                    }
                });
            } else {
                Log.e("OkHttpUtils", "onResponse fail status=" + response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(0, "fail status=" + response.c());
                    }
                });
            }
        }

        @Override
        public void a(e_2 call, final IOException e) {
            Log.e("OkHttpUtils", "onFailure", e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(0, e.toString());
                }
            });
        }
    }

}
