/*
 * Read-only view of one run's settings: server address and port, user id, extra data, OS version,
 * send and receive bandwidth limits and the auto-detect flag. The static create keeps callers off
 * the concrete class, so they depend only on these getters.
 */
package vulture.nettool;

/**
 * Settings of one network diagnosis run, handed to NNTControl.start. Instances come from create;
 * DiagnoseParams is the only implementation.
 */
public abstract class DiagnoseConfig {

    public abstract String getServerIp();

    public abstract int getServerPort();

    public abstract long getUserId();

    public abstract String getExtraData();

    public abstract String getOsVersion();

    public abstract int getSendMaxBw();

    public abstract int getRecvMaxBw();

    public abstract boolean isAutoDetect();

    /**
     * serverIp, extraData and osVersion must not be null; DiagnoseParams throws for the first
     * null one.
     */
    public static DiagnoseConfig create(String serverIp, int serverPort, long userId, String extraData,
                                        String osVersion, int sendMaxBw, int recvMaxBw, boolean autoDetect) {
        return new DiagnoseParams(serverIp, serverPort, userId, extraData, osVersion, sendMaxBw,
                recvMaxBw, autoDetect);
    }
}
