/*
 * Holds an immutable, value-based DiagnoseConfig: server address and port, user id, extra data, OS
 * version, send and receive bandwidth limits, and an auto-detect flag. The constructor rejects
 * null strings, which lets equals, hashCode and toString use those fields without null checks.
 * equals compares by value against any DiagnoseConfig, reading the other side through its getters.
 */
package vulture.nettool;

final class DiagnoseParams extends DiagnoseConfig {
    private final String serverIp;
    private final int serverPort;
    private final long userId;
    private final String extraData;
    private final String osVersion;
    private final int sendMaxBw;
    private final int recvMaxBw;
    private final boolean autoDetect;

    /**
     * Null checks run in the order serverIp, extraData, osVersion; the first null throws a
     * NullPointerException naming that field, and no object is created.
     */
    DiagnoseParams(String serverIp, int serverPort, long userId, String extraData, String osVersion, int sendMaxBw, int recvMaxBw, boolean autoDetect) {
        if (serverIp == null) {
            throw new NullPointerException("Null serverIp");
        } else {
            this.serverIp = serverIp;
            this.serverPort = serverPort;
            this.userId = userId;
            if (extraData == null) {
                throw new NullPointerException("Null extraData");
            } else {
                this.extraData = extraData;
                if (osVersion == null) {
                    throw new NullPointerException("Null osVersion");
                } else {
                    this.osVersion = osVersion;
                    this.sendMaxBw = sendMaxBw;
                    this.recvMaxBw = recvMaxBw;
                    this.autoDetect = autoDetect;
                }
            }
        }
    }

    @Override
    public String getServerIp() {
        return this.serverIp;
    }

    @Override
    public int getServerPort() {
        return this.serverPort;
    }

    @Override
    public long getUserId() {
        return this.userId;
    }

    @Override
    public String getExtraData() {
        return this.extraData;
    }

    @Override
    public String getOsVersion() {
        return this.osVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DiagnoseConfig)) {
            return false;
        } else {
            DiagnoseConfig that = (DiagnoseConfig) o;
            // Each string comparison puts this object's non-null field on the left, so a null
            // getter result from another DiagnoseConfig yields false rather than an exception.
            return this.serverIp.equals(that.getServerIp()) && this.serverPort == that.getServerPort() && this.userId == that.getUserId() && this.extraData.equals(that.getExtraData()) && this.osVersion.equals(that.getOsVersion()) && this.sendMaxBw == that.getSendMaxBw() && this.recvMaxBw == that.getRecvMaxBw() && this.autoDetect == that.isAutoDetect();
        }
    }

    @Override
    public int getSendMaxBw() {
        return this.sendMaxBw;
    }

    @Override
    public int getRecvMaxBw() {
        return this.recvMaxBw;
    }

    @Override
    public boolean isAutoDetect() {
        return this.autoDetect;
    }

    @Override
    public int hashCode() {
        // Starts at 1, and for each field multiplies by 1000003 and then XORs in that field's
        // hash, so equal field values always give equal hashes. The boolean contributes 1231 or
        // 1237, the same values Boolean.hashCode uses.
        int h = 1;
        h = h * 1000003 ^ this.serverIp.hashCode();
        h = h * 1000003 ^ this.serverPort;
        // Folds the long into an int by XORing its high and low halves; for example, userId
        // 0x100000001 gives 1 ^ 1 = 0.
        h = h * 1000003 ^ (int) (this.userId >>> 32 ^ this.userId);
        h = h * 1000003 ^ this.extraData.hashCode();
        h = h * 1000003 ^ this.osVersion.hashCode();
        h = h * 1000003 ^ this.sendMaxBw;
        h = h * 1000003 ^ this.recvMaxBw;
        h = h * 1000003 ^ (this.autoDetect ? 1231 : 1237);
        return h;
    }

    @Override
    public String toString() {
        return "DiagnoseParams{serverIp=" + this.serverIp + ", serverPort=" + this.serverPort + ", userId=" + this.userId + ", extraData=" + this.extraData + ", osVersion=" + this.osVersion + ", sendMaxBw=" + this.sendMaxBw + ", recvMaxBw=" + this.recvMaxBw + ", autoDetect=" + this.autoDetect + "}";
    }
}
