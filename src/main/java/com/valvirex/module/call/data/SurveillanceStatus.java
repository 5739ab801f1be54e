/*
 * Extends a surveillance source with its data source id, display name, view handle and status
 * code; equality adds these fields to the inherited five-id check.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class SurveillanceStatus extends SurveillanceInfo {

    public final String dataSourceID;
    public final String displayName;
    public final int viewHandler;
    public final int status;


    public SurveillanceStatus(String playbackID, String platformID,
                              String deviceID, String enterpriseID, String shuttleID,
                              String dataSourceID, String displayName, int viewHandler, int status) {
        super(playbackID, platformID, deviceID, enterpriseID, shuttleID);
        this.dataSourceID = dataSourceID;
        this.displayName = displayName;
        this.viewHandler = viewHandler;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // Only another SurveillanceStatus can be equal, and only when the inherited ids match as
        // well.
        if(o instanceof SurveillanceStatus){
            SurveillanceStatus other = (SurveillanceStatus) o;
            return super.equals(other) &&
                    TextUtils.equals(dataSourceID,other.dataSourceID) &&
                    TextUtils.equals(displayName,other.displayName) &&
                    status == other.status &&
                    viewHandler == other.viewHandler;
        }
        return false;
    }

    public boolean hasVideo() {
        // Codes of 5 and above count as having video: 4 gives false and 5 gives true.
        return status >= 5;
    }

    @Override
    public String toString() {
        // Logs only the view handle and status, not the ids.
        return String.format("SurveillanceStatus{viewId: %d, status: %d}", viewHandler, status);
    }
}
