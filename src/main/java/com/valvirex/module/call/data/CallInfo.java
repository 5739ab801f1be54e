/*
 * Immutable description of an incoming call, set once by the public constructor or rebuilt from a
 * Parcel. The Parcel form writes and reads the six fields in one fixed order, so the two methods
 * must stay in step.
 */
package com.valvirex.module.call.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * An incoming call as the call engine announces it: who calls, how (peer type and call mode),
 * whether the server asks for auto-answer, and the caller's appended JSON string map (for example
 * {"caller_number": "..."}). Parcelable, so it can travel to the incoming-call screen.
 */
@Keep
public class CallInfo implements Parcelable {

    private final String remoteName;
    private final String remoteURI;
    private final String peerType;
    private final String callMode;
    private final boolean autoAnswer;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    private final String append;

    public CallInfo(String remoteName, String remoteURI, String peerType, String callMode,
                    boolean autoAnswer, String append) {
        this.remoteName = remoteName;
        this.remoteURI = remoteURI;
        this.peerType = peerType;
        this.callMode = callMode;
        this.autoAnswer = autoAnswer;
        this.append = append;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side
     * without the other shifts every later value.
     */
    protected CallInfo(Parcel in) {
        remoteName = in.readString();
        remoteURI = in.readString();
        peerType = in.readString();
        callMode = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false; any nonzero value reads back
        // as true.
        autoAnswer = in.readInt() != 0;
        append = in.readString();
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public String getPeerType() {
        return peerType;
    }

    public String getCallMode() {
        return callMode;
    }

    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    public String getAppend() {
        return append;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteName);
        dest.writeString(remoteURI);
        dest.writeString(peerType);
        dest.writeString(callMode);
        dest.writeInt(autoAnswer ? 1 : 0);
        dest.writeString(append);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this so the receiving side can rebuild the object; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel in) {
            return new CallInfo(in);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    /**
     * The append string is left out of this text.
     */
    @Override
    public String toString() {
        return "CallInfo{remoteName=" + remoteName + ", remoteURI=" + remoteURI
                + ", peerType=" + peerType + ", callMode=" + callMode
                + ", autoAnswer=" + autoAnswer + '}';
    }
}
