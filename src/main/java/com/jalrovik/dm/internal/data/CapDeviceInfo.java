/*
 * Immutable description of one device in the native device-list reply, which JsonUtils parses
 * inside CapDevList. DeviceManager reads only type, deviceID and model. Type 0 supplies the local
 * device id, and types 3, 4 and 6 become CameraInfo objects with the same id, model and type.
 */
package com.jalrovik.dm.internal.data;

import android.support.annotation.Keep;

@Keep
public class CapDeviceInfo {
    public final boolean isLocal;
    public final String deviceID;
    public final String name;
    public final String ip;
    public final int type;
    public final int capType;
    public final String version;
    public final int capability;
    public final int connType;
    public final String model;

    public CapDeviceInfo(boolean isLocal, String deviceID, String name, String ip, int type, int capType, String version, int capability, int connType, String model) {
        this.isLocal = isLocal;
        this.deviceID = deviceID;
        this.name = name;
        this.ip = ip;
        this.type = type;
        this.capType = capType;
        this.version = version;
        this.capability = capability;
        this.connType = connType;
        this.model = model;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null one prints as 'null' in quotes rather
        // than bare.
        return "CapDeviceInfo{" +
                "isLocal=" + isLocal +
                ", deviceID='" + deviceID + '\'' +
                ", name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", type=" + type +
                ", capType=" + capType +
                ", version='" + version + '\'' +
                ", capability=" + capability +
                ", connType=" + connType +
                ", model='" + model + '\'' +
                '}';
    }
}
