package com.jalrovik.api.rest.sdk;

import com.jalrovik.api.rest.sdk.data.DataWrapper;

import e.c.f_2;
import e.c.t;

import f.j_2;

/**
 * Fetches the QR code for one device, wrapped in DataWrapper.
 */
public interface QrCodeApi {
    @f_2(a = "v1/wx/getQRCode")
    j_2<DataWrapper> getQrCode(@t(a = "securityKey") String securityKey, @t(a = "deviceId") long deviceId);
}
