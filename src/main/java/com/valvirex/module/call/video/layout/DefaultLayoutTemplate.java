/*
 * Builds the default layout template from fixed layout and resolution data. create passes two sets
 * in the first array, one from createAsymmetry and one from createSymmetry. It passes a single
 * content set as the second argument and null as the third. Each builder pairs three layouts with
 * three resolution lists, built in the same order, under the mode name NxM.
 */
package com.valvirex.module.call.video.layout;

import android.support.annotation.Keep;

import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.Reso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class DefaultLayoutTemplate extends LayoutResoFactory {

    public DefaultLayoutTemplate(LayoutDataSet[] asym, LayoutDataSet[] sym) {
        super(asym, sym, null);
    }

    public static DefaultLayoutTemplate create() {
        LayoutDataSet[] asym = new LayoutDataSet[] {
                createAsymmetry(),
                createSymmetry(),
        };

        LayoutDataSet[] sym = new LayoutDataSet[] {
                new LayoutDataSet(CONTENT_LAYOUTS, LayoutModeData.CONTENT),
        };

        return new DefaultLayoutTemplate(asym, sym);
    }

    private static LayoutDataSet createAsymmetry() {
        final Reso fitRes = Reso.RESO_1080P;
        final Reso minRes = Reso.RESO_360P_BASE;
        LayoutData data = new LayoutData(ASYM_BASE_CELL, new CellData[] { ASYM_CELL_1, ASYM_CELL_2, ASYM_CELL_3 });
        // One LayoutData instance fills all three slots, so any change to it would show in each of
        // them.
        LayoutData[] layouts = new LayoutData[] { data, data, data };
        List<List<Reso>> resos = new ArrayList<>();
        resos.add(Collections.singletonList(fitRes));
        // The second and third entries come from createAsymResoArray with counts 2 and 3; each
        // call gets 1080P and the 360P base resolution.
        resos.add(createAsymResoArray(2, fitRes, minRes));
        resos.add(createAsymResoArray(3, fitRes, minRes));
        LayoutModeData modeData = new LayoutModeData("NxM", resos);
        return new LayoutDataSet(layouts, modeData);
    }

    private static LayoutDataSet createSymmetry() {
        LayoutData[] layouts = new LayoutData[] {
                SYM_LAYOUT_1,
                new LayoutData(SYM_BASE_CELL, new CellData[]{ SYM_CELL_1, SYM_CELL_2, SYM_CELL_3 }),
                SYM_LAYOUT_3,
        };

        List<List<Reso>> resos = new ArrayList<>();
        // Only the single-entry list uses 1080P; the lists for counts 2 and 3 both use the 360P
        // normal resolution.
        resos.add(createSymResoArray(1, Reso.RESO_1080P));
        resos.add(createSymResoArray(2, Reso.RESO_360P_NORMAL));
        resos.add(createSymResoArray(3, Reso.RESO_360P_NORMAL));
        LayoutModeData modeData = new LayoutModeData("NxM", resos);
        return new LayoutDataSet(layouts, modeData);
    }

}
