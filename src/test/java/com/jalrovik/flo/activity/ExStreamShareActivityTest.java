/*
 * Raises an external stream through the engine shadow and waits for the app to start an activity
 * with the sharing action. It then resolves that action to a concrete activity with the package
 * manager, opens it, and checks that a RemoteVideoCell somewhere in its window reports the surface
 * id the shadow returned. streamCell walks the whole decor view depth-first, so the cell may be
 * nested at any depth.
 */
package com.jalrovik.flo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.valvirex.module.call.video.RemoteVideoCell;

import org.junit.Test;

import flo.stubs.shadows.ShadowCallSdkJni;

/** An external stream offered outside a call opens ExStreamShareActivity by its action, showing the session. */
public class ExStreamShareActivityTest extends FloAppTestCase {

    @Test
    public void externalStreamOpensTheSharingScreen() throws Exception {
        // The returned surface id is what the cell must later report, and 7 is the call index the
        // intent must carry.
        int surface = ShadowCallSdkJni.raiseExStream(7, "Lobby camera");
        // The match is held in a one-element array because a lambda may only capture effectively
        // final locals.
        Intent[] found = new Intent[1];
        FloHost.settleUntil(() -> {
            // Each poll drains every started intent. Non-matching ones are dropped, and a later
            // matching one overwrites an earlier one.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if ("nemo.intent.action.call.sharing.EXSTREAM".equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 20000);
        assertNotNull(found[0]);
        assertEquals(7, found[0].getIntExtra("callIndex", -1));
        // Resolving the action finds the activity declared for it. If none were declared, target
        // would be null and the next line would throw.
        ResolveInfo target = app.getPackageManager().resolveActivity(found[0], 0);
        // The copy keeps the action and extras but gets an explicit class name, so FloHost.open
        // can build that activity.
        ExStreamShareActivity screen = FloHost.open(new Intent(found[0])
                .setClassName(app, target.activityInfo.name));
        ViewGroup root = (ViewGroup) screen.getWindow().getDecorView();
        // the stream's cell on the surface the engine reported
        assertTrue(FloHost.settleUntil(() -> surface > 0 && streamCell(root) == surface, 3000));
    }

    /**
     * Returns the view id of the first RemoteVideoCell found depth-first, or -1 when the tree
     * holds none. When a child group holds a cell, that subtree is searched twice, once to test
     * and once to return. Both searches give the same answer because the tree does not change in
     * between.
     */
    private static int streamCell(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof RemoteVideoCell) {
                return ((RemoteVideoCell) child).getViewId();
            }
            if (child instanceof ViewGroup && streamCell((ViewGroup) child) != -1) {
                return streamCell((ViewGroup) child);
            }
        }
        return -1;
    }
}
