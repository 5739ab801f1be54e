/*
 * Size, view id, session id, source id and ssrc for one external video stream, held in public
 * mutable @Keep fields.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

public class ExStreamVideoInfo {
    @Keep
    public int height;
    @Keep
    public int width;
    @Keep
    public int viewId;
    @Keep    
    public int sessionId;
    @Keep   
    public String sourceId;
    @Keep   
    public int ssrc;
}
