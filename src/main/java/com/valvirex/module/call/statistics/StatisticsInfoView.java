/*
 * Shows and fills the statistics panel. toggle flips the visible flag, inflates the stub on first
 * show and posts the start or stop message. updateInfo turns each report into text through the
 * static formatters, which build one string per TextView from optional map entries and skip
 * whatever is missing. The visible flag, the lazily found views and detailsEnabled are the state
 * the two paths share.
 */
package com.valvirex.module.call.statistics;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.resource.ResourceIds;

import java.util.List;
import java.util.Map;

import vulture.module.call.sdk.StatisticsInfo;

/**
 * Call statistics panel, inflated from its ViewStub on first show. While it is shown the call
 * module reports statistics (3086 starts the reports, 3087 stops them) and each report is
 * written into the participant, network and content sections.
 */
public class StatisticsInfoView {

    private final ViewStub viewStub;
    private final EventBus eventBus;
    /**
     * Null until the first show. The three TextViews below are found together with it, so they are
     * non-null exactly when panel is.
     */
    private View panel;
    private TextView participantText;
    private TextView networkText;
    private TextView contentText;
    /**
     * Starts false, so the first toggle shows the panel.
     */
    private boolean visible;
    private boolean detailsEnabled;

    public StatisticsInfoView(ViewStub viewStub, EventBus eventBus) {
        this.viewStub = viewStub;
        this.eventBus = eventBus;
    }

    /**
     * With details, every channel of the people and content streams is listed; without, only the
     * network section is filled.
     */
    public void setDetailsEnabled(boolean enabled) {
        this.detailsEnabled = enabled;
    }

    public void toggle() {
        // Flipped before anything else, so the exit button, which calls toggle again, hides the
        // panel when it is showing.
        visible = !visible;
        if (visible) {
            // A ViewStub can be inflated only once, so the panel and its views are looked up on
            // the first show and reused after that.
            if (panel == null) {
                panel = viewStub.inflate();
                participantText = (TextView) panel.findViewById(ResourceIds.ViewIds.statistics_participant);
                networkText = (TextView) panel.findViewById(ResourceIds.ViewIds.statistics_network);
                contentText = (TextView) panel.findViewById(ResourceIds.ViewIds.statistics_content);
                panel.findViewById(ResourceIds.ViewIds.exit).setOnClickListener(v -> toggle());
            }
            panel.setVisibility(View.VISIBLE);
            // Posted on every show, and 3087 goes out on every hide, so the two stay paired as
            // long as visible alternates.
            eventBus.post(Message2.obtain(3086));
        } else {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
            eventBus.post(Message2.obtain(3087));
        }
    }

    public void updateInfo(StatisticsInfo info) {
        // Reports are dropped while the panel is hidden or before its first show; a null report
        // leaves the old text in place.
        if (!visible || panel == null || info == null) {
            return;
        }
        Resources res = panel.getResources();
        networkText.setText(formatNetwork(res, info.networkInfo));
        if (detailsEnabled) {
            participantText.setText(formatStreams(res, ResourceIds.StringIds.statistics_participant, info.people));
            contentText.setText(formatStreams(res, ResourceIds.StringIds.statistics_content, info.content));
        } else {
            // Details are cleared rather than left in place, so turning them off removes the last
            // shown streams.
            participantText.setText("");
            contentText.setText("");
        }
    }

    /**
     * Starts with the section title. A null map yields the title alone, and each missing key
     * leaves out only its own line.
     */
    private static String formatNetwork(Resources res, Map<String, Object> network) {
        StringBuilder text = new StringBuilder(res.getString(ResourceIds.StringIds.statistics_network));
        if (network == null) {
            return text.toString();
        }
        appendLine(res, text, ResourceIds.StringIds.statistics_band_width, network.get(StatisticsInfo.KEY_ACT_BW));
        appendPair(res, text, ResourceIds.StringIds.statistics_detect_bit_rate,
                network.get(StatisticsInfo.KEY_TX_DETECT_BW), network.get(StatisticsInfo.KEY_RX_DETECT_BW));
        appendPair(res, text, ResourceIds.StringIds.statistics_package_lost,
                network.get(StatisticsInfo.KEY_TX_LOST), network.get(StatisticsInfo.RX_LOST));
        appendPair(res, text, ResourceIds.StringIds.statistics_jitter,
                network.get(StatisticsInfo.KEY_TX_JITTER), network.get(StatisticsInfo.KEY_RX_JITTER));
        appendLine(res, text, ResourceIds.StringIds.statistics_rtt, network.get(StatisticsInfo.KEY_RTT));
        return text.toString();
    }

    /**
     * Same shape as formatNetwork: the title, then one block per stream kind in the order of the
     * VIDEO_TX, VIDEO_RX, AUDIO_TX and AUDIO_RX keys.
     */
    private static String formatStreams(Resources res, int titleId, Map<String, List<Map<String, Object>>> streams) {
        StringBuilder text = new StringBuilder(res.getString(titleId));
        if (streams == null) {
            return text.toString();
        }
        appendChannels(res, text, ResourceIds.StringIds.statistics_vtx, streams.get(StatisticsInfo.KEY_VIDEO_TX_INFO));
        appendChannels(res, text, ResourceIds.StringIds.statistics_vrx, streams.get(StatisticsInfo.KEY_VIDEO_RX_INFO));
        appendChannels(res, text, ResourceIds.StringIds.statistics_atx, streams.get(StatisticsInfo.KEY_AUDIO_TX_INFO));
        appendChannels(res, text, ResourceIds.StringIds.statistics_arx, streams.get(StatisticsInfo.KEY_AUDIO_RX_INFO));
        return text.toString();
    }

    /**
     * One line per channel: its name, codec, resolution and frame rate, where reported.
     */
    private static void appendChannels(Resources res, StringBuilder text, int titleId, List<Map<String, Object>> channels) {
        // A missing or empty list adds nothing, not even its title, so an empty stream kind leaves
        // no bare heading.
        if (channels == null || channels.isEmpty()) {
            return;
        }
        text.append('\n').append(res.getString(titleId));
        // For a channel holding only name "A" and codec "X", this appends a new line and two
        // spaces, then the name label and ": A", then ", ", the codec label and ": X". A channel
        // with no name shows the local-name string instead.
        for (Map<String, Object> channel : channels) {
            text.append("\n  ");
            Object name = channel.get(StatisticsInfo.KEY_DIS_NAME);
            text.append(res.getString(ResourceIds.StringIds.statistics_channel_name)).append(": ")
                    .append(name == null ? res.getString(ResourceIds.StringIds.statistics_local_name) : name);
            appendField(res, text, ResourceIds.StringIds.statistics_codec, channel.get(StatisticsInfo.KEY_CODEC_TYPE));
            appendField(res, text, ResourceIds.StringIds.statistics_resolution, channel.get(StatisticsInfo.KEY_RESOLUTION));
            appendField(res, text, ResourceIds.StringIds.statistics_frame_rate, channel.get(StatisticsInfo.KEY_FRAME_RATE));
        }
    }

    /**
     * Adds ", label: value" to the current line, or nothing when the value is null.
     */
    private static void appendField(Resources res, StringBuilder text, int labelId, Object value) {
        if (value != null) {
            text.append(", ").append(res.getString(labelId)).append(": ").append(value);
        }
    }

    /**
     * Starts a new line with "label: value", or adds nothing when the value is null.
     */
    private static void appendLine(Resources res, StringBuilder text, int labelId, Object value) {
        if (value != null) {
            text.append('\n').append(res.getString(labelId)).append(": ").append(value);
        }
    }

    /**
     * Writes the line when either side is present and shows a dash for the missing side. For tx 3
     * and rx null it appends the label, ": ", the tx string, " 3 / ", the rx string and " -".
     */
    private static void appendPair(Resources res, StringBuilder text, int labelId, Object tx, Object rx) {
        if (tx != null || rx != null) {
            text.append('\n').append(res.getString(labelId)).append(": ")
                    .append(res.getString(ResourceIds.StringIds.statistics_tx)).append(' ').append(tx == null ? "-" : tx)
                    .append(" / ")
                    .append(res.getString(ResourceIds.StringIds.statistics_rx)).append(' ').append(rx == null ? "-" : rx);
        }
    }
}
