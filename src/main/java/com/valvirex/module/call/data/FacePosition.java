/*
 * One detected face: an id and its bounding-box edges, plus transient display data (name, title,
 * company, drawables, target rects and text metrics) used to draw a label. Only the five final
 * fields are read from JSON and compared in equals; Gson skips the transient ones and equals
 * ignores them.
 */
package com.valvirex.module.call.data;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

@Keep
public class FacePosition {
    public final int faceId;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * The transient fields are mutable and start as null, 0 or false until something assigns them.
     */
    public transient String userName;
    public transient String userTitle;
    public transient String company;
    public transient String profile;
    /**
     * Boxed Long, so it stays null until a time is set.
     */
    public transient Long time;
    public transient Drawable nameBgDrawable;
    public transient Rect nameBgDstRect;
    public transient Rect faceDstRect;
    public transient Drawable faceDrawable;
    public transient int nameBgMargin;
    public transient int nameTextSize;
    public transient int nameMargin;
    public transient int nameBaseY;
    public transient int titleTextSize;
    public transient int titleBaseY;
    public transient boolean isSignedGuest;
    public transient String phone;



    public FacePosition(int faceId, int left, int top, int right, int bottom) {
        this.faceId = faceId;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Matches on id and all four edges, so the same face shifted by one pixel is unequal, which in
     * turn makes the enclosing AiFacesInfo.equals false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FacePosition)) {
            return false;
        } else {
            FacePosition other = (FacePosition) obj;
            return faceId == other.faceId && left == other.left && top == other.top && right == other.right && bottom == other.bottom;
        }
    }

    @Override
    public String toString() {
        // Includes the label strings and time but not the drawables, rects or text metrics.
        return "FacePosition{" +
                "faceId=" + faceId +
                ", left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", userName='" + userName + '\'' +
                ", userTitle='" + userTitle + '\'' +
                ", company='" + company + '\'' +
                ", profile='" + profile + '\'' +
                ", time=" + time +
                ", phone='" + phone + '\'' +
                '}';
    }
}
