/*
 * Defines the fixed cell rectangles and preset layouts of the call screen, plus the abstract
 * template API. Many layouts point at the same CellData, such as the full-screen cell, so one
 * object stands for one rectangle everywhere. In LayoutResoFactory the switch methods move a
 * cursor per set, reset rewinds the cursors, and the get methods read where they point.
 */
package com.valvirex.module.call.video.layout;

import android.support.annotation.Keep;
import android.util.SparseIntArray;

import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.RequestStream;

/**
 * The named cells and layouts of the call screen, and the contract of a layout template (the
 * instance methods, implemented by LayoutResoFactory).
 *
 * Cells are fractions of the video group (left, top, right, bottom). The local preview is drawn
 * above the remote cells, so where it sits in a corner it overlaps the cell below it; a preview
 * of EMPTY_CELL is hidden.
 */
@Keep
public abstract class LayoutConstants {

    /**
     * THIRD is about 0.3333 and SIXTH about 0.1667. Neighbouring cells write a shared edge with
     * the same expression, such as 2 * THIRD, so both get the identical float and no gap or
     * overlap appears.
     */
    private static final float THIRD = 1f / 3;
    private static final float SIXTH = 1f / 6;

    /** A remote cell filling the whole group. */
    private static final CellData FULL_CELL = new CellData(0f, 0f, 1f, 1f);

    /** Zero-sized: a cell laid out here is out of sight. */
    public static final CellData EMPTY_CELL = new CellData(0f, 0f, 0f, 0f);
    /**
     * One shared zero-length array for layouts with no remote cells, such as CONFERENCE.
     */
    public static final CellData[] EMPTY_REMOTES = new CellData[0];

    /** The standard preview: a quarter-size window in the bottom-right corner. */
    public static final CellData LOCAL_PREVIEW = new CellData(0.75f, 0.75f, 1f, 1f);
    /** The preview moved to the top-right corner. */
    public static final CellData ALTERNATE_LOCAL = new CellData(0.75f, 0f, 1f, 0.25f);
    /** The preview alone on the whole screen. */
    public static final CellData LOCAL_ONLY_CELL = new CellData(0f, 0f, 1f, 1f);
    /**
     * Index 0 is the bottom-right preview, index 1 the top-right one.
     */
    public static final CellData[] PREVIEW_CELLS = new CellData[] { LOCAL_PREVIEW, ALTERNATE_LOCAL };

    /** The screen before any remote joins: the preview alone. */
    public static final LayoutData CONFERENCE = new LayoutData(LOCAL_ONLY_CELL, EMPTY_REMOTES);
    /**
     * Same cells as SIMPLE_PRIMARY but a separate LayoutData, so a switchActiveSpeaker flag set on
     * one does not show on the other.
     */
    public static final LayoutData DEFAULT_LAYOUT = new LayoutData(LOCAL_PREVIEW, new CellData[] { FULL_CELL });
    /** Whiteboard shown: one remote and the preview stacked in the right column. */
    public static final LayoutData BOARD_LAYOUT = new LayoutData(new CellData(0.75f, 0.25f, 1f, 0.5f),
            new CellData[] { new CellData(0.75f, 0f, 1f, 0.25f) });
    /** Multi view of a single view: that view alone. */
    public static final LayoutData SINGLE_VIEW_LAYOUT = new LayoutData(EMPTY_CELL, new CellData[] { FULL_CELL });

    /** Chairman shown full screen with the preview in its corner, or without the preview. */
    public static final LayoutData SIMPLE_PRIMARY = new LayoutData(LOCAL_PREVIEW, new CellData[] { FULL_CELL });
    public static final LayoutData SIMPLE_SECONDARY = new LayoutData(EMPTY_CELL, new CellData[] { FULL_CELL });

    /** One main remote full screen, up to three more in a row left of the preview. */
    public static final LayoutData ONE_PLUS_N = new LayoutData(LOCAL_PREVIEW, new CellData[] { FULL_CELL,
            new CellData(0.5f, 0.75f, 0.75f, 1f), new CellData(0.25f, 0.75f, 0.5f, 1f),
            new CellData(0f, 0.75f, 0.25f, 1f) });

    // Surveillance: up to four streams on a 2x2 grid, without the preview.
    public static final CellData BASE_FRAME = EMPTY_CELL;
    /**
     * Quadrants in reading order: on a 1920 x 1080 group, GRID_CELL_2 spans x 960 to 1920 and y 0
     * to 540.
     */
    public static final CellData GRID_CELL_1 = new CellData(0f, 0f, 0.5f, 0.5f);
    public static final CellData GRID_CELL_2 = new CellData(0.5f, 0f, 1f, 0.5f);
    public static final CellData GRID_CELL_3 = new CellData(0f, 0.5f, 0.5f, 1f);
    public static final CellData GRID_CELL_4 = new CellData(0.5f, 0.5f, 1f, 1f);
    /**
     * THREE_CELL_FIRST is a half-size cell centred in the top row, x 0.25 to 0.75, over
     * GRID_CELL_3 and GRID_CELL_4; the two TWO_CELL cells are half-width and centred vertically, y
     * 0.25 to 0.75.
     */
    public static final CellData THREE_CELL_FIRST = new CellData(0.25f, 0f, 0.75f, 0.5f);
    public static final CellData TWO_CELL_FIRST = new CellData(0f, 0.25f, 0.5f, 0.75f);
    public static final CellData TWO_CELL_SECOND = new CellData(0.5f, 0.25f, 1f, 0.75f);
    /**
     * Its preview is BASE_FRAME, which is EMPTY_CELL, so only the one stream shows.
     */
    public static final LayoutData SINGLE_CELL_LAYOUT = new LayoutData(BASE_FRAME, new CellData[] { FULL_CELL });

    // NxM (multi view): 2 and 3 views on a 2x2 grid, the preview top centre or top left.
    public static final CellData NXM_AREA_2 = new CellData(0.25f, 0f, 0.75f, 0.5f);
    public static final CellData NXM_2_CELL_1 = new CellData(0f, 0.5f, 0.5f, 1f);
    public static final CellData NXM_2_CELL_2 = new CellData(0.5f, 0.5f, 1f, 1f);
    public static final CellData NXM_AREA_3 = new CellData(0f, 0f, 0.5f, 0.5f);
    public static final CellData NXM_3_CELL_1 = new CellData(0.5f, 0f, 1f, 0.5f);
    // 4 and 5 views: two rows of three, centred vertically (LayoutDataPresets holds the rest).
    public static final CellData NXM_4_CELL_1 = new CellData(THIRD, SIXTH, 2 * THIRD, 0.5f);
    public static final CellData NXM_4_CELL_3 = new CellData(0f, 0.5f, THIRD, 0.5f + THIRD);
    // 6 to 9 views: a 3x3 grid, the preview top left.
    public static final CellData NXM_AREA_6 = new CellData(0f, 0f, THIRD, THIRD);
    public static final CellData NXM_6_CELL_1 = new CellData(THIRD, 0f, 2 * THIRD, THIRD);
    public static final CellData NXM_6_CELL_2 = new CellData(2 * THIRD, 0f, 1f, THIRD);
    public static final CellData NXM_6_CELL_3 = new CellData(0f, THIRD, THIRD, 2 * THIRD);
    public static final CellData NXM_6_CELL_4 = new CellData(THIRD, THIRD, 2 * THIRD, 2 * THIRD);
    public static final CellData NXM_6_CELL_5 = new CellData(2 * THIRD, THIRD, 1f, 2 * THIRD);
    public static final CellData NXM_6_CELL_6 = new CellData(0f, 2 * THIRD, THIRD, 1f);
    public static final CellData NXM_7_CELL_7 = new CellData(THIRD, 2 * THIRD, 2 * THIRD, 1f);
    public static final CellData NXM_8_CELL_8 = new CellData(2 * THIRD, 2 * THIRD, 1f, 1f);

    // 1+N (multi view): one remote full screen with the preview in its corner.
    public static final LayoutData ONE_PLUS_N_1_VIEW = new LayoutData(LOCAL_PREVIEW, new CellData[] { FULL_CELL });
    // 2 and 3 views: the main cell on top, a row of quarter cells below it.
    public static final CellData ONE_PLUS_N_2_CELL_1 = new CellData(0.125f, 0f, 0.875f, 0.75f);
    public static final CellData ONE_PLUS_N_AREA_2 = new CellData(0.125f, 0.75f, 0.375f, 1f);
    public static final CellData ONE_PLUS_N_2_CELL_2 = new CellData(0.375f, 0.75f, 0.625f, 1f);
    public static final CellData ONE_PLUS_N_3_CELL_3 = new CellData(0.625f, 0.75f, 0.875f, 1f);
    // 4 views: the main cell on top, four quarter cells below it. From 5 views on the main cell
    // moves right and the quarter cells go on up the left edge.
    public static final CellData ONE_PLUS_N_4_CELL_1 = new CellData(0.125f, 0f, 0.875f, 0.75f);
    public static final CellData ONE_PLUS_N_AREA_4 = new CellData(0f, 0.75f, 0.25f, 1f);
    public static final CellData ONE_PLUS_N_4_CELL_2 = new CellData(0.25f, 0.75f, 0.5f, 1f);
    public static final CellData ONE_PLUS_N_4_CELL_3 = new CellData(0.5f, 0.75f, 0.75f, 1f);
    public static final CellData ONE_PLUS_N_4_CELL_4 = new CellData(0.75f, 0.75f, 1f, 1f);
    /**
     * The main cell becomes x 0.25 to 1; cells 5, 6 and 7 climb the freed column a quarter at a
     * time above ONE_PLUS_N_AREA_4 at y 0.75 to 1, filling the column at 7 views.
     */
    public static final CellData ONE_PLUS_N_5_CELL_1 = new CellData(0.25f, 0f, 1f, 0.75f);
    public static final CellData ONE_PLUS_N_5_CELL_5 = new CellData(0f, 0.5f, 0.25f, 0.75f);
    public static final CellData ONE_PLUS_N_6_CELL_6 = new CellData(0f, 0.25f, 0.25f, 0.5f);
    public static final CellData ONE_PLUS_N_7_CELL_7 = new CellData(0f, 0f, 0.25f, 0.25f);

    /** The people layouts of the current mode. */
    public abstract LayoutDataSet getLayout();

    /** The layouts of the current mode while content is shown. */
    public abstract LayoutDataSet getLayoutWithContent();

    /** The layouts of the current mode of a force layout, or null when it has none. */
    public abstract LayoutData[] getForceLayout(int layoutId);

    /** The mode data of the current mode of a force layout, or null when it has none. */
    public abstract LayoutModeData getForceLayoutMode(int layoutId);

    public abstract void switchMode();

    public abstract void switchContentMode();

    public abstract void switchForceLayoutMode(int layoutId);

    /** Back to the first mode of every set. */
    public abstract void reset();

    /**
     * The stream to send, from the count of remotes per resolution tier (0 = 180p, 1 = 360p,
     * 2 = 720p, 3 = 1080p).
     */
    public abstract RequestStream getLocalResolution(SparseIntArray remotes);

    public abstract LayoutData getLoopLayout(int cellCount);

    public abstract int getLoopCellCount(String loopLayout);

    public abstract CellData getLocalOnlyLayout();
}
