package com.valvirex.module.call.board.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.jalrovik.flo.R;
import com.valvirex.json.JsonUtils;
import com.valvirex.module.call.board.data.LineMessage;
import com.valvirex.module.call.board.data.SharingMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conference screen's whiteboard, set up as ConferenceFragment sets it up from its stub: once
 * its surface is there, a stroke drawn by touch is kept on the board (in board units, 0-1000) and
 * sent to the far end, a far-end line is kept beside it while this device's own echo is not, and
 * the clear button empties the board and tells the far end. GL drawing does not run here, so the
 * test reads the strokes the canvas keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhiteBoardViewTest {

    @Test
    public void drawnAndReceivedStrokesAreKeptUntilCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_conference_soft, null);
        WhiteBoardView board = (WhiteBoardView) ((ViewStub) screen.findViewById(R.id.whiteboard)).inflate();
        board.initViews();
        List<SharingMessage> sent = new ArrayList<>();
        board.setWhiteBoardViewListener(new BoardMessageListener() {
            @Override
            public void onLineMessage(LineMessage lineMessage) {
                sent.add(lineMessage);
            }

            @Override
            public void onSharingMessage(SharingMessage sharingMessage) {
                sent.add(sharingMessage);
            }
        });
        board.setDeviceUrl("me@flo");
        board.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 1280, 720);
        WhiteBoardTextureView canvas = (WhiteBoardTextureView) board.findViewById(R.id.whiteboard_texture);
        List<StrokeBuffer> strokes = strokes(canvas);

        touch(board, MotionEvent.ACTION_DOWN, 1);
        assertTrue("no surface yet, touches ignored", strokes.isEmpty());
        canvas.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);

        touch(board, MotionEvent.ACTION_DOWN, 1);
        for (int i = 2; i <= 5; i++) {
            touch(board, MotionEvent.ACTION_MOVE, i);
        }
        touch(board, MotionEvent.ACTION_UP, 6);
        assertEquals(1, strokes.size());
        assertEquals("600,600", point(strokes.get(0).getLastPoint()));
        assertEquals(2, sent.size());
        LineMessage.PointInfo first = ((LineMessage) sent.get(0)).p.get(0);
        assertEquals("100,100 #2081bfff 4", first.getX() + "," + first.getY() + " " + first.getColor() + " " + first.getLineWidth());
        LineMessage.PointInfo last = ((LineMessage) sent.get(1)).p.get(0);
        assertEquals("600,600 0", last.getX() + "," + last.getY() + " " + last.getLineWidth());

        board.applyMessages(Arrays.asList(line("far@flo-1", 200), line("me@flo-1", 300)));
        assertEquals(2, strokes.size());
        assertEquals("200,800", point(strokes.get(1).getLastPoint()));

        board.findViewById(R.id.whiteboard_clear).performClick();
        assertTrue(strokes.isEmpty());
        assertEquals(SharingMessage.CLOSE, sent.get(2));
    }

    /** A finished far-end line from (x, 100) to (x, 800), as the board connection parses it. */
    private static SharingMessage line(String id, int x) {
        return JsonUtils.fromJson("{\"type\":1,\"c\":1,\"id\":\"" + id + "\",\"seq\":1,\"p\":[{\"x\":" + x
                + ",\"y\":100,\"c\":\"#ff6666ff\",\"w\":4},{\"x\":" + x + ",\"y\":800,\"w\":0}]}", LineMessage.class);
    }

    /** Point n of a diagonal: (128, 72) * n on the 1280x720 view, which is (100, 100) * n on the board. */
    private static void touch(View board, int action, int n) {
        MotionEvent event = MotionEvent.obtain(0, n * 10, action, 128f * n, 72f * n, 0);
        board.onTouchEvent(event);
        event.recycle();
    }

    private static String point(BoardPoint point) {
        return point.getX() + "," + point.getY();
    }

    @SuppressWarnings("unchecked")
    private static List<StrokeBuffer> strokes(WhiteBoardTextureView canvas) throws Exception {
        Field field = WhiteBoardTextureView.class.getDeclaredField("strokes");
        field.setAccessible(true);
        return (List<StrokeBuffer>) field.get(canvas);
    }
}
