/*
 * Device provisioning holder with no getters, so its fields are read out only by serialization.
 * Identity comes in through the constructor and stays final, while media limits and switches are
 * set one by one through setters. Setters do no checks, so a field never set keeps its Java
 * default of 0, false or null.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device provisioning for the call engine, built from the configuration and sent to the engine as
 * JSON (field names are the JSON keys).
 */
@Keep
public class Provision {

    /**
     * No encoder group of its own: the engine's built-in groups apply until the server sends some.
     * Immutable, so callers copy it before changing it.
     */
    public static final List<String> DEFAULT_TX_ENCODER_GROUP = Collections.emptyList();

    /**
     * These four are fixed at construction and have no setters.
     */
    private final String deviceUri;
    private final String displayName;
    private final long adminId;
    private final long deviceId;

    private int maxRecvVideo;
    private int feccOri;
    private int deviceType;
    private int maxFrameRateTx;
    private String maxResolutionTx;
    private int maxFrameRateRx;
    private String maxResolutionRx;
    /**
     * Declared as ArrayList, so the immutable DEFAULT_TX_ENCODER_GROUP must be copied into a new
     * ArrayList before it can be passed to setEncoderGroups.
     */
    private ArrayList<String> encoderGroups;
    /**
     * The 265 fields mirror the frame rate, resolution and encoder group fields above, with one
     * set per direction.
     */
    private int maxFrameRateRx265;
    private String maxResolutionRx265;
    private int maxFrameRateTx265;
    private String maxResolutionTx265;
    private ArrayList<String> encoderGroups265;
    /**
     * Capture limits, kept separate from the transmit limits above.
     */
    private String maxResolutionPeopleCapture;
    private int maxFrameratePeopleCapture;
    private boolean enableIce;
    private boolean enableOpus;
    private boolean enableMulti720P;
    private String stunServer;
    /**
     * Passed through as an opaque string; nothing here parses it.
     */
    private String remoteSDKConfig;

    /**
     * All four values are stored as given, with no null or format check.
     */
    public Provision(String deviceUri, String displayName, long adminId, long deviceId) {
        this.deviceUri = deviceUri;
        this.displayName = displayName;
        this.adminId = adminId;
        this.deviceId = deviceId;
    }

    public void setMaxRecvVideo(int maxRecvVideo) {
        this.maxRecvVideo = maxRecvVideo;
    }

    public void setFeccOri(int feccOri) {
        this.feccOri = feccOri;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMaxFrameRateTx(int maxFrameRateTx) {
        this.maxFrameRateTx = maxFrameRateTx;
    }

    public void setMaxResolutionTx(String maxResolutionTx) {
        this.maxResolutionTx = maxResolutionTx;
    }

    public void setMaxFrameRateRx(int maxFrameRateRx) {
        this.maxFrameRateRx = maxFrameRateRx;
    }

    public void setMaxResolutionRx(String maxResolutionRx) {
        this.maxResolutionRx = maxResolutionRx;
    }

    /**
     * Keeps the list itself, not a copy, so changing the list afterwards changes this object's
     * value.
     */
    public void setEncoderGroups(ArrayList<String> encoderGroups) {
        this.encoderGroups = encoderGroups;
    }

    public void setMaxFrameRateRx265(int maxFrameRateRx265) {
        this.maxFrameRateRx265 = maxFrameRateRx265;
    }

    public void setMaxResolutionRx265(String maxResolutionRx265) {
        this.maxResolutionRx265 = maxResolutionRx265;
    }

    public void setMaxFrameRateTx265(int maxFrameRateTx265) {
        this.maxFrameRateTx265 = maxFrameRateTx265;
    }

    public void setMaxResolutionTx265(String maxResolutionTx265) {
        this.maxResolutionTx265 = maxResolutionTx265;
    }

    /**
     * The same reference rule as setEncoderGroups applies.
     */
    public void setEncoderGroups265(ArrayList<String> encoderGroups265) {
        this.encoderGroups265 = encoderGroups265;
    }

    public void setMaxResolutionPeopleCapture(String maxResolutionPeopleCapture) {
        this.maxResolutionPeopleCapture = maxResolutionPeopleCapture;
    }

    public void setMaxFrameratePeopleCapture(int maxFrameratePeopleCapture) {
        this.maxFrameratePeopleCapture = maxFrameratePeopleCapture;
    }

    public void setEnableIce(boolean enableIce) {
        this.enableIce = enableIce;
    }

    public void setEnableOpus(boolean enableOpus) {
        this.enableOpus = enableOpus;
    }

    public void setEnableMulti720P(boolean enableMulti720P) {
        this.enableMulti720P = enableMulti720P;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public void setRemoteSDKConfig(String remoteSDKConfig) {
        this.remoteSDKConfig = remoteSDKConfig;
    }
}
