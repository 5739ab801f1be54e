/*
 * Groups int resource identifiers under six nested classes whose names mark the kind: color,
 * dimension, drawable, layout, string and view. Every entry is a static final int with a constant
 * initializer, so the Java compiler copies its value into each class that reads it. A changed
 * value therefore takes effect only in callers that are recompiled. Several simple names recur in
 * more than one nested class with different values, so references have to be qualified by the
 * nested class.
 */
package com.valvirex.resource;

public final class ResourceIds {
    /**
     * Values here share the upper half 0x7f03 and rise with each entry. Every nested class follows
     * the same pattern with its own upper half, except the first entry of ViewIds.
     */
    public static final class ColorIds {
        public static final int active_video_cell_border_color = 0x7f030001;
        public static final int black_20 = 0x7f030003;
        public static final int black_50 = 0x7f030005;
        public static final int black_70 = 0x7f030007;
        /**
         * Same name as DrawableIds.call_bg but a different value (0x7f03000c against 0x7f05003a),
         * so static imports of both would make the simple name ambiguous.
         */
        public static final int call_bg = 0x7f03000c;
        public static final int selector_whiteboard_text = 0x7f030018;
        public static final int statistics_bg = 0x7f030019;
        public static final int video_cell_border = 0x7f03001c;
        public static final int white_25 = 0x7f030020;
        public static final int white_90 = 0x7f030023;
    }

    /**
     * Shares the upper half 0x7f04. Names are kept as they stand, including toolbar_margin_botttm,
     * because callers refer to them by name.
     */
    public static final class DimenIds {
        public static final int dp2 = 0x7f040027;
        public static final int dp20 = 0x7f040028;
        public static final int dp8 = 0x7f040036;
        public static final int sp24 = 0x7f040070;
        public static final int sp26 = 0x7f040071;
        public static final int sp30 = 0x7f040072;
        public static final int statistics_exit_margin_top = 0x7f040073;
        public static final int statistics_margin = 0x7f040074;
        public static final int toolbar_margin_botttm = 0x7f04008a;
        public static final int toolbar_margin_right = 0x7f04008b;
        public static final int toolbar_padding_left = 0x7f04008c;
        public static final int toolbar_padding_right = 0x7f04008d;
        public static final int toolbar_padding_top = 0x7f04008e;
        public static final int toolbar_textsize = 0x7f04008f;
        public static final int video_call_border_width = 0x7f040090;
        public static final int whiteboard_color_padding_left = 0x7f04009b;
        public static final int whiteboard_color_padding_right = 0x7f04009c;
        public static final int whiteboard_toolbar_margin_top = 0x7f04009d;
        public static final int whiteboard_toolbar_padding_top = 0x7f04009e;
    }

    /**
     * The whiteboard entries come in variants such as selected and selected_pressed for black,
     * blue, red and yellow, and each variant is its own id. whiteboard_eraser, whiteboard_marker
     * and whiteboard_pencil also exist in StringIds and ViewIds with other values.
     */
    public static final class DrawableIds {
        public static final int bg_name_big = 0x7f05002c;
        public static final int bg_name_mid = 0x7f05002d;
        public static final int bg_name_small = 0x7f05002e;
        public static final int bg_sign_name_big = 0x7f050033;
        public static final int bg_sign_name_mid = 0x7f050034;
        public static final int bg_sign_name_small = 0x7f050035;
        public static final int bg_whiteboard_actionbar = 0x7f050038;
        public static final int bg_whiteboard_color = 0x7f050039;
        public static final int call_bg = 0x7f05003a;
        public static final int ic_mic_mute = 0x7f05005f;
        public static final int ic_scan_face = 0x7f05007e;
        public static final int ic_statistics_exit = 0x7f050087;
        public static final int ic_statistics_exit_pressed = 0x7f050088;
        public static final int selector_statistics_exit = 0x7f0500d2;
        public static final int selector_whiteboard_black = 0x7f0500d5;
        public static final int selector_whiteboard_blue = 0x7f0500d6;
        public static final int selector_whiteboard_clear_all = 0x7f0500d7;
        public static final int selector_whiteboard_eraser = 0x7f0500d8;
        public static final int selector_whiteboard_marker = 0x7f0500d9;
        public static final int selector_whiteboard_pencil = 0x7f0500da;
        public static final int selector_whiteboard_red = 0x7f0500db;
        public static final int selector_whiteboard_yellow = 0x7f0500dc;
        public static final int shape_bg_call = 0x7f0500dd;
        public static final int whiteboard_black = 0x7f0500eb;
        public static final int whiteboard_black_selected = 0x7f0500ec;
        public static final int whiteboard_black_selected_pressed = 0x7f0500ed;
        public static final int whiteboard_blue = 0x7f0500ee;
        public static final int whiteboard_blue_selected = 0x7f0500ef;
        public static final int whiteboard_blue_selected_pressed = 0x7f0500f0;
        public static final int whiteboard_clear_all = 0x7f0500f1;
        public static final int whiteboard_clear_all_pressed = 0x7f0500f2;
        public static final int whiteboard_eraser = 0x7f0500f3;
        public static final int whiteboard_eraser_selected = 0x7f0500f4;
        public static final int whiteboard_marker = 0x7f0500f5;
        public static final int whiteboard_marker_selected = 0x7f0500f6;
        public static final int whiteboard_pencil = 0x7f0500f7;
        public static final int whiteboard_pencil_selected = 0x7f0500f8;
        public static final int whiteboard_red = 0x7f0500f9;
        public static final int whiteboard_red_selected = 0x7f0500fa;
        public static final int whiteboard_red_selected_pressed = 0x7f0500fb;
        public static final int whiteboard_yellow = 0x7f0500fc;
        public static final int whiteboard_yellow_selected = 0x7f0500fd;
        public static final int whiteboard_yellow_selected_pressed = 0x7f0500fe;
    }

    /**
     * Four entries sharing the upper half 0x7f08.
     */
    public static final class LayoutIds {
        public static final int view_remote_cell = 0x7f08004b;
        public static final int view_sharing_toolbar = 0x7f08004c;
        public static final int view_statistics_info = 0x7f08004d;
        public static final int view_white_board = 0x7f08004e;
    }

    /**
     * Several names here, such as statistics_content, statistics_network, statistics_participant
     * and whiteboard_clear, also appear in ViewIds with different values.
     */
    public static final class StringIds {
        public static final int app_name = 0x7f0b001f;
        public static final int audio_only_fullscreen = 0x7f0b0021;
        public static final int call_local_mic_mute = 0x7f0b007e;
        public static final int call_remote_mic_mute = 0x7f0b008a;
        public static final int call_tel_mode = 0x7f0b008e;
        public static final int call_video_local = 0x7f0b0090;
        public static final int call_video_pause = 0x7f0b0092;
        public static final int ipc_connect_fail = 0x7f0b00e7;
        public static final int ipc_connected = 0x7f0b00e8;
        public static final int ipc_connecting = 0x7f0b00e9;
        public static final int ipc_requesting = 0x7f0b00ea;
        public static final int mute_by_bwlimit = 0x7f0b0101;
        public static final int mute_by_confmanager = 0x7f0b0102;
        public static final int mute_by_noinput = 0x7f0b0103;
        public static final int mute_by_user = 0x7f0b0104;
        public static final int no_camera = 0x7f0b0125;
        public static final int sign_guests = 0x7f0b0150;
        public static final int statistics_arx = 0x7f0b0155;
        public static final int statistics_atx = 0x7f0b0156;
        public static final int statistics_band_width = 0x7f0b0157;
        public static final int statistics_bit_rate = 0x7f0b0158;
        public static final int statistics_channel_name = 0x7f0b0159;
        public static final int statistics_codec = 0x7f0b015a;
        public static final int statistics_content = 0x7f0b015b;
        public static final int statistics_detect_bit_rate = 0x7f0b015c;
        public static final int statistics_frame_rate = 0x7f0b015d;
        public static final int statistics_jitter = 0x7f0b015e;
        public static final int statistics_local_name = 0x7f0b015f;
        public static final int statistics_network = 0x7f0b0160;
        public static final int statistics_package_lost = 0x7f0b0161;
        public static final int statistics_participant = 0x7f0b0162;
        public static final int statistics_resolution = 0x7f0b0163;
        public static final int statistics_rtt = 0x7f0b0164;
        public static final int statistics_rx = 0x7f0b0165;
        public static final int statistics_tx = 0x7f0b0166;
        public static final int statistics_vrx = 0x7f0b0167;
        public static final int statistics_vtx = 0x7f0b0168;
        public static final int video_cannot_receive = 0x7f0b018b;
        public static final int video_detecting = 0x7f0b018d;
        public static final int video_requesting = 0x7f0b0190;
        public static final int whiteboard_clear = 0x7f0b0198;
        public static final int whiteboard_color = 0x7f0b0199;
        public static final int whiteboard_eraser = 0x7f0b019a;
        public static final int whiteboard_marker = 0x7f0b019b;
        public static final int whiteboard_name = 0x7f0b019c;
        public static final int whiteboard_pencil = 0x7f0b019d;
    }

    public static final class ViewIds {
        /**
         * Declared out of numeric order, since 0x7f0600c2 sits above 0x7f060037. Field order has
         * no effect on the values, so reordering the list changes nothing for callers.
         */
        public static final int view_statistics_scroll = 0x7f0600c2;

        public static final int exit = 0x7f060037;
        public static final int statistics_content = 0x7f0600a3;
        public static final int statistics_network = 0x7f0600a4;
        public static final int statistics_participant = 0x7f0600a5;
        public static final int video_view = 0x7f0600be;
        public static final int whiteboard_clear = 0x7f0600cf;
        public static final int whiteboard_color_black = 0x7f0600d0;
        public static final int whiteboard_color_blue = 0x7f0600d1;
        public static final int whiteboard_color_board = 0x7f0600d2;
        public static final int whiteboard_color_red = 0x7f0600d3;
        public static final int whiteboard_color_select = 0x7f0600d4;
        public static final int whiteboard_color_yellow = 0x7f0600d5;
        public static final int whiteboard_eraser = 0x7f0600d6;
        public static final int whiteboard_marker = 0x7f0600d7;
        public static final int whiteboard_pen_board = 0x7f0600d8;
        public static final int whiteboard_pencil = 0x7f0600d9;
        public static final int whiteboard_texture = 0x7f0600da;
    }
}
