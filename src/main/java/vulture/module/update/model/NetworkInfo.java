/*
 * Immutable network settings made of a type, an SSID, a password and a receiver address. The
 * receiver port is always 9518 and is not passed in.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class NetworkInfo {
    public final int type;
    public final String ssid;
    public final String password;
    public final String receiverIP;
    public final int receiverPort;

    public NetworkInfo(int type, String ssid, String password, String receiverIP) {
        this.type = type;
        this.ssid = ssid;
        this.password = password;
        this.receiverIP = receiverIP;
        this.receiverPort = 9518;
    }
}
