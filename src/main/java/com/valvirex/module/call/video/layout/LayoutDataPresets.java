/*
 * Holds more of the fixed NxM and 1+N cells and layouts as static constants.
 */
package com.valvirex.module.call.video.layout;

import android.support.annotation.Keep;

/**
 * Further preset cells and layouts of the NxM and 1+N modes, next to those in LayoutConstants.
 */
@Keep
public final class LayoutDataPresets {

    /**
     * Computed the same way as in LayoutConstants, so these cells share exact float edges with
     * NXM_4_CELL_1 and NXM_4_CELL_3 there.
     */
    private static final float THIRD = 1f / 3;
    private static final float SIXTH = 1f / 6;

    /** NxM, one view: the preview and the remote side by side. */
    public static final LayoutData NXM_1_VIEW = new LayoutData(new CellData(0f, 0.25f, 0.5f, 0.75f),
            new CellData[] { new CellData(0.5f, 0.25f, 1f, 0.75f) });

    // NxM, 4 and 5 views: two rows of three, centred vertically, the preview top left.
    public static final CellData NXM_AREA_4 = new CellData(0f, SIXTH, THIRD, 0.5f);
    /**
     * With those two, the six cells read: top row NXM_AREA_4, NXM_4_CELL_1, NXM_4_CELL_2; bottom
     * row NXM_4_CELL_3, NXM_4_CELL_4, NXM_5_CELL_5.
     */
    public static final CellData NXM_4_CELL_2 = new CellData(2 * THIRD, SIXTH, 1f, 0.5f);
    public static final CellData NXM_4_CELL_4 = new CellData(THIRD, 0.5f, 2 * THIRD, 0.5f + THIRD);
    public static final CellData NXM_5_CELL_5 = new CellData(2 * THIRD, 0.5f, 1f, 0.5f + THIRD);

    /** 1+N: the main remote on top, the preview and three more remotes in a row below. */
    public static final LayoutData ONE_PLUS_N_DEFAULT = new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_4,
            new CellData[] { LayoutConstants.ONE_PLUS_N_4_CELL_1, LayoutConstants.ONE_PLUS_N_4_CELL_2,
                    LayoutConstants.ONE_PLUS_N_4_CELL_3, LayoutConstants.ONE_PLUS_N_4_CELL_4 });

    /**
     * The class holds constants only; the private constructor blocks instances.
     */
    private LayoutDataPresets() {
    }
}
