/*
 * An empty Parcelable whose writer writes nothing and whose Parcel constructor reads nothing, so
 * both sides stay in step at zero bytes while CREATOR still lets it travel in Intents and Bundles.
 */
package com.jalrovik.netproxy.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * Proxy settings of a wifi network. The app reads none of them, so nothing is carried.
 */
@Keep
public class UpdateProxy implements Parcelable {

    public UpdateProxy() {
    }

    /**
     * Reads nothing; a field added later must be read here and written in writeToParcel in the
     * same order.
     */
    protected UpdateProxy(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateProxy> CREATOR = new Creator<UpdateProxy>() {
        @Override
        public UpdateProxy createFromParcel(Parcel in) {
            return new UpdateProxy(in);
        }

        @Override
        public UpdateProxy[] newArray(int size) {
            return new UpdateProxy[size];
        }
    };
}
