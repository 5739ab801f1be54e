/*
 * Carries a list of IPv6 address strings across a Parcel, written with writeStringList and read
 * back with createStringArrayList, so the writer and the Parcel constructor must keep that single
 * field in step.
 */
package com.jalrovik.netproxy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * IPv6 addresses of a wifi network
 */
@Keep
public class IPv6Info implements Parcelable {

    private ArrayList<String> ipv6Address;

    public IPv6Info() {
        ipv6Address = new ArrayList<>();
    }

    protected IPv6Info(Parcel in) {
        // If the sender wrote a null list, this reads back null, so the getter can return null
        // after unparcelling even though the no-argument constructor never does.
        ipv6Address = in.createStringArrayList();
    }

    /**
     * Hands out the live list rather than a copy; a caller that adds to it changes this object.
     */
    public ArrayList<String> getIpv6Address() {
        return ipv6Address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(ipv6Address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPv6Info> CREATOR = new Creator<IPv6Info>() {
        @Override
        public IPv6Info createFromParcel(Parcel in) {
            return new IPv6Info(in);
        }

        @Override
        public IPv6Info[] newArray(int size) {
            return new IPv6Info[size];
        }
    };
}
