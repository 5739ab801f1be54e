/*
 * Posts form-encoded requests with OkHttp and hands results back on the caller's thread. request
 * and postWithContext build a FormBody from a string map and enqueue the call on a client with
 * 30-second connect and read timeouts. HttpCallback2 then posts each outcome through a Handler
 * created at call time. Success reaches HttpCallback.onSuccess, while HTTP errors and I/O failures
 * reach ResultCallback.onResult with code 0.
 */
package com.jalrovik.suspension;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private static HttpClient instance;
    private OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void request(String url, Map<String, String> paramsMap, ResultCallback callback) {
        postWithContext(null, url, paramsMap, callback);
    }

    public void postWithContext(Context context, String url, Map<String, String> paramsMap, ResultCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        // A null or empty map yields an empty body with no media type. Otherwise each entry
        // becomes one form field, so {"id":"7"} posts id=7.
        RequestBody formBody = paramsMap == null || paramsMap.size() == 0 ? RequestBody.create(null, "") : builder.build();

        Request request;
        // A non-null context is attached as the request tag. That branch posts the built form,
        // which is empty when the map has no entries.
        if (context == null) {
            request = new Request.Builder().url(url).post(formBody).build();
        } else {
            request = new Request.Builder().url(url).post(builder.build()).tag(context).build();
        }

        Call call = client.newCall(request);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Every callback then runs on that thread.
        call.enqueue(new HttpCallback2(new Handler(), callback));
    }

    /**
     * Successful responses are delivered only through onSuccess, so a callback passed to request
     * must extend this class.
     */
    public static abstract class HttpCallback implements ResultCallback {
        public abstract void onSuccess(int code, String response);

        /**
         * Failures arrive through onResult, code 0.
         */
        public abstract void onFailure(int code, String message);

        @Override
        public void onResult(int code, String message) {
            onFailure(code, message);
        }
    }

    private class HttpCallback2 implements Callback {
        private Handler handler;
        private ResultCallback callback;

        public HttpCallback2(Handler handler, ResultCallback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                // The body is read on OkHttp's thread before posting, so the posted callback
                // receives a plain string. The callback is cast to HttpCallback and gets the HTTP
                // code, for example 200.
                String bodyStr = response.body().string();
                Log.e("OkHttpUtils", "onResponse succes response_body=" + bodyStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((HttpCallback) callback).onSuccess(response.code(), bodyStr);
                    }
                });
            } else {
                Log.e("OkHttpUtils", "onResponse fail status=" + response);
                // Non-2xx responses report code 0 and put the real status in the text, for example
                // "fail status=404".
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(0, "fail status=" + response.code());
                    }
                });
            }
        }

        @Override
        public void onFailure(Call call, final IOException e) {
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
