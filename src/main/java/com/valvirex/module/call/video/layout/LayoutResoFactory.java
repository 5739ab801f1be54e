/*
 * Implements the layout template with three groups of LayoutDataSet (people, content and force)
 * and a cursor into each. The get methods read the set under the current cursor, the switch
 * methods move their cursor one step with wrap-around, and reset sets all cursors back to 0. The
 * static cells and layouts are building blocks for templates, and the two Reso helpers build one
 * resolution per cell.
 */
package com.valvirex.module.call.video.layout;

import android.support.annotation.Keep;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.Reso;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout template: the people modes, the content modes and the force layout sets (keyed by
 * force layout id), each cycled by its switch method, plus the cells the templates build them
 * from.
 */
@Keep
public class LayoutResoFactory extends LayoutConstants {

    // 1+N: the main remote full screen, the preview and thumbnails along the bottom right.
    public static final CellData MAIN_CELL = new CellData(0f, 0f, 1f, 1f);
    /**
     * An alias, not a copy: MAIN_FRAME, ASYM_BASE_CELL and LOCAL_PREVIEW are one object.
     */
    public static final CellData MAIN_FRAME = LOCAL_PREVIEW;
    /**
     * Both thumbnails sit in the bottom quarter row, left of the preview: THUMBNAIL_CELL at x 0.5
     * to 0.75 and EXTRA_THUMBNAIL_CELL at x 0.25 to 0.5.
     */
    public static final CellData THUMBNAIL_CELL = new CellData(0.5f, 0.75f, 0.75f, 1f);
    public static final CellData EXTRA_THUMBNAIL_CELL = new CellData(0.25f, 0.75f, 0.5f, 1f);
    public static final LayoutData MAIN_LAYOUT = new LayoutData(MAIN_FRAME, new CellData[] { MAIN_CELL });
    /** One remote full screen, the preview hidden. */
    public static final LayoutData REMOTE_LAYOUT = new LayoutData(EMPTY_CELL, new CellData[] { MAIN_CELL });

    // NxM: the preview and one remote side by side; the preview top centre above a pair; the
    // preview and an extra remote above a pair.
    public static final CellData SINGLE_FRAME = new CellData(0f, 0.25f, 0.5f, 0.75f);
    public static final CellData SINGLE_CELL = new CellData(0.5f, 0.25f, 1f, 0.75f);
    public static final CellData PAIR_FRAME = new CellData(0.25f, 0f, 0.75f, 0.5f);
    public static final CellData PAIR_FIRST_CELL = new CellData(0f, 0.5f, 0.5f, 1f);
    public static final CellData PAIR_SECOND_CELL = new CellData(0.5f, 0.5f, 1f, 1f);
    public static final CellData TRIPLE_FRAME = new CellData(0f, 0f, 0.5f, 0.5f);
    public static final CellData TRIPLE_EXTRA_CELL = new CellData(0.5f, 0f, 1f, 0.5f);
    /** Polling several remotes: the 2x2 grid. */
    public static final LayoutData LOOP_LAYOUT = new LayoutData(TRIPLE_FRAME,
            new CellData[] { TRIPLE_EXTRA_CELL, PAIR_FIRST_CELL, PAIR_SECOND_CELL });

    /** Content full screen, then content with one remote as a thumbnail. */
    public static final LayoutData[] CONTENT_LAYOUTS = new LayoutData[] {
            new LayoutData(MAIN_FRAME, new CellData[] { MAIN_CELL }),
            new LayoutData(MAIN_FRAME, new CellData[] { MAIN_CELL, THUMBNAIL_CELL }),
    };

    // DefaultLayoutTemplate: asymmetric is the 1+N corner layout, symmetric the 2x2 grid.
    public static final CellData ASYM_BASE_CELL = MAIN_FRAME;
    public static final CellData ASYM_CELL_1 = MAIN_CELL;
    public static final CellData ASYM_CELL_2 = THUMBNAIL_CELL;
    public static final CellData ASYM_CELL_3 = EXTRA_THUMBNAIL_CELL;
    /**
     * Same quadrants as GRID_CELL_1 to GRID_CELL_4, but separate objects.
     */
    public static final CellData SYM_BASE_CELL = new CellData(0f, 0f, 0.5f, 0.5f);
    public static final CellData SYM_CELL_1 = new CellData(0.5f, 0f, 1f, 0.5f);
    public static final CellData SYM_CELL_2 = new CellData(0f, 0.5f, 0.5f, 1f);
    public static final CellData SYM_CELL_3 = new CellData(0.5f, 0.5f, 1f, 1f);
    public static final LayoutData SYM_LAYOUT_1 = new LayoutData(SINGLE_FRAME, new CellData[] { SINGLE_CELL });
    public static final LayoutData SYM_LAYOUT_3 = new LayoutData(SYM_BASE_CELL,
            new CellData[] { SYM_CELL_1, SYM_CELL_2, SYM_CELL_3 });

    /** The preview of the local-only layout, which the waiting-for-others hint looks for. */
    public static final CellData FULL_PREVIEW = LOCAL_ONLY_CELL;

    private final LayoutDataSet[] peopleSets;
    private final LayoutDataSet[] contentSets;
    private final SparseArray<List<LayoutDataSet>> forceSets;
    /**
     * SparseIntArray.get gives 0 for an id never stored, so each force layout starts at its first
     * set.
     */
    private final SparseIntArray forceIndexes = new SparseIntArray();
    /**
     * Both cursors index the arrays directly, so an empty array makes the getter throw
     * ArrayIndexOutOfBoundsException and the switch method throw ArithmeticException from the
     * modulo by zero.
     */
    private int peopleIndex;
    private int contentIndex;

    public LayoutResoFactory(LayoutDataSet[] peopleSets, LayoutDataSet[] contentSets,
                             SparseArray<List<LayoutDataSet>> forceSets) {
        this.peopleSets = peopleSets;
        this.contentSets = contentSets;
        this.forceSets = forceSets;
    }

    /**
     * count copies of reso, one per cell.
     */
    public static List<Reso> createSymResoArray(int count, Reso reso) {
        List<Reso> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Every entry is the same Reso reference: count 3 gives [reso, reso, reso], and count
            // 0 gives an empty list.
            list.add(reso);
        }
        return list;
    }

    /**
     * main for the first cell and others for the remaining count - 1.
     */
    public static List<Reso> createAsymResoArray(int count, Reso main, Reso others) {
        List<Reso> list = new ArrayList<>(count);
        // main is added before count is checked, so count 0 and count 1 both give [main]; count 4
        // gives [main, others, others, others].
        list.add(main);
        for (int i = 1; i < count; i++) {
            list.add(others);
        }
        return list;
    }

    private LayoutDataSet currentForceSet(int layoutId) {
        // Returns null for a missing map, an unknown id or an empty list. The modulo keeps the
        // cursor in range if the list has shrunk, so a cursor of 2 on 2 sets reads entry 0.
        List<LayoutDataSet> sets = forceSets == null ? null : forceSets.get(layoutId);
        if (sets == null || sets.isEmpty()) {
            return null;
        }
        return sets.get(forceIndexes.get(layoutId) % sets.size());
    }

    @Override
    public LayoutDataSet getLayout() {
        return peopleSets[peopleIndex];
    }

    @Override
    public LayoutDataSet getLayoutWithContent() {
        return contentSets[contentIndex];
    }

    @Override
    public LayoutData[] getForceLayout(int layoutId) {
        LayoutDataSet set = currentForceSet(layoutId);
        return set == null ? null : set.peopleAndPreview;
    }

    @Override
    public LayoutModeData getForceLayoutMode(int layoutId) {
        LayoutDataSet set = currentForceSet(layoutId);
        return set == null ? null : set.layoutMode;
    }

    @Override
    public void switchMode() {
        // With three people sets, the cursor goes 0, 1, 2, 0.
        peopleIndex = (peopleIndex + 1) % peopleSets.length;
    }

    @Override
    public void switchContentMode() {
        contentIndex = (contentIndex + 1) % contentSets.length;
    }

    @Override
    public void switchForceLayoutMode(int layoutId) {
        List<LayoutDataSet> sets = forceSets == null ? null : forceSets.get(layoutId);
        // An unknown id or an empty list stores nothing, so no cursor is created for it.
        if (sets != null && !sets.isEmpty()) {
            forceIndexes.put(layoutId, (forceIndexes.get(layoutId) + 1) % sets.size());
        }
    }

    @Override
    public void reset() {
        peopleIndex = 0;
        contentIndex = 0;
        // Clearing the map is enough: every force id then reads cursor 0 again.
        forceIndexes.clear();
    }

    /**
     * 360p whatever is received; BaseLayoutTemplate and HighLayoutTemplate choose by the remotes.
     */
    @Override
    public RequestStream getLocalResolution(SparseIntArray remotes) {
        return RequestStream.REQUEST_360P;
    }

    @Override
    public LayoutData getLoopLayout(int cellCount) {
        // Only 1 gets MAIN_LAYOUT; any other value, including 0 and 4, gets the 2x2 LOOP_LAYOUT.
        return cellCount == 1 ? MAIN_LAYOUT : LOOP_LAYOUT;
    }

    @Override
    public int getLoopCellCount(String loopLayout) {
        // The match is case-sensitive, and null throws NullPointerException. Every grid name gives
        // 3, matching the three remote cells of LOOP_LAYOUT: "3X3" gives 3, "1X1" gives 1, and
        // lower-case "2x2" falls to 0.
        switch (loopLayout) {
            case "4X4":
            case "3X3":
            case "2X2":
                return 3;
            case "1X1":
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public CellData getLocalOnlyLayout() {
        // The same object as FULL_PREVIEW, so a reference comparison against it matches.
        return LOCAL_ONLY_CELL;
    }
}
