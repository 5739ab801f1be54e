package com.valvirex.module.call.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.jalrovik.flo.R;
import com.valvirex.message.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vulture.module.call.sdk.StatisticsInfo;

/**
 * The conference screen's statistics panel, as ConferenceFragment sets it up from its stub: shown
 * from the toolbar it asks the call module for reports (3086), writes each report into its text
 * and, closed again, stops the reports (3087).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsInfoViewTest {

    @Test
    public void shownPanelWritesTheReportedStatistics() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_conference_soft, null);
        EventBus bus = new EventBus.EventBusBuilder().build();
        List<Integer> posted = new ArrayList<>();
        bus.observe(3086).subscribe(msg -> posted.add(msg.getWhat()));
        bus.observe(3087).subscribe(msg -> posted.add(msg.getWhat()));
        StatisticsInfoView panel = new StatisticsInfoView((ViewStub) screen.findViewById(R.id.view_statistics_info), bus);
        panel.setDetailsEnabled(true);

        panel.toggle();
        Map<String, Object> network = new HashMap<>();
        network.put(StatisticsInfo.KEY_RTT, 30);
        Map<String, Object> channel = new HashMap<>();
        channel.put(StatisticsInfo.KEY_DIS_NAME, "Alice");
        channel.put(StatisticsInfo.KEY_CODEC_TYPE, "H264");
        List<Map<String, Object>> channels = Collections.singletonList(channel);
        panel.updateInfo(new StatisticsInfo(Collections.singletonMap(StatisticsInfo.KEY_VIDEO_RX_INFO, channels),
                null, network));

        assertEquals("[3086]", posted.toString());
        assertEquals("Network\nRound trip: 30", text(screen, R.id.statistics_network));
        assertEquals(activity.getString(R.string.statistics_participant) + "\n"
                + activity.getString(R.string.statistics_vrx) + "\n  Channel: Alice, Codec: H264",
                text(screen, R.id.statistics_participant));

        screen.findViewById(R.id.exit).performClick();
        assertEquals("[3086, 3087]", posted.toString());
        View panelRoot = (View) screen.findViewById(R.id.view_statistics_scroll).getParent();
        assertEquals(View.GONE, panelRoot.getVisibility());
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
