/*
 * A board point in integer protocol coordinates, optionally tied to the StrokeBuffer that owns it.
 */
package com.valvirex.module.call.board.view;

public class BoardPoint {
    private int x;
    private int y;
    private StrokeBuffer stroke;

    public BoardPoint(int x, int y) {
        this.x = x;
        this.y = y;
        this.stroke = null;
    }

    public BoardPoint(int x, int y, StrokeBuffer line) {
        this(x, y);
        this.stroke = line;
    }

    public StrokeBuffer getStroke() {
        return stroke;
    }

    /**
     * Maps x from 0..1000 to -1..1 and flips y into ratio..-ratio; for example, (250, 750) with
     * ratio 1 gives (-0.5, -0.5).
     */
    public Vec2f toVertex(float ratio) {
        int range = 500;
        return new Vec2f((float) x / (float) range - 1.0f, (1.0f - (float) y / (float) range) * ratio);
    }

    /**
     * Links both ways: it records the stroke and appends this point to that stroke's raw queue.
     */
    public void attachTo(StrokeBuffer line) {
        this.stroke = line;
        line.addRawPoint(this);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    @Override
    public String toString() {
        return "Point [line=" + stroke + ", getX()=" + getX() + ", getY()=" + getY() + "]";
    }
}
