package com.valvirex.rest;

import android.util.Log;

import c.t;
import c.u;
import c.x;

import com.a.a.f_2;

import e.a.a.i;
import e.n;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Keeps the last built retrofit and rebuilds only the client or base URL marked dirty since then.
 */
public final class RestClientBuilder<T> {

  private final t.a_2 urlBuilder = new t.a_2();
  private final x.a_2 clientBuilder = new x.a_2();
  private n retrofit;
  /**
   * The signature and logging adders do not set this flag, so on a later create they take effect
   * only if another client change also marks it dirty.
   */
  private boolean clientDirty;
  private boolean baseUrlDirty;

  private t buildUrl() {
    return urlBuilder.c();
  }

  /**
   * Called again on every rebuild, so the three timeouts are reapplied each time to the same
   * shared client builder.
   */
  private x buildClient() {
      return clientBuilder
              .a(10, TimeUnit.SECONDS)
              .b(30, TimeUnit.SECONDS)
              .c(30, TimeUnit.SECONDS)
              .a();
  }

  private static void logInfo(String msg) {
    Log.i("RestApi", msg);
  }

  /**
   * Passing a null KeyStore makes the factory use the platform's default trust store.
   */
  private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init((KeyStore) null);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    throw new KeyStoreException("No X509TrustManager available");
  }

  public RestClientBuilder<T> addSignatureInterceptor() {
    clientBuilder.b(new SignatureInterceptor());
    return this;
  }

  public RestClientBuilder<T> setPort(int port) {
    urlBuilder.a(port);
    baseUrlDirty = true;
    return this;
  }

  public RestClientBuilder<T> addLoggingInterceptor(c.b.a_2.a_3 level) {
    final c.b.a_2 logging = new c.b.a_2(RestClientBuilder::logInfo)
        .a(level);
    clientBuilder.a(logging);
    return this;
  }

  public RestClientBuilder<T> addInterceptor(u interceptor) {
    NullChecks.requireNonNull(interceptor, "cannot add null interceptor");
    clientBuilder.a(interceptor);
    clientDirty = true;
    return this;
  }

  public RestClientBuilder<T> setScheme(String scheme) {
    NullChecks.requireNonNull(scheme, "scheme cannot be null");
    urlBuilder.a(scheme);
    baseUrlDirty = true;
    return this;
  }

  /**
   * Failure to set up the TLS context is only logged; the hostname verifier set just before is
   * kept.
   */
  public RestClientBuilder<T> setTrustAll(boolean trustAll) {
    if (trustAll) {
      clientBuilder.a(new AcceptAllVerifier());
      try {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        X509TrustManager trustManager = defaultTrustManager();
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        clientBuilder.a(sslContext.getSocketFactory(), trustManager);
      } catch (Exception e) {
        Log.e("Builder", "buildClient: ", e);
      }
    } else {
      // Reinstates the library's stock hostname verifier when trust-all is turned off.
      clientBuilder.a(c.a.i.d_2.a);
    }
    clientDirty = true;
    return this;
  }

  /**
   * The first call wires URL, adapter, converter and client; later calls rebuild from the cached
   * instance.
   */
  public T create(f_2 gson, Class<T> api) {
    n.a_2 retrofitBuilder;
    if (retrofit == null) {
      retrofitBuilder = new n.a_2()
          .a(buildUrl())
          .a(i.a(f.h.a_2.e()))
          .a(e.b.a.a_2.a(gson))
          .a(buildClient());
    } else {
      // Both dirty flags are cleared only on this path, after their parts are rebuilt.
      retrofitBuilder = retrofit.c();
      if (clientDirty) {
        retrofitBuilder.a(buildClient());
        clientDirty = false;
      }
      if (baseUrlDirty) {
        retrofitBuilder.a(buildUrl());
        baseUrlDirty = false;
      }
    }
    retrofit = retrofitBuilder.a();
    return retrofit.a(api);
  }

  public RestClientBuilder<T> setHost(String host) {
    NullChecks.requireNonNull(host, "host cannot be null");
    urlBuilder.d(host);
    baseUrlDirty = true;
    return this;
  }

  /**
   * Unlike setHost, this hands the host to a different URL-builder method, e.g. for an
   * already-encoded host.
   */
  public RestClientBuilder<T> setEncodedHost(String host) {
    NullChecks.requireNonNull(host, "host cannot be null");
    urlBuilder.e(host);
    baseUrlDirty = true;
    return this;
  }

  static class TrustAllManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }

  /**
   * Delegates to the stock verifier rather than returning true, so hostnames are still checked.
   */
  static class AcceptAllVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
      return c.a.i.d_2.a.verify(hostname, session);
    }
  }

}
