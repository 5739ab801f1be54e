/*
 * Builds both REST clients once, in the constructor: a DeviceApi client for the configured host
 * and port, and a QrCodeApi client for a fixed live host. configureClient gives both builders the
 * same scheme, path, trust setting, signature interceptor and interceptors. Both share one header
 * interceptor that adds the version name and the default locale as Accept-Language. The getters
 * return the prebuilt clients.
 */
package com.jalrovik.flo.module.rest;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.valvirex.rest.RestClientBuilder;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.QrCodeApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RestClients {

  private static final Logger2 LOG = LoggerManager.getLogger("RestModule");

  private final RestClientBuilder<DeviceApi> configuredClients = new RestClientBuilder<>();

  private final RestClientBuilder<QrCodeApi> liveClients = new RestClientBuilder<>();

  private final HeaderInterceptor headerInterceptor = new HeaderInterceptor();

  private DeviceApi apiClient;

  private QrCodeApi liveApiClient;

  public RestClients(String versionName, Gson converterFactory , AppConfig appConfig) {

    headerInterceptor.putHeader("n-ua", versionName);
    // Locale.toString uses underscores and Accept-Language expects hyphens, so en_US becomes
    // en-US.
    headerInterceptor.putHeader("Accept-Language",
        Locale.getDefault().toString().replace("_","-"));

    // BASIC logs only the request and response lines, not headers or bodies, and routes them to
    // LOG.debug.
    HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(LOG::debug).setLevel(HttpLoggingInterceptor.Level.BASIC);

    boolean isPrivateMode = appConfig.isPrivateServerCloudMode();
    String host = appConfig.getServerHost();
    int port = appConfig.getServerPort();

    // Runs configureClient on both builders before either is built, so the shared settings are in
    // place ahead of the per-client host and port below.
    rx.Observable.just(configuredClients, liveClients)
        .subscribe(client -> configureClient(
            logInterceptor, isPrivateMode, client));

    apiClient = configuredClients.setHost(host)
        .setPort(port)
        .create(converterFactory, DeviceApi.class);

    // No port is set here, so the live client uses the builder's default port.
    liveApiClient = liveClients
        .setHost("prdtxlive.jalrovik.com")
        .create(converterFactory, QrCodeApi.class);
  }

  private void configureClient(HttpLoggingInterceptor logInterceptor, boolean isPrivateMode,
      RestClientBuilder<?> client) {

    client.setScheme("https")
        .setEncodedPath("/api/rest/")
        .addInterceptor(headerInterceptor)
        .addInterceptor(logInterceptor)
        .setTrustAll(isPrivateMode)
        .addSignatureInterceptor();
  }

  public DeviceApi getApiClient() {
    return apiClient;
  }

  public QrCodeApi getLiveApiClient() {
    return liveApiClient;
  }

  /**
   * addHeader appends, so a request that already carries one of these names ends up with both
   * values.
   */
  static class HeaderInterceptor implements Interceptor {
    /**
     * Filled in the RestClients constructor before any client is built; putHeader replaces an
     * earlier value for the same key and returns it.
     */
    private HashMap<String, String> headers = new HashMap<>();

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();

      Request.Builder newBuilder = request.newBuilder();

      for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
        newBuilder.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
      }

      return chain.proceed(newBuilder.build());
    }

    public String putHeader(String key, String value) {
      return headers.put(key, value);
    }
  }
}
