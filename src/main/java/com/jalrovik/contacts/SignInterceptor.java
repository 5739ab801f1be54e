package com.jalrovik.contacts;

import android.util.Base64;

import c.ab;
import c.ac;
import c.ad;
import c.t;
import c.u;

import com.valvirex.signature.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Adds a "sign" query parameter made from the URL and the start of the body.
 */
class SignInterceptor implements u {
    public static final byte[] EMPTY_BODY = new byte[0];

    /**
     * Gives the encoded path, followed by "?" and the encoded query only when the URL has
     * parameters.
     */
    private String buildUrl(t url) {
        int querySize = url.m();
        StringBuilder builder = new StringBuilder();
        builder.append(url.h());
        if (querySize > 0) {
            builder.append("?");
            builder.append(url.k());
        }
        return builder.toString();
    }

    // reads at most the first 100 bytes of the body
    private byte[] readBody(ac body) throws IOException {
        byte[] bytes = EMPTY_BODY;
        if (body != null) {
            // Caps the length at 100, so a body of 250 bytes signs only its first 100.
            int byteCount = (int) Math.min(body.b(), 100L);
            if (byteCount > 0) {
                d.c_2 sink = new d.c_2();
                body.a(sink);
                ByteArrayOutputStream stream = new ByteArrayOutputStream(byteCount);
                sink.a(stream, 0L, byteCount);
                bytes = stream.toByteArray();
                stream.close();
                sink.close();
            }
        }
        return bytes;
    }

    @Override
    public ad a(u.a_2 chain) throws IOException {
        ab request = chain.a();
        t url = request.a();
        // The signature covers the URL before "sign" is added, so whoever checks it must strip
        // that parameter first.
        byte[] data = Signature.a(buildUrl(url), readBody(request.d()), null);
        // URL-safe, unpadded and unwrapped, so the value can sit in a query string as it is.
        String sign = Base64.encodeToString(data,
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        t newUrl = url.p().b("sign", sign).c();
        request = request.e().a(newUrl).a();
        return chain.a(request);
    }
}
