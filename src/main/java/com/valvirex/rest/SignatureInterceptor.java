package com.valvirex.rest;

import android.util.Base64;

import c.ab;
import c.ac;
import c.ad;
import c.t;
import c.u;

import com.valvirex.signature.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SignatureInterceptor implements u {

  public static final byte[] EMPTY_BODY = new byte[0];

  private String buildUrlString(t url) {
    StringBuilder urlString = new StringBuilder();
    // The signed string is the path plus the query when one exists, without scheme or host.
    urlString.append(url.h());
    if (url.m() > 0) {
      urlString.append("?");
      urlString.append(url.k());
    }
    return urlString.toString();
  }

  private byte[] readBody(ac body) throws IOException {
    byte[] bytes = EMPTY_BODY;
    if (body != null) {
      // Only the first 100 bytes of the body are signed; a zero or unknown length signs an empty
      // body.
      int limit = (int) Math.min(body.b(), 100);
      if (limit > 0) {
        d.c_2 buffer = new d.c_2();
        body.a(buffer);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(limit);
        // Copies at most limit bytes out of the fully written buffer.
        buffer.a(outputStream, 0, limit);
        bytes = outputStream.toByteArray();
        outputStream.close();
        buffer.close();
      }
    }
    return bytes;
  }

  @Override
  public ad a(a_2 chain) throws IOException {
    ab originalRequest = chain.a();
    t originalUrl = originalRequest.a();
    String urlString = buildUrlString(originalUrl);
    byte[] body = readBody(originalRequest.d());
    byte[] signature = Signature.sign(urlString, body, null);
    // URL-safe, unwrapped and unpadded so the value can go in a query parameter as is.
    String signatureString = Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    // The signature is added after signing, so it is not part of the signed query.
    t newUrl = originalUrl.p()
        .b("sign", signatureString)
        .c();
    ab newRequest = originalRequest.e()
        .a(newUrl)
        .a();
    return chain.a(newRequest);
  }

}
