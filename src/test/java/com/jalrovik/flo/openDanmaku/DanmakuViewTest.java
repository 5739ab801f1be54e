/*
 * Inflates the conference layout to get its DanmakuView and adds one caption item set up as the
 * overlay's caller would set it. A Canvas subclass records the translations the view makes while
 * drawing. Three draws must give three x positions, and after hide() a fourth draw must add none.
 */
package com.jalrovik.flo.openDanmaku;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrovik.flo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference screen's caption overlay: an item made as ConferenceFragment makes it for a
 * pushed caption (from the screen's right edge, middle row, scrolling) moves left on each frame
 * while shown, and nothing is drawn once hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanmakuViewTest {

    @Test
    public void shownCaptionScrollsLeftEachFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_conference_soft, null);
        DanmakuView view = (DanmakuView) screen.findViewById(R.id.danmakuView);
        // The item is built with 1280, which matches the first x position recorded below.
        DanmakuItem item = new DanmakuItem(activity, "Welcome to the meeting", 1280);
        item.setTextSize(48);
        item.setPosition(1);
        item.setBaseSpeed(1);
        view.addItem(item);
        view.show();

        List<Float> xs = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                // Only translations at a y of 570 are recorded, so any other translation made
                // while drawing is left out.
                if (dy == 570f) {
                    xs.add(dx);
                }
                super.translate(dx, dy);
            }
        };
        view.draw(canvas);
        view.draw(canvas);
        view.draw(canvas);
        // The item starts at 1280 and moves 1.5 to the left on each draw, giving 1280, 1278.5 and
        // 1277.
        assertEquals("[1280.0, 1278.5, 1277.0]", xs.toString());

        view.hide();
        view.draw(canvas);
        // A hidden view must draw nothing, so the count stays at 3.
        assertEquals(3, xs.size());
    }
}
