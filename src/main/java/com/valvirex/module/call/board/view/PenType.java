/*
 * Local pen modes, which buildLineMessage turns into an alpha byte or an eraser color.
 */
package com.valvirex.module.call.board.view;

public enum PenType {
    OPAQUE,
    TRANSLUCENT,
    ERASER
}
