/*
 * Mutable 2D float vector; normalize and scale change it in place, while subtract returns a new
 * instance and leaves both inputs untouched.
 */
package com.valvirex.module.call.board.view;

public class Vec2f {
    public float x;
    public float y;

    public Vec2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Vec2f subtract(Vec2f v1, Vec2f v2) {
        return new Vec2f(v1.x - v2.x,
                v1.y - v2.y);
    }

    public float dot(Vec2f that) {
        return this.x * that.x + this.y * that.y;
    }

    /**
     * Float division does not throw, so a zero-length vector comes back with NaN components and
     * this same instance is returned.
     */
    public Vec2f normalize() {
        float l = (float) Math.sqrt(x * x + y * y);
        try {
            this.x/=l;
            this.y/=l;
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void scale(float scalar) {
        x *= scalar;
        y *= scalar;
    }

    /**
     * Components are compared with ==, so a vector holding NaN never equals anything, and 0.0f
     * equals -0.0f.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(o instanceof Vec2f) {
            Vec2f v = (Vec2f)o;
            return v.x == x && v.y == y;
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Vec2f [x=" + x + ", y=" + y + "]";
    }


}
