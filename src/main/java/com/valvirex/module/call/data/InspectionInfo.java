/*
 * Immutable pair of mcuIp and mcuToolPort.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class InspectionInfo {
    public final String mcuIp;
    public final int mcuToolPort;

    public InspectionInfo(String mcuIp, int mcuToolPort) {
        this.mcuIp = mcuIp;
        this.mcuToolPort = mcuToolPort;
    }

    @Override
    public String toString() {
        // The output labels the address mcuIP, so searching logs by the field name must ignore
        // case.
        return "InspectionInfo{" +
                "mcuIP='" + mcuIp + '\'' +
                ", mcuToolPort=" + mcuToolPort +
                '}';
    }
}
