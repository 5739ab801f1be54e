/*
 * Requests that DeviceManager sends to the device layer. NativeDeviceController implements each
 * one as a named native call, and getDeviceList2 may return null.
 */
package com.jalrovik.dm.internal.impl;

import com.valvirex.module.call.data.UILayoutResource;
import com.jalrovik.dm.internal.data.CapDeviceInfo;

import java.util.List;

public interface DeviceController {
    void controlCamera(String deviceID, String action);

    void setPreviewRes(UILayoutResource ilr);

    void startMaster(String localIp);

    void initSdk();

    void controlLocalPreview(String localDeviceId, String cameraDeviceId, String action, String resolution);

    List<CapDeviceInfo> getDeviceList2();
}
