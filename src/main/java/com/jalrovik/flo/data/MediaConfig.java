/*
 * Bundles pvtx and pvrx video settings. Each has a resolution string and a frame rate in a plain
 * and a 265 variant, and there are pvtx encoder group lists for both variants. Every field is
 * public and mutable.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * pvtx、pvrx分辨率、帧率，encoder列表
 *
 */
@Keep
public class MediaConfig {

    /**
     * Resolutions are kept as strings and frame rates as ints, with no parsing or range checks
     * anywhere in the class.
     */
    public String pvtxResolution;
    public int pvtxFrameRate;
    public String pvrxResolution;
    public int pvrxFrameRate;
    /**
     * The 265 fields mirror the plain ones for each prefix.
     */
    public String pvrxResolution265;
    public int pvrxFrameRate265;
    public String pvtxResolution265;
    public int pvtxFrameRate265;
    /**
     * The constructor stores the passed lists themselves, so later changes made by the caller show
     * through here.
     */
    public ArrayList<String> pvtxEncoderGroups;
    public ArrayList<String> pvtxEncoderGroups265;

    /**
     * Argument order is pvtx plain, pvrx plain, pvrx 265, pvtx 265, then the two encoder lists.
     * Swapping same-typed arguments still compiles.
     */
    public MediaConfig(String pvtxResolution, int pvtxFrameRate,
                       String pvrxResolution, int pvrxFrameRate,
                       String pvrxResolution265, int pvrxFrameRate265,
                       String pvtxResolution265, int pvtxFrameRate265,
                       ArrayList<String> pvtxEncoderGroups, ArrayList<String> pvtxEncoderGroups265) {
        this.pvtxResolution = pvtxResolution;
        this.pvtxFrameRate = pvtxFrameRate;
        this.pvrxResolution = pvrxResolution;
        this.pvrxFrameRate = pvrxFrameRate;
        this.pvrxResolution265 = pvrxResolution265;
        this.pvrxFrameRate265 = pvrxFrameRate265;
        this.pvtxResolution265 = pvtxResolution265;
        this.pvtxFrameRate265 = pvtxFrameRate265;
        this.pvtxEncoderGroups = pvtxEncoderGroups;
        this.pvtxEncoderGroups265 = pvtxEncoderGroups265;
    }

    /**
     * Strings are wrapped in single quotes and the lists print through their own toString, for
     * example pvtxEncoderGroups=[a, b].
     */
    @Override
    public String toString() {
        return "MediaConfig{" +
                "pvtxResolution='" + pvtxResolution + '\'' +
                ", pvtxFrameRate=" + pvtxFrameRate +
                ", pvrxResolution='" + pvrxResolution + '\'' +
                ", pvrxFrameRate=" + pvrxFrameRate +
                ", pvrxResolution265='" + pvrxResolution265 + '\'' +
                ", pvrxFrameRate265=" + pvrxFrameRate265 +
                ", pvtxResolution265='" + pvtxResolution265 + '\'' +
                ", pvtxFrameRate265=" + pvtxFrameRate265 +
                ", pvtxEncoderGroups=" + pvtxEncoderGroups +
                ", pvtxEncoderGroups265=" + pvtxEncoderGroups265 +
                '}';
    }
}
