/*
 * Holds request parameters in fields and forwards calls to DeviceApi. The value given to
 * setSecurityKey is passed to both reportEvent and getNemoConfig, and the value given to
 * setDeviceId becomes getNemoConfig's first argument. Set these before making requests, since
 * unset fields pass null or 0.
 */
package com.jalrovik.flo.module.rest;

import okhttp3.RequestBody;

import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.FeatureFlags;

import rx.Single;

import java.util.List;

public class RestRequestWrapper {
  private int pageNum;
  private long startTime;
  private String keyword;

  private final DeviceApi sdkClient;
  public RestRequestWrapper(DeviceApi sdkClient) {
    this.sdkClient = sdkClient;
  }

  public Single<Void> submitRequest(RequestBody requestBody) {
    return sdkClient.reportEvent(keyword, requestBody);
  }

  /**
   * Only the sort, order, badge and status keys and the page size come from the caller; the other
   * two arguments are read from fields.
   */
  public Single<List<FeatureFlags>> getFeatureProvisions(String badgeKey, String statusKey, String sortBy, String orderBy,
      int pageSize) {
    return sdkClient
        .getNemoConfig(startTime, keyword, badgeKey, statusKey, sortBy, orderBy, pageSize);
  }

  public void setServerEnv(int pageNum) {
    this.pageNum = pageNum;

  }

  public void setDeviceId(long startTime) {
    this.startTime = startTime;
  }

  public void setSecurityKey(String keyword) {
    this.keyword = keyword;
  }
}
