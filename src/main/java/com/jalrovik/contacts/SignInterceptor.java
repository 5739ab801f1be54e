/*
 * Signs each outgoing request. It builds a string from the encoded path and query, takes up to the
 * first 100 body bytes, passes both to Signature.sign, and appends the unpadded URL-safe Base64
 * result as a sign query parameter before the request proceeds.
 */
package com.jalrovik.contacts;

import android.util.Base64;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.valvirex.signature.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SignInterceptor implements Interceptor {
    public static final byte[] EMPTY_BODY = new byte[0];

    private String buildUrl(HttpUrl url) {
        int querySize = url.querySize();
        StringBuilder builder = new StringBuilder();
        builder.append(url.encodedPath());
        // For /api/x?a=1&b=2 this yields "/api/x?a=1&b=2"; with no query, it yields just the path.
        if (querySize > 0) {
            builder.append("?");
            builder.append(url.encodedQuery());
        }
        return builder.toString();
    }

    // reads at most the first 100 bytes of the body
    private byte[] readBody(RequestBody body) throws IOException {
        byte[] bytes = EMPTY_BODY;
        if (body != null) {
            // An unknown length (-1) or an empty body gives a count of 0 or less, so the empty
            // array is signed; for example, a 250-byte body signs bytes 0 to 99 and a 40-byte body
            // signs all 40.
            int byteCount = (int) Math.min(body.contentLength(), 100L);
            if (byteCount > 0) {
                okio.Buffer sink = new okio.Buffer();
                body.writeTo(sink);
                ByteArrayOutputStream stream = new ByteArrayOutputStream(byteCount);
                sink.copyTo(stream, 0L, byteCount);
                bytes = stream.toByteArray();
                stream.close();
                sink.close();
            }
        }
        return bytes;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        byte[] data = Signature.sign(buildUrl(url), readBody(request.body()), null);
        String sign = Base64.encodeToString(data,
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        // The sign parameter is added only after signing, so it is never part of the signed
        // string.
        HttpUrl newUrl = url.newBuilder().addEncodedQueryParameter("sign", sign).build();
        request = request.newBuilder().url(newUrl).build();
        return chain.proceed(request);
    }
}
