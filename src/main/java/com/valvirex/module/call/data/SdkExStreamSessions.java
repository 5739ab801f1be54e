/*
 * Holds the list of external stream sessions in one @Keep field, which is null until assigned.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.ArrayList;

public class SdkExStreamSessions {
    @Keep
    public ArrayList<ExStreamSession> sessionInfos;
}
