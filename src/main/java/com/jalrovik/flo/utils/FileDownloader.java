package com.jalrovik.flo.utils;

import c.ab;
import c.ad;
import c.x;

import com.jalrovik.util2.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

class FileDownloader implements c.f_2, f.f_2.a_2 {

    private final String filePath;
    private final x client;
    private final ab request;

    private f.l<? super String> subscriber;

    FileDownloader(x client, ab request, String filePath) {
        this.client = client;
        this.request = request;
        this.filePath = filePath;
    }

    @Override
    public void a(c.e_2 call, ad response) throws IOException {
        if (subscriber != null) {
            String filePath = this.filePath;
            String url = call.a().a().toString();

            if (!response.d()) {
                Exception error = new Exception(
                        String.format(Locale.US, "download failed from %s to %s", url, filePath));
                subscriber.a(error);
                return;
            }

            File file = new File(filePath);
            if (file.exists()) {
                if (file.length() > 0) {
                    Exception error = new IllegalStateException(
                            String.format(Locale.US, "Duplicated file from %s to %s", url, filePath));
                    subscriber.a(error);
                    return;
                }
                file.delete();
            }

            try (InputStream in = response.h().d();
                 OutputStream out = new FileOutputStream(file)) {
                IoUtil.copy(in, out);
                subscriber.a(filePath);
                subscriber.a();
            }
        }
    }

    @Override
    public void a(c.e_2 call, IOException e) {
        if (subscriber != null) {
            subscriber.a(e);
        }
    }

    public void subscribe(f.l<? super String> subscriber) {
        this.subscriber = subscriber;
        client.a(request).a(this);
    }

    @Override
    public void call(Object subscriber) {
        subscribe((f.l<? super String>) subscriber);
    }

}
