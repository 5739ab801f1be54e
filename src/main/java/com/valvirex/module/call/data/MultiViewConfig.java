/*
 * Multi-view setup: a mode, an auto flag, a stop flag and an array of View pages, each with a
 * layout float array, a polling interval, a sequence number and a list of ViewItem entries.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.List;

@Keep
public class MultiViewConfig {
    public final String mode;
    public final boolean auto;
    public final View[] detail;
    public final boolean stop;

    public MultiViewConfig(String mode, boolean auto, View[] detail, boolean stop) {
        this.mode = mode;
        this.auto = auto;
        this.detail = detail;
        this.stop = stop;
    }

    @Keep
    public static class View {
        public final List<ViewItem> items;
        public final float[] layout;
        public final int pollingInterval;
        public final int sequence;

        public View(float[] layout, int pollingInterval, int sequence, List<ViewItem> items) {
            this.layout = layout;
            this.pollingInterval = pollingInterval;
            this.sequence = sequence;
            this.items = items;
        }
    }

    @Keep
    public static class ViewItem {
        /**
         * Shared placeholder with empty di and dn; its pi is never set, so pi() returns 0.
         */
        public static final ViewItem PLACE_HOLDER = new ViewItem("", "");

        public final String di;
        public final String dn;
        private String pi;

        public ViewItem(String di, String dn) {
            this.di = di;
            this.dn = dn;
        }

        /**
         * Returns 0 when pi is null, empty or has any non-digit: "12" gives 12, "-3" or "1a" gives
         * 0. A digit string too long for an int still throws NumberFormatException.
         */
        public int pi() {
            return !TextUtils.isEmpty(pi) && TextUtils.isDigitsOnly(pi) ?
                    Integer.parseInt(pi) : 0;
        }
    }
}
