/*
 * Type-1 sharing message for one drawn line, holding a state c (0 while drawing, 1 when finished),
 * an id, a sequence number and its points p. The no-arg constructor only sets defaults; the values
 * come from JSON parsing in BoardManager or, for outgoing lines, from StrokeBuffer adding
 * PointInfo entries to p.
 */
package com.valvirex.module.call.board.data;

import android.support.annotation.Keep;

import java.util.ArrayList;

// Field names are the JSON keys of the sharing protocol.
public class LineMessage extends SharingMessage {

    public final static int STATE_DRAWING = 0;
    public final static int STATE_FINISH = 1;

    // Line state
    @Keep
    public final int c;
    @Keep
    public final String id;
    @Keep
    public final long seq;
    // Points of the line
    @Keep
    public final ArrayList<PointInfo> p = new ArrayList<>();

    public LineMessage() {
        super(1);
        c = STATE_DRAWING;
        id = null;
        seq = 0L;
    }

    public boolean isFinished() {
        return c == STATE_FINISH;
    }

    /**
     * One point in protocol coordinates. Its defaults, empty color and width -1, are exactly the
     * fragments BoardManager strips before sending.
     */
    public static class PointInfo {
        @Keep
        private int x;
        @Keep
        private int y;
        // Color
        @Keep
        private String c = "";
        // Line width
        @Keep
        private int w = -1;

        public PointInfo() {
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setColor(String color) {
            this.c = color;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public String getColor() {
            return c;
        }

        public void setLineWidth(int lineWidth) {
            this.w = lineWidth;
        }

        public int getLineWidth() {
            return w;
        }

    }
}
