/*
 * Exposes a styleable array through holder classes that cannot be instantiated.
 */
package com.jalrovik.flo;

/**
 * Styleable arrays read outside the generated R class.
 */
public final class AppRes {
    /**
     * The constructor is private because only static members are used.
     */
    private AppRes() {
    }

    /**
     * A nested holder that mirrors a styleable group of R; its constructor is private as well.
     */
    public static final class Styleable {
        private Styleable() {
        }

        /**
         * Attributes of netdiagnose.TableRow, read by index: 0 = cell height, 1 = text colour,
         * 2 = cell width (see res/values/attrs.xml).
         */
        public static final int[] TableRow = R.styleable.TableRow;
    }
}
