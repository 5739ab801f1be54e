/*
 * Turns a multi-view call configuration into a ViewLayout, either from a prebuilt layout set
 * chosen by mode string or from explicit per-view rectangles. The constructor builds two layout
 * sets, one per arrangement style, and registers each under several mode keys such as "4x2", next
 * to a per-mode resolution list. buildLayout checks the mode, reads the view count from the digits
 * before the 'x', and then takes one of two paths. When cfg.auto is set it hands the mode's whole
 * set to ViewLayout.ofDataSet; otherwise it builds one cell per configured view and pairs each
 * cell with the resolution at the same index.
 */
package com.valvirex.module.call.layout;

import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.MultiViewConfig;
import com.valvirex.module.call.data.Reso;
import com.valvirex.module.call.data.ViewLayout;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutData;
import com.valvirex.module.call.video.layout.LayoutDataPresets;
import com.valvirex.module.call.video.layout.LayoutDataSet;
import com.valvirex.module.call.video.layout.LayoutResoFactory;
import com.jalrovik.check.CollectionUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only lookup tables that are filled in the constructor and not changed afterwards, so one
 * manager can serve repeated buildLayout calls.
 */
public class MultiViewManager {

    private final static Logger2 LOG = LoggerManager.getLogger("MultiViewManager");
    
    /**
     * Compiled once and reused by buildLayout to split a mode string such as "6x2" into its two
     * numbers.
     */
    private final Pattern gridSeparator;
    
    /**
     * Maps each supported mode to one of two LayoutDataSet instances, and several keys share the
     * same instance; any mode missing here is rejected by buildLayout.
     */
    private final Map<String, LayoutDataSet> layoutSets;
    
    /**
     * Per-view resolutions for the manual path, indexed by view position. It holds the same eleven
     * keys as layoutSets, which is why buildLayout can use the result of get without a null check,
     * so a new mode must be added to both maps.
     */
    private final Map<String, List<Reso>> resoByMode;
    
    
    
    /**
     * For every key the count passed to the resolution factory equals the mode's first number:
     * "1x1" passes 1, "6x2" passes 6, "9x1" passes 9.
     */
    public MultiViewManager() {
        this.gridSeparator = Pattern.compile("x");
        
        final LayoutDataSet layoutSet1PlusN = build1PlusNLayoutSet();
        final LayoutDataSet layoutSetNxM = buildNxMLayoutSet();
        
        this.layoutSets = new HashMap<>();
        this.layoutSets.put("1x1", layoutSet1PlusN);
        this.layoutSets.put("2x1", layoutSetNxM);
        this.layoutSets.put("3x1", layoutSetNxM);
        this.layoutSets.put("4x1", layoutSetNxM);
        this.layoutSets.put("4x2", layoutSet1PlusN);
        this.layoutSets.put("5x1", layoutSet1PlusN);
        this.layoutSets.put("6x1", layoutSetNxM);
        this.layoutSets.put("6x2", layoutSet1PlusN);
        this.layoutSets.put("7x1", layoutSet1PlusN);
        this.layoutSets.put("8x1", layoutSet1PlusN);
        this.layoutSets.put("9x1", layoutSetNxM);
        
        this.resoByMode = new HashMap<>();
        this.resoByMode.put("1x1", LayoutResoFactory.createSymResoArray(1, Reso.RESO_1080P));
        this.resoByMode.put("2x1", LayoutResoFactory.createSymResoArray(2, Reso.RESO_720P_NORMAL));
        this.resoByMode.put("3x1", LayoutResoFactory.createSymResoArray(3, Reso.RESO_720P_NORMAL));
        this.resoByMode.put("4x1", LayoutResoFactory.createSymResoArray(4, Reso.RESO_360P_NORMAL));
        this.resoByMode.put("4x2", LayoutResoFactory.createAsymResoArray(4, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        this.resoByMode.put("5x1", LayoutResoFactory.createAsymResoArray(5, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        this.resoByMode.put("6x1", LayoutResoFactory.createSymResoArray(6, Reso.RESO_360P_NORMAL));
        this.resoByMode.put("6x2", LayoutResoFactory.createAsymResoArray(6, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        this.resoByMode.put("7x1", LayoutResoFactory.createSymResoArray(7, Reso.RESO_360P_NORMAL));
        this.resoByMode.put("8x1", LayoutResoFactory.createSymResoArray(8, Reso.RESO_360P_NORMAL));
        this.resoByMode.put("9x1", LayoutResoFactory.createSymResoArray(9, Reso.RESO_360P_BASE));
    }

    
    
    /**
     * Entry i describes the arrangement for i+1 views, so this set covers one through nine views.
     * The four- and five-view entries share NXM_AREA_4, and the six- to nine-view entries share
     * NXM_AREA_6, adding cells on top of the same area. The resolution table from buildNxMModeData
     * is paired with the array.
     */
    public static LayoutDataSet buildNxMLayoutSet() {
        final LayoutData[] layoutDataArray = new LayoutData[] {
                LayoutDataPresets.NXM_1_VIEW, // 1 view
                new LayoutData(LayoutConstants.NXM_AREA_2, new CellData[]{ LayoutConstants.NXM_2_CELL_1, LayoutConstants.NXM_2_CELL_2 }), // 2 views
                new LayoutData(LayoutConstants.NXM_AREA_3, new CellData[]{ LayoutConstants.NXM_3_CELL_1, LayoutConstants.NXM_2_CELL_1, LayoutConstants.NXM_2_CELL_2 }), // 3 views
                new LayoutData(LayoutDataPresets.NXM_AREA_4, new CellData[]{ LayoutConstants.NXM_4_CELL_1, LayoutDataPresets.NXM_4_CELL_2, LayoutConstants.NXM_4_CELL_3, LayoutDataPresets.NXM_4_CELL_4 }), // 4 views
                new LayoutData(LayoutDataPresets.NXM_AREA_4, new CellData[]{ LayoutConstants.NXM_4_CELL_1, LayoutDataPresets.NXM_4_CELL_2, LayoutConstants.NXM_4_CELL_3, LayoutDataPresets.NXM_4_CELL_4, LayoutDataPresets.NXM_5_CELL_5 }), // 5 views
                new LayoutData(LayoutConstants.NXM_AREA_6, new CellData[]{ LayoutConstants.NXM_6_CELL_1, LayoutConstants.NXM_6_CELL_2, LayoutConstants.NXM_6_CELL_3, LayoutConstants.NXM_6_CELL_4, LayoutConstants.NXM_6_CELL_5, LayoutConstants.NXM_6_CELL_6 }), // 6 views
                new LayoutData(LayoutConstants.NXM_AREA_6, new CellData[]{ LayoutConstants.NXM_6_CELL_1, LayoutConstants.NXM_6_CELL_2, LayoutConstants.NXM_6_CELL_3, LayoutConstants.NXM_6_CELL_4, LayoutConstants.NXM_6_CELL_5, LayoutConstants.NXM_6_CELL_6, LayoutConstants.NXM_7_CELL_7 }), // 7 views
                new LayoutData(LayoutConstants.NXM_AREA_6, new CellData[]{ LayoutConstants.NXM_6_CELL_1, LayoutConstants.NXM_6_CELL_2, LayoutConstants.NXM_6_CELL_3, LayoutConstants.NXM_6_CELL_4, LayoutConstants.NXM_6_CELL_5, LayoutConstants.NXM_6_CELL_6, LayoutConstants.NXM_7_CELL_7, LayoutConstants.NXM_8_CELL_8 }), // 8 views
                new LayoutData(LayoutConstants.NXM_AREA_6, new CellData[]{ LayoutConstants.NXM_AREA_6, LayoutConstants.NXM_6_CELL_1, LayoutConstants.NXM_6_CELL_2, LayoutConstants.NXM_6_CELL_3, LayoutConstants.NXM_6_CELL_4, LayoutConstants.NXM_6_CELL_5, LayoutConstants.NXM_6_CELL_6, LayoutConstants.NXM_7_CELL_7, LayoutConstants.NXM_8_CELL_8 }), // 9 views
        };
        
        final LayoutModeData modeData = buildNxMModeData();
        
        return new LayoutDataSet(layoutDataArray, modeData);
    }
    
    
    /**
     * Row k lists resolutions for k+1 views: the count passed to createSymResoArray runs from 1 to
     * 9 with one resolution per row, stepping from RESO_1080P for one view down to RESO_360P_BASE
     * for nine. Unlike the 1+N builder, it uses the three-argument LayoutModeData constructor with
     * false.
     */
    public static LayoutModeData buildNxMModeData() {
        final ArrayList<List<Reso>> resoTable = new ArrayList<>();
        resoTable.add(LayoutResoFactory.createSymResoArray(1, Reso.RESO_1080P));
        resoTable.add(LayoutResoFactory.createSymResoArray(2, Reso.RESO_720P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(3, Reso.RESO_720P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(4, Reso.RESO_360P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(5, Reso.RESO_360P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(6, Reso.RESO_360P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(7, Reso.RESO_360P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(8, Reso.RESO_360P_NORMAL));
        resoTable.add(LayoutResoFactory.createSymResoArray(9, Reso.RESO_360P_BASE));
        
        return new LayoutModeData("NxM", resoTable, false);
    }
    
    
    /**
     * Follows the same row-per-view-count pattern as buildNxMLayoutSet but has eight entries, so
     * this set covers one through eight views. The resolution table is built inline rather than by
     * a separate method.
     */
    public static LayoutDataSet build1PlusNLayoutSet() {
        final LayoutData[] layoutDataArray = new LayoutData[] {
                LayoutConstants.ONE_PLUS_N_1_VIEW, // 1 view
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_2, new CellData[]{ LayoutConstants.ONE_PLUS_N_2_CELL_1, LayoutConstants.ONE_PLUS_N_2_CELL_2 }), // 2 views
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_2, new CellData[]{ LayoutConstants.ONE_PLUS_N_2_CELL_1, LayoutConstants.ONE_PLUS_N_2_CELL_2, LayoutConstants.ONE_PLUS_N_3_CELL_3 }), // 3 views
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_4, new CellData[]{ LayoutConstants.ONE_PLUS_N_4_CELL_1, LayoutConstants.ONE_PLUS_N_4_CELL_2, LayoutConstants.ONE_PLUS_N_4_CELL_3, LayoutConstants.ONE_PLUS_N_4_CELL_4 }), // 4 views
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_4, new CellData[]{ LayoutConstants.ONE_PLUS_N_5_CELL_1, LayoutConstants.ONE_PLUS_N_4_CELL_2, LayoutConstants.ONE_PLUS_N_4_CELL_3, LayoutConstants.ONE_PLUS_N_4_CELL_4, LayoutConstants.ONE_PLUS_N_5_CELL_5 }), // 5 views
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_4, new CellData[]{ LayoutConstants.ONE_PLUS_N_5_CELL_1, LayoutConstants.ONE_PLUS_N_4_CELL_2, LayoutConstants.ONE_PLUS_N_4_CELL_3, LayoutConstants.ONE_PLUS_N_4_CELL_4, LayoutConstants.ONE_PLUS_N_5_CELL_5, LayoutConstants.ONE_PLUS_N_6_CELL_6 }), // 6 views
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_4, new CellData[]{ LayoutConstants.ONE_PLUS_N_5_CELL_1, LayoutConstants.ONE_PLUS_N_4_CELL_2, LayoutConstants.ONE_PLUS_N_4_CELL_3, LayoutConstants.ONE_PLUS_N_4_CELL_4, LayoutConstants.ONE_PLUS_N_5_CELL_5, LayoutConstants.ONE_PLUS_N_6_CELL_6, LayoutConstants.ONE_PLUS_N_7_CELL_7 }), // 7 views
                new LayoutData(LayoutConstants.ONE_PLUS_N_AREA_4, new CellData[]{ LayoutConstants.ONE_PLUS_N_5_CELL_1, LayoutConstants.ONE_PLUS_N_AREA_4, LayoutConstants.ONE_PLUS_N_4_CELL_2, LayoutConstants.ONE_PLUS_N_4_CELL_3, LayoutConstants.ONE_PLUS_N_4_CELL_4, LayoutConstants.ONE_PLUS_N_5_CELL_5, LayoutConstants.ONE_PLUS_N_6_CELL_6, LayoutConstants.ONE_PLUS_N_7_CELL_7 }), // 8 views
        };
        
        // The first row is a one-element list from Collections.singletonList, which cannot be
        // modified; rows for 2 to 8 views come from createAsymResoArray with RESO_720P_HIGH and
        // RESO_360P_BASE.
        final ArrayList<List<Reso>> resoTable = new ArrayList<>();
        resoTable.add(Collections.singletonList(Reso.RESO_1080P));
        resoTable.add(LayoutResoFactory.createAsymResoArray(2, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        resoTable.add(LayoutResoFactory.createAsymResoArray(3, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        resoTable.add(LayoutResoFactory.createAsymResoArray(4, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        resoTable.add(LayoutResoFactory.createAsymResoArray(5, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        resoTable.add(LayoutResoFactory.createAsymResoArray(6, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        resoTable.add(LayoutResoFactory.createAsymResoArray(7, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        resoTable.add(LayoutResoFactory.createAsymResoArray(8, Reso.RESO_720P_HIGH, Reso.RESO_360P_BASE));
        
        final LayoutModeData modeData = new LayoutModeData("1+N", resoTable);
        
        return new LayoutDataSet(layoutDataArray, modeData);
    }
    
    
    /**
     * Returns null, after logging, for an unknown mode, and returns null without logging for a
     * manual config with no views. jsonStr is not read here, and cfg is dereferenced at once.
     */
    public ViewLayout buildLayout(String jsonStr, MultiViewConfig cfg) {
        final String mode = cfg.mode;
        final boolean layoutDataLoaded = this.layoutSets.containsKey(mode);
        
        if (!layoutDataLoaded) {
            LOG.error(String.format("mode %s is invalid.", mode));
            return null;
        }
        
        // the view count is the number in front of the 'x' of the mode
        final String[] grid = this.gridSeparator.split(mode);
        // For "4x2" the split gives {"4", "2"}, so four views are demanded and the second number
        // is not used. Every key in layoutSets starts with digits, so parseInt succeeds once the
        // containsKey check has passed.
        final int demandViewCount = Integer.parseInt(grid[0]);
        
        // Auto mode hands the whole layout set to ViewLayout and leaves cell placement to it;
        // resoByMode is not consulted on this path.
        if (cfg.auto) {
            return ViewLayout.ofDataSet(demandViewCount, layoutDataLoaded ? this.layoutSets.get(mode) : this.layoutSets.get("9x1"));
        } else {
            final MultiViewConfig.View[] views = cfg.detail;
            
            // Manual mode needs at least one explicit view, so an empty detail array yields null
            // rather than a layout with no cells.
            if (CollectionUtils.isArrayEmpty(views)) {
                return null;
            }
        
            final List<ViewLayout.ViewCell> viewCellList = new ArrayList<>();
            // Position i in this list supplies the resolution for view i, so detail may hold no
            // more views than resoList has entries, or get(i) throws IndexOutOfBoundsException.
            final List<Reso> resoList = this.resoByMode.get(mode);
            
            for (int i = 0; i < views.length; ++i) {
                final MultiViewConfig.View view = views[i];
                
                // Only a view's first item is used. A view with no items still gets a cell, filled
                // with the placeholder item, so one cell is built for every entry in detail.
                final MultiViewConfig.ViewItem viewItem = CollectionUtils.isListEmpty(view.items) ? MultiViewConfig.ViewItem.PLACE_HOLDER : view.items.get(0);
                
                // layout holds x, y, width, height; the cell takes left, top, right, bottom
                final CellData cellData = new CellData(
                        view.layout[0], view.layout[1],
                        view.layout[0] + view.layout[2], view.layout[1] + view.layout[3]);
                
                // For layout {10, 20, 300, 200} the cell spans left 10, top 20, right 310 and
                // bottom 220. Cells are added in detail order, and each layout array needs at
                // least four values.
                viewCellList.add(new ViewLayout.ViewCell(viewItem, cellData, resoList.get(i)));
            }
            
            // The count passed here comes from the mode, not from the number of cells built, so
            // the two can differ.
            return ViewLayout.ofViews(demandViewCount, viewCellList);
        }
    }

}
