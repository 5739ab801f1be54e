/*
 * Face detection result for one participant: face rectangles plus a type and a sequence number,
 * read from JSON where the list arrives under the key positionVec.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AiFacesInfo {

    public final int participantId;
    public final int type;
    /**
     * Transient, so Gson neither reads nor writes it; every new instance starts it at 3.
     */
    public transient int timer = 3;
    public final int seq;
    @SerializedName("positionVec")
    public final List<FacePosition> facePositions;
    /**
     * Also transient, so it stays false after JSON parsing until code sets it.
     */
    public transient boolean isFaceIdSignInType = false;

    public AiFacesInfo(int participantId, int type, int seq, List<FacePosition> facePositions) {
        this.participantId = participantId;
        this.type = type;
        this.seq = seq;
        this.facePositions = facePositions;
    }

    /**
     * Gives Gson a no-argument constructor to call, so field initializers such as timer = 3 run
     * before the final fields are filled from JSON.
     */
    private AiFacesInfo() {
        this(0, 0, 0, null);
    }

    /**
     * Only participantId and the face list count, with the list compared element by element
     * through FacePosition.equals; type, seq and timer are ignored, so the same faces under a new
     * seq still compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AiFacesInfo)){
            return false;
        } else {
            AiFacesInfo other = (AiFacesInfo)obj;
            return (this.participantId == other.participantId) && this.facePositions.equals(other.facePositions);
        }
    }

    private static final String STRING_FORMAT = "AiFacesInfo:{participantId:%d,type:%d,seq:%d,timer:%d,faceCounts:%d}";
    @Override
    public String toString() {
        // Prints the face count rather than the faces themselves.
        return String.format(STRING_FORMAT,this.participantId,this.type,this.seq,this.timer,this.facePositions.size());
    }
}
