/*
 * An OkHttp interceptor that signs each request. It signs the encoded path and query together with
 * at most the first 100 body bytes. It then resends the request with the signature appended as a
 * "sign" query parameter, Base64-encoded in URL-safe form.
 */
package com.valvirex.rest;

import android.util.Base64;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import com.valvirex.signature.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SignatureInterceptor implements Interceptor {

  public static final byte[] EMPTY_BODY = new byte[0];

  private String buildUrlString(HttpUrl url) {
    StringBuilder urlString = new StringBuilder();
    // Only the path and query are signed, such as "/a/b?x=1"; scheme and host are left out, and
    // the query is the one from before "sign" is added.
    urlString.append(url.encodedPath());
    if (url.querySize() > 0) {
      urlString.append("?");
      urlString.append(url.encodedQuery());
    }
    return urlString.toString();
  }

  private byte[] readBody(RequestBody body) throws IOException {
    byte[] bytes = EMPTY_BODY;
    if (body != null) {
      // contentLength is -1 when unknown, so such bodies, like empty ones, are signed as zero
      // bytes. The whole body is written to the buffer, but only limit bytes are copied, so a
      // 250-byte body contributes its first 100.
      int limit = (int) Math.min(body.contentLength(), 100);
      if (limit > 0) {
        okio.Buffer buffer = new okio.Buffer();
        body.writeTo(buffer);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(limit);
        buffer.copyTo(outputStream, 0, limit);
        bytes = outputStream.toByteArray();
        outputStream.close();
        buffer.close();
      }
    }
    return bytes;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    HttpUrl originalUrl = originalRequest.url();
    String urlString = buildUrlString(originalUrl);
    byte[] body = readBody(originalRequest.body());
    byte[] signature = Signature.sign(urlString, body, null);
    // URL-safe, unpadded and unwrapped output has no characters that need percent-encoding, so the
    // value can be added as an already-encoded parameter.
    String signatureString = Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    HttpUrl newUrl = originalUrl.newBuilder()
        .addEncodedQueryParameter("sign", signatureString)
        .build();
    Request newRequest = originalRequest.newBuilder()
        .url(newUrl)
        .build();
    return chain.proceed(newRequest);
  }

}
