/*
 * Id and name of one external stream session, with both fields kept by @Keep.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

public class ExStreamSession {
    @Keep
    public int sessionId;
    @Keep
    public String sessionName;
}
