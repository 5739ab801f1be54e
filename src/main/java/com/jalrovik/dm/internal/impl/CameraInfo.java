package com.jalrovik.dm.internal.impl;

/**
 * Camera identity; type 0 means not valid for control, as with the two built-in cameras.
 */
public abstract class CameraInfo {

    public static final CameraInfo BACK_CAMERA = create("EMBEDDED_CAMERA_1", "后置摄像头", 0);
    public static final CameraInfo FRONT_CAMERA = create("EMBEDDED_CAMERA_2", "前置摄像头", 0);

    public static CameraInfo create(String deviceID, String deviceModel, int type) {
        return new CameraInfoImpl(deviceID, deviceModel, type);
    }

    public abstract String getId();

    public abstract String getModel();

    public abstract int getType();

    /**
     * False when left is null, even if right is null too.
     */
    public static boolean nullSafeEquals(CameraInfo left, CameraInfo right) {
        return left != null && left.equals(right);
    }

    public boolean isValid() {
        return this.getType() != 0;
    }

    public boolean isDeviceTypeFour() {
        return this.getType() == 4;
    }

    public boolean isDeviceTypeThree() {
        return this.getType() == 3;
    }

    public boolean isDeviceTypeThreeOrFour() {
        return this.isDeviceTypeFour() || this.isDeviceTypeThree();
    }

    /**
     * Types three and four are the cameras plugged in over USB.
     */
    public boolean isUsbCamera() {
        return this.isDeviceTypeThreeOrFour();
    }

    /**
     * The main USB camera (type four) captures in high definition.
     */
    public boolean isHighDefinition() {
        return this.isDeviceTypeFour();
    }

    /**
     * USB cameras bring their own microphone; the built-in cameras have none.
     */
    public boolean hasAudio() {
        return this.isDeviceTypeThreeOrFour();
    }

    /**
     * The microphone of an auxiliary camera (type three) stays muted; the main camera's is used.
     */
    public boolean isAudioMuted() {
        return this.isDeviceTypeThree();
    }
}
