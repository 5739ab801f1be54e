package com.jalrovik.flo.module.rest;

import c.ab;
import c.ad;
import c.u;
import c.b.a_2;

import com.a.a.f_2;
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

  public RestClients(String versionName, f_2 converterFactory , AppConfig appConfig) {

    headerInterceptor.putHeader("n-ua", versionName);
    headerInterceptor.putHeader("Accept-Language",
        Locale.getDefault().toString().replace("_","-"));

    a_2 logInterceptor = new a_2(LOG::debug).a(a_2.a_3.BASIC);

    boolean isPrivateMode = appConfig.isPrivateServerCloudMode();
    String host = appConfig.getServerHost();
    int port = appConfig.getServerPort();

    f.f_2.a(configuredClients, liveClients)
        .d(client -> configureClient(
            logInterceptor, isPrivateMode, client));

    apiClient = configuredClients.setHost(host)
        .setPort(port)
        .create(converterFactory, DeviceApi.class);

    liveApiClient = liveClients
        .setHost("prdtxlive.jalrovik.com")
        .create(converterFactory, QrCodeApi.class);
  }

  private void configureClient(a_2 logInterceptor, boolean isPrivateMode,
      RestClientBuilder<?> client) {

    client.setScheme("https")
        .setEncodedHost("/api/rest/")
        .addInterceptor(headerInterceptor)
        .addLoggingInterceptor(logInterceptor)
        .setTrustAll(isPrivateMode)
        .addSignatureInterceptor();
  }

  public DeviceApi getApiClient() {
    return apiClient;
  }

  public QrCodeApi getLiveApiClient() {
    return liveApiClient;
  }

  static class HeaderInterceptor implements u {
    private HashMap<String, String> headers = new HashMap<>();

    @Override public ad a(u.a_2 chain) throws IOException {
      ab request = chain.a();

      ab.a_2 newBuilder = request.e();

      for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
        newBuilder.b(stringStringEntry.getKey(), stringStringEntry.getValue());
      }

      return chain.a(request);
    }

    public String putHeader(String key, String value) {
      return headers.put(key, value);
    }
  }
}
