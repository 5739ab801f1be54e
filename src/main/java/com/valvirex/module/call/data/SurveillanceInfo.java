/*
 * Identifies one surveillance source by its playback, platform, device, enterprise and shuttle
 * ids. Equality is null-safe across all five ids, and an id string is built lazily.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class SurveillanceInfo {

    public final String playbackID;
    public final String platformID;
    public final String deviceID;
    public final String enterpriseID;
    public final String shuttleID;
    private String mId;


    public SurveillanceInfo(String playbackID, String platformID, String deviceID, String enterpriseID, String shuttleID) {
        this.playbackID = playbackID;
        this.platformID = platformID;
        this.deviceID = deviceID;
        this.enterpriseID = enterpriseID;
        this.shuttleID = shuttleID;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SurveillanceInfo){
            SurveillanceInfo other = (SurveillanceInfo) o;
            return TextUtils.equals(deviceID,other.deviceID) &&
                    TextUtils.equals(enterpriseID,other.enterpriseID) &&
                    TextUtils.equals(platformID,other.platformID) &&
                    TextUtils.equals(shuttleID,other.shuttleID) &&
                    TextUtils.equals(playbackID,other.playbackID);
        }
        return false;
    }

    public String getId(){
        if(mId == null){
            // Built once and cached; the fields are final, so the cached value cannot go stale. It
            // joins four ids with no separator and leaves out playbackID: d, e, p and s give
            // "deps", and a null id appears as "null".
            mId = deviceID + enterpriseID + platformID + shuttleID;
        }
        return mId;
    }
}
