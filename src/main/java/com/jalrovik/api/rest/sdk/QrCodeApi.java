/*
 * Retrofit service whose only GET fetches a QR code for a device id and key, decoded as
 * DataWrapper.
 */
package com.jalrovik.api.rest.sdk;

import com.jalrovik.api.rest.sdk.data.DataWrapper;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Single;

public interface QrCodeApi {
    @GET("v1/wx/getQRCode")
    Single<DataWrapper> getQrCode(@Query("securityKey") String securityKey, @Query("deviceId") long deviceId);
}
