/*
 * Wrapper that JSON is parsed into for the native device-list reply; deviceList stays null unless
 * it gets set.
 */
package com.jalrovik.dm.internal.data;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CapDevList {

    private List<CapDeviceInfo> deviceList;

    public List<CapDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<CapDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }
}
