/*
 * Startup settings for the device manager. The port, data length, interval and timeout values are
 * the same for every instance. Identity, module type, connection type and addresses come from a
 * subclass through the protected constructor.
 */
package com.jalrovik.dm.internal.data;

import android.support.annotation.Keep;

@Keep
public class DeviceManagerStartupParam {
    public final int serverPort = 50000;
    public final int maxDataLength = 20480;
    public final int readInterval = 500;
    public final int keepAliveInterval = 2000;
    public final int keepAliveTimeout = 6000;
    public final int moduleType;
    //连接类型：master：1
    public final int connType;
    public final String serverIP;
    public final String deviceID;
    public final String name;
    public final int authTimeout = 0;
    public final String localIP;

    /**
     * The argument order differs from the field order: deviceID and name come first.
     */
    protected DeviceManagerStartupParam(String deviceID, String name,
                                        int moduleType, int connType, String serverIP, String localIP
    ) {
        this.moduleType = moduleType;
        this.serverIP = serverIP;
        this.deviceID = deviceID;
        this.localIP = localIP;
        this.connType = connType;
        this.name = name;
    }
}
