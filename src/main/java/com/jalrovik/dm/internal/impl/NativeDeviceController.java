/*
 * Implements DeviceController by turning each request into a named
 * DeviceManagerInternalJni.callNative call with its parameters packed as JSON by JsonUtils. The
 * exceptions are initSDK, startMaster and getDeviceList, which send an empty string, the raw IP
 * and null respectively. getDeviceList2 parses the reply into CapDevList.
 */
package com.jalrovik.dm.internal.impl;

import android.text.TextUtils;

import com.valvirex.module.call.data.UILayoutResource;
import com.valvirex.json.JsonUtils;
import com.jalrovik.dm.internal.data.CapDevList;
import com.jalrovik.dm.internal.data.CapDeviceInfo;

import java.util.HashMap;
import java.util.List;

public class NativeDeviceController implements DeviceController {
    private String callNative(String function, String param) {
        return DeviceManagerInternalJni.callNative(function, param);
    }

    @Override
    public void initSdk() {
        callNative("initSDK", "");
    }

    @Override
    public void setPreviewRes(UILayoutResource ilr) {
        HashMap<String, Object> param = new HashMap<>();
        // ilr must not be null, because its viewId is read directly.
        param.put("previewRes", ilr.viewId);
        callNative("setPreviewRes", JsonUtils.toJson(param));
    }

    @Override
    public void startMaster(String localIp) {
        callNative("startMaster", localIp);
    }

    @Override
    public void controlCamera(String deviceID, String action) {
        HashMap<String, String> param = new HashMap<>();
        param.put("deviceID", deviceID);
        param.put("action", action);
        callNative("controlCamera", JsonUtils.toJson(param));
    }

    @Override
    public void controlLocalPreview(String screenDeviceId, String cameraDeviceId, String action, String resolution) {
        HashMap<String, String> param = new HashMap<>();
        param.put("screenDevice", screenDeviceId);
        param.put("cameraDevice", cameraDeviceId);
        param.put("action", action);
        // The resolution key is left out entirely when resolution is null or empty, rather than
        // sent blank.
        if (!TextUtils.isEmpty(resolution)) {
            param.put("resolution", resolution);
        }
        callNative("controlLocalPreview", JsonUtils.toJson(param));
    }

    @Override
    public List<CapDeviceInfo> getDeviceList2() {
        String deviceList = callNative("getDeviceList", null);
        // A null or empty reply yields null instead of an empty list, so callers such as
        // refreshDevices must handle null.
        if (!TextUtils.isEmpty(deviceList)) {
            CapDevList capDevList = JsonUtils.fromJson(deviceList, CapDevList.class);
            return capDevList.getDeviceList();
        }
        return null;
    }
}
