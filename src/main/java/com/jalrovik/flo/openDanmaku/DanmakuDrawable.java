/*
 * Single drawing hook: an implementer renders itself onto the given Canvas on each call.
 */
package com.jalrovik.flo.openDanmaku;

import android.graphics.Canvas;

public interface DanmakuDrawable {
    void doDraw(Canvas canvas);
}
