/*
 * Plain mutable holder of fifteen public int fields whose names are the JSON keys Gson reads and
 * writes, so renaming a field breaks the exchange; the constructor fills the first ten and
 * toString prints all fifteen.
 */
package com.jalrovik.suspension.model;

/**
 * Geometry of the floating code window, passed between the app and SuspensionActivity as JSON
 * (Gson, by field name). Sizes and positions are in pixels, textSize in sp.
 */
public class SmallWindowParams {
    /** Side of the square code image, also the window width. */
    public int qrcodeSize;
    /** Space between the image and the label. */
    public int textPaddingTop;
    /** Height of the label under the image. */
    public int textHeight;
    /** Corner radius of the image. */
    public int radius;
    public int padding;
    public int textSize;
    /** Quiet-zone border drawn around the code. */
    public int imageOption;
    /** Window position. */
    public int x;
    public int y;
    /** 1 prefixes the label with its caption; otherwise the number is shown alone. */
    public int labelMode;

    /** Carried in the JSON form only; the constructor leaves them 0. */
    public int width;
    public int height;
    public int margin;
    /**
     * These two carry no unit here and cannot be set by the constructor, so they get values only
     * from JSON or direct assignment.
     */
    public int refreshInterval;
    public int retryInterval;

    /**
     * All parameters are ints in field order, so arguments passed in the wrong position still
     * compile and silently swap values.
     */
    public SmallWindowParams(int qrcodeSize, int textPaddingTop, int textHeight, int radius, int padding,
                             int textSize, int imageOption, int x, int y, int labelMode) {
        this.qrcodeSize = qrcodeSize;
        this.textPaddingTop = textPaddingTop;
        this.textHeight = textHeight;
        this.radius = radius;
        this.padding = padding;
        this.textSize = textSize;
        this.imageOption = imageOption;
        this.x = x;
        this.y = y;
        this.labelMode = labelMode;
    }

    @Override
    public String toString() {
        // Lists every field, the five JSON-only ones included; a field added to the class needs
        // adding here too to show up.
        return "SmallWindowParams{qrcodeSize=" + qrcodeSize
                + ", textPaddingTop=" + textPaddingTop
                + ", textHeight=" + textHeight
                + ", radius=" + radius
                + ", padding=" + padding
                + ", textSize=" + textSize
                + ", imageOption=" + imageOption
                + ", x=" + x
                + ", y=" + y
                + ", labelMode=" + labelMode
                + ", width=" + width
                + ", height=" + height
                + ", margin=" + margin
                + ", refreshInterval=" + refreshInterval
                + ", retryInterval=" + retryInterval
                + "}";
    }
}
