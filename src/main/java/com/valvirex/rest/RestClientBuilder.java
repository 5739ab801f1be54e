/*
 * Builds a Retrofit service for API type T from an OkHttp client and a base URL that are assembled
 * step by step. The setters change the shared HttpUrl.Builder or OkHttpClient.Builder and return
 * this for chaining. create builds the Retrofit instance on its first call. Later calls derive a
 * new instance from it and rebuild only the client or the URL that a setter marked dirty since.
 */
package com.valvirex.rest;

import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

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

public final class RestClientBuilder<T> {

  private final HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
  private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
  private Retrofit retrofit;
  /**
   * The setters that alter the client or the URL set these flags, and create clears each one once
   * it has rebuilt that part.
   */
  private boolean clientDirty;
  private boolean baseUrlDirty;

  private HttpUrl buildUrl() {
    return urlBuilder.build();
  }

  /**
   * Interceptors and TLS settings collect on the shared builder across calls, so each build gives
   * a new client holding everything added so far, with the fixed timeouts reapplied.
   */
  private OkHttpClient buildClient() {
      return clientBuilder
              .connectTimeout(10, TimeUnit.SECONDS)
              .readTimeout(30, TimeUnit.SECONDS)
              .writeTimeout(30, TimeUnit.SECONDS)
              .build();
  }

  private static void logInfo(String msg) {
    Log.i("RestApi", msg);
  }

  public static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the platform default trust store; the first
    // X509TrustManager found is returned, and KeyStoreException is thrown if none exists.
    factory.init((KeyStore) null);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    throw new KeyStoreException("No X509TrustManager available");
  }

  public RestClientBuilder<T> addSignatureInterceptor() {
    clientBuilder.addNetworkInterceptor(new SignatureInterceptor());
    return this;
  }

  public RestClientBuilder<T> setPort(int port) {
    urlBuilder.port(port);
    baseUrlDirty = true;
    return this;
  }

  public RestClientBuilder<T> addLoggingInterceptor(okhttp3.logging.HttpLoggingInterceptor.Level level) {
    final okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor(RestClientBuilder::logInfo)
        .setLevel(level);
    clientBuilder.addInterceptor(logging);
    return this;
  }

  public RestClientBuilder<T> addInterceptor(Interceptor interceptor) {
    NullChecks.requireNonNull(interceptor, "cannot add null interceptor");
    clientBuilder.addInterceptor(interceptor);
    clientDirty = true;
    return this;
  }

  public RestClientBuilder<T> setScheme(String scheme) {
    NullChecks.requireNonNull(scheme, "scheme cannot be null");
    urlBuilder.scheme(scheme);
    baseUrlDirty = true;
    return this;
  }

  public RestClientBuilder<T> setTrustAll(boolean trustAll) {
    if (trustAll) {
      // With true, AcceptAllVerifier is installed and TLS uses the platform default trust manager.
      // If building the SSL context fails, the error is only logged and the socket factory stays
      // as it was.
      clientBuilder.hostnameVerifier(new AcceptAllVerifier());
      try {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        X509TrustManager trustManager = defaultTrustManager();
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
      } catch (Exception e) {
        Log.e("Builder", "buildClient: ", e);
      }
    } else {
      clientBuilder.hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
    }
    clientDirty = true;
    return this;
  }

  public T create(Gson gson, Class<T> api) {
    Retrofit.Builder retrofitBuilder;
    // The gson argument is read only here, so it takes effect only on the first call; later calls
    // keep the converter of the earlier instance.
    if (retrofit == null) {
      retrofitBuilder = new Retrofit.Builder()
          .baseUrl(buildUrl())
          .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(rx.schedulers.Schedulers.io()))
          .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
          .client(buildClient());
    } else {
      // newBuilder carries over the earlier client, URL and factories, so only the dirty parts
      // need setting again.
      retrofitBuilder = retrofit.newBuilder();
      if (clientDirty) {
        retrofitBuilder.client(buildClient());
        clientDirty = false;
      }
      if (baseUrlDirty) {
        retrofitBuilder.baseUrl(buildUrl());
        baseUrlDirty = false;
      }
    }
    // The new instance replaces the stored one and becomes the base for the next create.
    retrofit = retrofitBuilder.build();
    return retrofit.create(api);
  }

  public RestClientBuilder<T> setHost(String host) {
    NullChecks.requireNonNull(host, "host cannot be null");
    urlBuilder.host(host);
    baseUrlDirty = true;
    return this;
  }

  /**
   * Sets the already-encoded base path, e.g. "/api/rest/".
   */
  public RestClientBuilder<T> setEncodedPath(String path) {
    NullChecks.requireNonNull(path, "path cannot be null");
    // Retrofit rejects a base URL whose path does not end in '/', which create surfaces when it
    // builds the Retrofit instance.
    urlBuilder.encodedPath(path);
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

  static class AcceptAllVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
      // Delegates to OkHttp's standard verifier, so the hostname is still checked against the
      // certificate.
      return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
  }

}
