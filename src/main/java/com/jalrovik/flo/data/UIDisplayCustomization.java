/*
 * Holds nine on/off switches for what the UI shows or enables. Each has a getter and setter and a
 * default set at its declaration.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

@Keep
public class UIDisplayCustomization {
    /**
     * A fresh instance has every flag false except showSelfTest and enableShow2DimensionalBarcode,
     * which start true. Code that sets only some flags leaves the rest at these values.
     */
    private boolean closewifi               = false;
    private boolean showTelephone           = false;
    private boolean enableAirHub            = false;
    private boolean showCalendar            = false;
    private boolean showSelfTest            = true;
    private boolean showAdvMode             = false;
    private boolean showFaceDetect          = false;
    private boolean showEnableSitePath      = false;
    /**
     * Defaults to true, so code that never calls setEnableShow2DimensionalBarcode sees it enabled.
     */
    private boolean enableShow2DimensionalBarcode = true;


    /**
     * Each getter uses the is prefix and returns its field as stored; no flag depends on another.
     */
    public boolean isClosewifi() {
        return closewifi;
    }

    public boolean isEnableAirHub() {
        return enableAirHub;
    }

    public boolean isEnableShow2DimensionalBarcode() {
        return enableShow2DimensionalBarcode;
    }

    public boolean isShowAdvMode() {
        return showAdvMode;
    }

    public boolean isShowCalendar() {
        return showCalendar;
    }

    public boolean isShowEnableSitePath() {
        return showEnableSitePath;
    }

    public boolean isShowFaceDetect() {
        return showFaceDetect;
    }

    public boolean isShowSelfTest() {
        return showSelfTest;
    }

    public boolean isShowTelephone() {
        return showTelephone;
    }

    /**
     * Setters assign the flag directly, with no checks or side effects, so the order of calls does
     * not matter.
     */
    public void setClosewifi(boolean closewifi) {
        this.closewifi = closewifi;
    }

    public void setEnableAirHub(boolean enableAirHub) {
        this.enableAirHub = enableAirHub;
    }

    public void setEnableShow2DimensionalBarcode(boolean enableShow2DimensionalBarcode) {
        this.enableShow2DimensionalBarcode = enableShow2DimensionalBarcode;
    }

    public void setShowAdvMode(boolean showAdvMode) {
        this.showAdvMode = showAdvMode;
    }

    public void setShowCalendar(boolean showCalendar) {
        this.showCalendar = showCalendar;
    }

    public void setShowEnableSitePath(boolean showEnableSitePath) {
        this.showEnableSitePath = showEnableSitePath;
    }

    public void setShowFaceDetect(boolean showFaceDetect) {
        this.showFaceDetect = showFaceDetect;
    }

    public void setShowSelfTest(boolean showSelfTest) {
        this.showSelfTest = showSelfTest;
    }

    public void setShowTelephone(boolean showTelephone) {
        this.showTelephone = showTelephone;
    }

    /**
     * Prints flags as name=value pairs inside braces, in declaration order from closewifi to
     * showEnableSitePath.
     */
    @Override
    public String toString() {
        return "UIDisplayCustomization{" +
                "closewifi=" + closewifi +
                ", showTelephone=" + showTelephone +
                ", enableAirHub=" + enableAirHub +
                ", showCalendar=" + showCalendar +
                ", showSelfTest=" + showSelfTest +
                ", showAdvMode=" + showAdvMode +
                ", showFaceDetect=" + showFaceDetect +
                ", showEnableSitePath=" + showEnableSitePath +
                '}';
    }
}
