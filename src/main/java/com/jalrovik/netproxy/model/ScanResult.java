/*
 * Holds one Wi-Fi scan entry (SSID, BSSID, band, encryption text, quality) and moves it between
 * processes as a Parcelable. The static getSecurity maps the free-form encryption text to one of
 * four SECURITY_ codes. writeToParcel and CREATOR must keep the same field order so that a
 * parceled entry reads back intact.
 */
package com.jalrovik.netproxy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * scan wifi
 *
 */
@Keep
public class ScanResult implements Parcelable {
    private static final String TAG = "ScanResult";

    private String SSID;
    private String BSSID;
    private String band;
    private String encryption;
    private int quality;

    public ScanResult() {
    }

    public static final int SECURITY_NONE = 0;

    public static final int SECURITY_WEP = 1;

    public static final int SECURITY_PSK = 2;

    public static final int SECURITY_EAP = 3;

    /**
     * Checks run in a fixed order and the first match wins. So "WPA2-PSK" gives SECURITY_PSK (2),
     * a text holding both "WEP" and "PSK" gives SECURITY_WEP (1), and "WPA2-802.1X" gives
     * SECURITY_EAP (3). Text that matches none of the checks gives SECURITY_NONE (0).
     */
    public static int getSecurity(ScanResult scanResult) {
        if (scanResult.encryption.contains("WEP")) {
            return SECURITY_WEP;
        } else if (scanResult.encryption.contains("PSK")) {
            return SECURITY_PSK;
        } else if (scanResult.encryption.contains("EAP")
                || scanResult.encryption.contains("802.1X")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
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

    public int getQuality() {
        return quality;
    }

    public String getSSID() {
        return SSID;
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

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order SSID, BSSID, band, encryption, quality must match readFromParcel
        // exactly. Reordering or adding a field on one side only shifts every later read.
        dest.writeString(SSID);
        dest.writeString(BSSID);
        dest.writeString(band);
        dest.writeString(encryption);
        dest.writeInt(quality);
    }

    /**
     * Rebuilds entries by filling the private fields directly, in writeToParcel's order. newArray
     * only allocates an array of nulls.
     */
    public static final Creator<ScanResult> CREATOR
            = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return newResultArray(size);
        }

        public ScanResult readFromParcel(Parcel in) {
            ScanResult scanResult = new ScanResult();
            scanResult.SSID = in.readString();
            scanResult.BSSID = in.readString();
            scanResult.band = in.readString();
            scanResult.encryption = in.readString();
            scanResult.quality = in.readInt();
            return scanResult;
        }

        public ScanResult[] newResultArray(int size) {
            return new ScanResult[size];
        }
    };
}
