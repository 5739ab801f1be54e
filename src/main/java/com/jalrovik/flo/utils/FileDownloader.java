/*
 * Adapts an asynchronous OkHttp call to an rx Observable: subscribing stores the subscriber and
 * enqueues the request, and the OkHttp callbacks then report to it. A successful body is streamed
 * to filePath, and the subscriber gets the path once, followed by completion. An unsuccessful
 * status, a transport failure, a non-empty file already at the path, or a copy error ends in
 * onError instead. Only the latest subscriber is kept.
 */
package com.jalrovik.flo.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.jalrovik.util2.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

class FileDownloader implements okhttp3.Callback, rx.Observable.OnSubscribe {

    private final String filePath;
    private final OkHttpClient client;
    private final Request request;

    private rx.Subscriber<? super String> subscriber;

    FileDownloader(OkHttpClient client, Request request, String filePath) {
        this.client = client;
        this.request = request;
        this.filePath = filePath;
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (subscriber != null) {
            String filePath = this.filePath;
            String url = call.request().url().toString();

            if (!response.isSuccessful()) {
                Exception error = new Exception(
                        String.format(Locale.US, "download failed from %s to %s", url, filePath));
                subscriber.onError(error);
                return;
            }

            File file = new File(filePath);
            // An existing empty file is deleted and rewritten, but one with content is refused, so
            // a finished download is never overwritten.
            if (file.exists()) {
                if (file.length() > 0) {
                    Exception error = new IllegalStateException(
                            String.format(Locale.US, "Duplicated file from %s to %s", url, filePath));
                    subscriber.onError(error);
                    return;
                }
                file.delete();
            }

            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                IoUtil.copy(in, out);
                subscriber.onNext(filePath);
                subscriber.onCompleted();
            } catch (IOException e) {
                // Removes the partial file so that a retry is not refused as a duplicate by the
                // length check above.
                file.delete();
                subscriber.onError(e);
            }
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        if (subscriber != null) {
            subscriber.onError(e);
        }
    }

    public void subscribe(rx.Subscriber<? super String> subscriber) {
        this.subscriber = subscriber;
        client.newCall(request).enqueue(this);
    }

    /**
     * rx hands the subscriber over as an Object through this raw OnSubscribe; it is cast and
     * passed to subscribe.
     */
    @Override
    public void call(Object subscriber) {
        subscribe((rx.Subscriber<? super String>) subscriber);
    }

}
