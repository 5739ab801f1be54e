/*
 * Checks video cell placement without starting the app. layoutSource builds a LayoutManager from
 * the layout sets of a new FloApplication, wrapped in the chosen template. assertPlaced asks that
 * manager for the layout of a given participant count, lays out a video group at 1280x720 and
 * compares each child's bounds with the expected strings. Child 0 is always the preview, and
 * children 1 to count are the remotes in participant order.
 */
package com.jalrovik.flo.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.google.gson.Gson;
import com.jalrovik.flo.module.LayoutTemplateManager;
import com.jalrovik.flo.module.layout.template.BaseLayoutTemplate;
import com.jalrovik.flo.module.layout.template.HighLayoutTemplate;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.LayoutItem;
import com.valvirex.module.call.layout.LayoutManager;
import com.valvirex.module.call.video.layout.LayoutResoFactory;
import com.valvirex.module.call.video.soft.SoftVideoGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout sets FloApplication builds, in the template it picks, reach the call's layout source
 * (LayoutManager) through LayoutTemplateManager; the in-call video group places its cells by the
 * layout that source gives for 1, 2 and 3 participants (on a 1280x720 group).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutTemplateTest {

    @Test
    public void templateGivesTheCellsForOneTwoAndSeveralParticipants() {
        // Standard template, its own people mode (1+N): the main remote full screen, the preview and
        // the thumbnail along the bottom; it has no third cell, so a third remote is out of sight.
        LayoutManager source = layoutSource(false);
        assertPlaced(source, 1, "960,540,1280,720", "0,0,1280,720");
        assertPlaced(source, 2, "960,540,1280,720", "0,0,1280,720", "640,540,960,720");
        assertPlaced(source, 3, "960,540,1280,720", "0,0,1280,720", "640,540,960,720", "0,0,0,0");

        // High template, the NxM force layout from buildLayoutSets: one remote gets SIMPLE_PRIMARY
        // (set over the template's first entry), two and three go on a 2x2 grid with the preview.
        source = layoutSource(true);
        // The force layout is set once and holds for all three counts checked below.
        source.setForceLayout2(Message2.obtain(3098, 4));
        assertPlaced(source, 1, "960,540,1280,720", "0,0,1280,720");
        assertPlaced(source, 2, "320,0,960,360", "0,360,640,720", "640,360,1280,720");
        // On the 2x2 grid each cell is 640x360. With three remotes all four cells are used, and
        // the preview takes the top-left one.
        assertPlaced(source, 3, "0,0,640,360", "640,0,1280,360", "0,360,640,720", "640,360,1280,720");
    }

    /** As FloApplication.onCreate and the component build it for the call. */
    private static LayoutManager layoutSource(boolean isVcp) {
        // The test runs on a plain Application, so FloApplication is created here only to call
        // buildLayoutSets; its onCreate is never run.
        FloApplication app = new FloApplication();
        LayoutResoFactory template = isVcp ? new HighLayoutTemplate(app.buildLayoutSets(true))
                : new BaseLayoutTemplate(app.buildLayoutSets(false));
        EventBus bus = new EventBus.EventBusBuilder().build();
        // The first argument is null, and a new event bus keeps this manager's messages apart from
        // any other.
        return new LayoutManager(null, new LayoutTemplateManager(template).getLayoutTemplate(), bus, new Gson());
    }

    /** Lays out count remotes as the conference screen does; preview first, then the remotes. */
    private static void assertPlaced(LayoutManager source, int count, String preview, String... remotes) {
        SoftVideoGroupView group = new SoftVideoGroupView(RuntimeEnvironment.getApplication());
        List<LayoutItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Participant ids run from 1 to count, and every remote is marked as received.
            LayoutItem item = new LayoutItem(i);
            item.participantId = i;
            item.remoteId = "remote" + i;
            item.remoteName = "Remote " + i;
            item.layoutVideoState = "kLayoutStateReceived";
            items.add(item);
        }
        group.updateLayout(false, items, source.getLayoutData(count, false, false, false));
        // Exact measure specs fix the group at 1280x720. In that space the preview at
        // 960,540,1280,720 is the bottom-right 320x180 box, a quarter of each side.
        group.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1280, 720);
        // One child per remote, plus the preview.
        assertEquals(count + 1, group.getChildCount());
        assertEquals("preview, " + count, preview, bounds(group.getChildAt(0)));
        for (int i = 0; i < count; i++) {
            assertEquals("remote " + (i + 1) + " of " + count, remotes[i], bounds(group.getChildAt(i + 1)));
        }
        // Each check destroys its own group, so no group carries over to the next call.
        group.destroy();
    }

    private static String bounds(View view) {
        // Bounds are written as left,top,right,bottom. A cell laid out with no size reads 0,0,0,0.
        return view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom();
    }
}
