/*
 * Carries one connected flag across a Parcel, written in writeToParcel and read in the Parcel
 * constructor, which must stay paired field for field.
 */
package com.jalrovik.netproxy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * Network state sent by the net proxy with xynet.action.CONNECTIVITY_CHANGE (extra "networkInfo")
 */
@Keep
public class NetworkInfo implements Parcelable {

    private boolean connected;

    public NetworkInfo() {
    }

    protected NetworkInfo(Parcel in) {
        // connected travels as an int, 1 or 0.
        connected = in.readInt() != 0;
    }

    /**
     * False for an instance made with the no-argument constructor, since nothing sets the flag
     * there and no setter exists; only unparcelling can make it true.
     */
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as exactly 1 or 0, while the reader counts any non-zero int as connected.
        dest.writeInt(connected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetworkInfo> CREATOR = new Creator<NetworkInfo>() {
        @Override
        public NetworkInfo createFromParcel(Parcel in) {
            return new NetworkInfo(in);
        }

        @Override
        public NetworkInfo[] newArray(int size) {
            return new NetworkInfo[size];
        }
    };
}
