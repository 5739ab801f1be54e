/*
 * Carries one IPv4 address string across a Parcel, starting empty in the no-argument constructor
 * and moved with writeString and readString so the two sides stay paired field for field.
 */
package com.jalrovik.netproxy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * IPv4 settings of a wifi network
 */
@Keep
public class IpConfiguration implements Parcelable {

    private String ipaddr;

    public IpConfiguration() {
        ipaddr = "";
    }

    protected IpConfiguration(Parcel in) {
        // readString returns null when the sender wrote null, so after unparcelling getIpaddr may
        // return null rather than the empty default.
        ipaddr = in.readString();
    }

    public String getIpaddr() {
        return ipaddr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ipaddr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IpConfiguration> CREATOR = new Creator<IpConfiguration>() {
        @Override
        public IpConfiguration createFromParcel(Parcel in) {
            return new IpConfiguration(in);
        }

        @Override
        public IpConfiguration[] newArray(int size) {
            return new IpConfiguration[size];
        }
    };
}
