/*
 * Callback contract for handing a call session to whatever presents it.
 */
package com.jalrovik.flo.service;

import com.valvirex.module.call.data.CallInfo2;

public interface CoreServiceObserver {

    void onCallSession(CallInfo2 session);
}
