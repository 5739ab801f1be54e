/*
 * Carries the dialog's content: a type that selects how value is loaded, the value and the tip
 * text.
 */
package com.jalrovik.flo.activity.home;

public class QrcodeTip<T> {
    public final int type;
    public final T value;
    public final String tip;

    public QrcodeTip(int type, T value, String tip) {
        this.type = type;
        this.value = value;
        this.tip = tip;
    }
}
