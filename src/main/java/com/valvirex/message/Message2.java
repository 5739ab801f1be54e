/*
 * Holds an int what, two int arguments, an optional object and a lazily created Bundle, and is
 * built through the obtain factories because the constructor is private.
 */
package com.valvirex.message;

import android.os.Bundle;

import java.util.Locale;

public final class Message2 {
    private int what;
    private int arg1;
    private int arg2;
    private Object obj;
    private Bundle bundle;

    /**
     * Overloads that omit arg1, arg2 or obj fill them with Integer.MIN_VALUE or null, and each
     * call creates a new instance.
     */
    public static Message2 obtain(int what) {
        return obtain(what, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    public static Message2 obtain(int what, int arg1) {
        return obtain(what, arg1, Integer.MIN_VALUE, null);
    }

    public static Message2 obtain(int what, int arg1, int arg2) {
        return obtain(what, arg1, arg2, null);
    }

    public static Message2 obtain(int what, int arg1, int arg2, Object obj) {
        Message2 msg = new Message2();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }

    public static Message2 obtain(int what, int arg1, Object obj) {
        return obtain(what, arg1, Integer.MIN_VALUE, obj);
    }

    public static Message2 obtain(int what, Object obj) {
        return obtain(what, Integer.MIN_VALUE, Integer.MIN_VALUE, obj);
    }

    private Message2() {
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getObj() {
        return obj;
    }

    /**
     * getObj, getObject and getData all return the same obj field.
     */
    public Object getObject() {
        return obj;
    }

    public Object getData() {
        return obj;
    }

    public Bundle getBundle() {
        // The Bundle is created on first request, so toString prints null for bundle until
        // getBundle has been called.
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * Leaves out obj and bundle; EventBus uses this form for ids registered as interests.
     */
    public String toShortString() {
        return String.format(Locale.US,
                "Msg{what: %d, arg1: %d, arg2: %d}",
                what, arg1, arg2);
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "Msg{what: %d, arg1: %d, arg2: %d, obj: %s, bundle: {%s}}",
                what, arg1, arg2, obj, bundle);
    }
}
