/*
 * Bridges Java and the native module in both directions. callNative forwards a function name and a
 * string parameter to native code and logs the round trip. Native code calls native2android, which
 * passes the call to the single registered NativeObserver.
 */
package com.jalrovik.dm.internal.impl;

import android.support.annotation.Keep;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.lang.ref.WeakReference;

public class DeviceManagerInternalJni {
    private static final Logger2 logger = LoggerManager.getLogger("DMJni");


    //so加载
    static {
        // Runs once at class initialization; if the library cannot be loaded, UnsatisfiedLinkError
        // escapes from initialization.
        System.loadLibrary("callmodule_dory");
    }

    public static String callNative(String function, String param) {
        logger.debug("start " + function);
        String s = android2native(function, param);
        logger.debug(String.format("a2n f=%s, msg=%s, result=%s", function, param, s));
        return s;
    }

    private static native String android2native(String function, String param);

    @Keep
    public static String native2android(String function, String param) {
        logger.info(String.format("n2a f=%s, msg=%s", function, param));
        // Returns an empty string when no observer was set or it has already been garbage
        // collected.
        if (mObserver != null) {
            NativeObserver nativeObserver = mObserver.get();
            if (nativeObserver != null) {
                return nativeObserver.onCall(function, param);
            }
        }
        logger.error("n2a: mObserver is null");
        return "";
    }

    /**
     * Weak, so registering an observer does not keep it alive; each setObserver call replaces the
     * previous one.
     */
    private static WeakReference<NativeObserver> mObserver = null;

    public static void setObserver(NativeObserver observer) {
        mObserver = new WeakReference<>(observer);
    }

    public interface NativeObserver {
        String onCall(String function, String param);
    }

}
