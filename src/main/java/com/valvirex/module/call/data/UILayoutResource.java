/*
 * Immutable wrapper whose only state is one view id. equals is not overridden, so two wrappers of
 * the same id are still different objects.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

/**
 * One video surface the app offers to the call engine, named by its view id. The engine reports
 * the same id back in SDKLayoutInfo to say which stream it draws there.
 */
@Keep
public class UILayoutResource {

    public final int viewId;

    public UILayoutResource(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        return "UILayoutResource{viewId=" + viewId + '}';
    }
}
