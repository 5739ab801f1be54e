/*
 * Describes a Wi-Fi network to configure: identity fields, security text, identity and pre-shared
 * key, a quality value, and three nested parts for IPv4 settings, proxy and IPv6 settings. getMode
 * derives an IPv4/IPv6 bit mask from which nested parts hold addresses. The whole object, nested
 * parts included, travels as a Parcelable. The Parcel constructor and writeToParcel must read and
 * write in the same order.
 */
package com.jalrovik.netproxy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.jalrovik.netproxy.data.UpdateProxy;

import java.util.ArrayList;

/**
 * Config wifi network
 *
 */
@Keep
public class WifiConfiguration implements Parcelable {

    /**
     * Mode values are bit flags: IPv4 is 1, IPv6 is 1 << 1 = 2, and MIXED is their OR, 3. A mode
     * can therefore be tested with a bitwise AND.
     */
    public static final int MODE_IPv4 = 1;

    public static final int MODE_IPv6 = MODE_IPv4 << 1;

    public static final int MODE_MIXED = MODE_IPv4 | MODE_IPv6;

    private IpConfiguration mIpConfiguration;
    private UpdateProxy mProxy;
    private IPv6Info mIPv6Info;
    private String band;

    private String SSID;

    private String BSSID;

    private String encryption;

    /**
     * Hidden network
     */
    private boolean hiddenSSID;

    /**
     * 8021X network identity
     */
    private String identity = "";

    /**
     * WPA2 WEP DYNAMIC_WEP preShare key
     */
    private String preSharedKey = "";

    private int quality;

    /**
     * A new instance has empty strings rather than nulls, quality 100 and fresh nested objects.
     * The getters therefore return non-null values until a setter stores null.
     */
    public WifiConfiguration() {
        band = "";
        SSID = "";
        BSSID = "";
        identity = "";
        encryption = "";
        preSharedKey = "";
        quality = 100;
        mIpConfiguration = new IpConfiguration();
        mProxy = new UpdateProxy();
        mIPv6Info = new IPv6Info();
    }

    public static int getMode(WifiConfiguration configuration) {
        int mode;
        boolean isIpv4 = isIPv4Mode(configuration);
        mode = isIpv4 ? MODE_IPv4 : 0;
        boolean isIpv6 = isIPv6Mode(configuration);
        mode = isIpv6 ? mode | MODE_IPv6 : mode;
        return mode;
    }

    private static boolean isIPv4Mode(WifiConfiguration configuration) {
        if (configuration == null) {
            return false;
        }

        IpConfiguration ipConfiguration = configuration.getIpConfiguration();
        // IPv4 counts only when the nested IpConfiguration exists and its address string is
        // neither null nor empty.
        return ipConfiguration != null && !TextUtils.isEmpty(ipConfiguration.getIpaddr());
    }

    private static boolean isIPv6Mode(WifiConfiguration configuration) {
        if (configuration == null) {
            return false;
        }

        IPv6Info ipv6Info = configuration.getIPv6Info();
        if (ipv6Info == null) {
            return false;
        }

        ArrayList<String> ipv6Address = ipv6Info.getIpv6Address();
        // IPv6 counts when the address list holds at least one entry. A null IPv6Info or a null
        // list counts as absent.
        return ipv6Address != null && !ipv6Address.isEmpty();
    }

    /**
     * IpConfiguration, wifi ip
     */
    public IpConfiguration getIpConfiguration() {
        return mIpConfiguration;
    }

    /**
     * UpdateProxy, wifi proxy
     */
    public UpdateProxy getProxy() {
        return mProxy;
    }

    /**
     * IPv6Info, wifi ipv6
     */
    public IPv6Info getIPv6Info() {
        return mIPv6Info;
    }

    public String getBSSID() {
        return BSSID;
    }

    public String getBand() {
        return band;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    public int getQuality() {
        return quality;
    }

    public String getSSID() {
        return SSID;
    }

    public boolean isHiddenSSID() {
        return hiddenSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setHiddenSSID(boolean hiddenSSID) {
        this.hiddenSSID = hiddenSSID;
    }

    public void setIPv6Info(IPv6Info IPv6Info) {
        mIPv6Info = IPv6Info;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setIpConfiguration(IpConfiguration ipConfiguration) {
        mIpConfiguration = ipConfiguration;
    }

    public void setPreSharedKey(String preSharedKey) {
        this.preSharedKey = preSharedKey;
    }

    public void setProxy(UpdateProxy proxy) {
        mProxy = proxy;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    protected WifiConfiguration(Parcel in) {
        band = in.readString();
        SSID = in.readString();
        BSSID = in.readString();
        // The hidden flag travels as an int, and any non-zero value reads back as true.
        hiddenSSID = in.readInt() != 0;
        identity = in.readString();
        encryption = in.readString();
        preSharedKey = in.readString();
        quality = in.readInt();
        // Nested parts are read with their own class loaders. They must follow the eight plain
        // fields, in the order writeToParcel used.
        mIpConfiguration = in.readParcelable(IpConfiguration.class.getClassLoader());
        mProxy = in.readParcelable(UpdateProxy.class.getClassLoader());
        mIPv6Info = in.readParcelable(IPv6Info.class.getClassLoader());
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(band);
        dest.writeString(SSID);
        dest.writeString(BSSID);
        // The order here (band, SSID, BSSID, hidden flag, identity, encryption, key, quality, then
        // the three nested parcelables) must stay identical to the Parcel constructor.
        dest.writeInt(hiddenSSID ? 1 : 0);
        dest.writeString(identity);
        dest.writeString(encryption);
        dest.writeString(preSharedKey);
        dest.writeInt(quality);
        dest.writeParcelable(mIpConfiguration, flags);
        dest.writeParcelable(mProxy, flags);
        dest.writeParcelable(mIPv6Info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel goes through the protected Parcel constructor, and newArray returns an
     * array of nulls.
     */
    public static final Creator<WifiConfiguration> CREATOR = new Creator<WifiConfiguration>() {
        @Override
        public WifiConfiguration createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public WifiConfiguration[] newArray(int size) {
            return newConfigArray(size);
        }

        public WifiConfiguration readFromParcel(Parcel in) {
            return new WifiConfiguration(in);
        }

        public WifiConfiguration[] newConfigArray(int size) {
            return new WifiConfiguration[size];
        }
    };
}
