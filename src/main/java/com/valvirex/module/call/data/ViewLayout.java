/*
 * Describes one layout in one of two forms, a LayoutDataSet or a list of view cells, chosen by the
 * factory method. Only the field for the chosen form is set and the other is null, so readers
 * check isDataSet first.
 */
package com.valvirex.module.call.data;

import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.module.call.video.layout.LayoutDataSet;

import java.util.List;

public class ViewLayout {

    public final int layoutId;

    public final List<ViewCell> viewList;
    public final LayoutDataSet layoutDataSet;
    public final boolean isDataSet;

    private ViewLayout(boolean isDataSet, int layoutId,
                       LayoutDataSet layoutSet,
                       List<ViewCell> viewList) {
        this.isDataSet = isDataSet;
        this.layoutId = layoutId;
        this.layoutDataSet = layoutSet;
        this.viewList = viewList;
    }

    public static ViewLayout ofDataSet(int layoutId, LayoutDataSet layoutSet) {
        return new ViewLayout(true, layoutId, layoutSet, null);
    }

    public static ViewLayout ofViews(int layoutId, List<ViewCell> viewList) {
        return new ViewLayout(false, layoutId, null, viewList);
    }

    /**
     * Bundles a view config item with its CellData and Reso value for one cell.
     */
    public static class ViewCell {
        public final MultiViewConfig.ViewItem viewItem;
        public final CellData cellData;
        public final Reso reso;

        public ViewCell(MultiViewConfig.ViewItem viewItem, CellData cellData, Reso reso) {
            this.viewItem = viewItem;
            this.cellData = cellData;
            this.reso = reso;
        }
    }
}
