/*
 * Supplies a higher-quality variant of the layout templates to LayoutResoFactory. Its 1+N and NxM
 * sets extend to three cells and the remote-only set asks for 1080p. Single-cell NxM asks for
 * 720p, and the 1+N lists for two and three cells use 720p high. The constructor passes the 1+N,
 * NxM and remote-only sets in that order, with the content and remote data sets and the caller's
 * configs. The overrides pick the local request stream from remote stream counts and map loop
 * layout names to cell counts.
 */
package com.jalrovik.flo.module.layout.template;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.data.Reso;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutData;
import com.valvirex.module.call.video.layout.LayoutDataSet;
import com.valvirex.module.call.video.layout.LayoutResoFactory;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HighLayoutTemplate extends LayoutResoFactory {

    private static final Logger2 log  
                                      = LoggerManager.getLogger("HighLayoutTemplate");
    /**
     * 360 by 180 at normal priority and quality; used in both multi-cell 1+N lists.
     */
    public static final Reso    thumbnailReso
                                      = new Reso(360, 180, "kLayoutPriorityNormal",
        "kVideoQualityNormal");

    public static final LayoutData baseLayout
                                      = new LayoutData(SINGLE_FRAME, new CellData[] { SINGLE_CELL });

    public HighLayoutTemplate(final SparseArray<List<LayoutDataSet>> configs) {
        // Set order 1+N, NxM, remote-only decides each set's index in the superclass array.
        super(new LayoutDataSet[] { build1PlusNSet(), buildNxMSet(),
                          buildRemoteOnlySet() },
                buildDataSets(),
                configs);
    }

    public static LayoutDataSet[] buildDataSets() {
        return new LayoutDataSet[] { new LayoutDataSet(CONTENT_LAYOUTS,
                                             LayoutModeData.CONTENT),
                new LayoutDataSet(new LayoutData[] { REMOTE_LAYOUT },
                        new LayoutModeData("1+N",
                                Arrays.asList(Collections.singletonList(Reso.RESO_1080P)))) };
    }

    public static LayoutDataSet buildRemoteOnlySet() {
        LayoutData data = REMOTE_LAYOUT;
        ArrayList<List<Reso>> sources = new ArrayList<>();
        // One 1080p source; sources.size() passes 1.
        sources.add(createSymResoArray(1, Reso.RESO_1080P));
        LayoutModeData modeData = new LayoutModeData("RemoteOnly",
                sources,
                true,
                sources.size());
        return new LayoutDataSet(new LayoutData[] { data }, modeData);
    }

    public static LayoutDataSet buildNxMSet() {
        LayoutData default2 = new LayoutData(PAIR_FRAME,
                new CellData[] {
                        PAIR_FIRST_CELL, PAIR_SECOND_CELL });
        // The three-cell frame lists the extra cell first, then the two pair cells.
        LayoutData default3 = new LayoutData(TRIPLE_FRAME, new CellData[] {
                TRIPLE_EXTRA_CELL, PAIR_FIRST_CELL, PAIR_SECOND_CELL });
        // Layouts for one, two and three cells line up with the three source lists from
        // buildNxMMode.
        LayoutData[] datas = new LayoutData[] { baseLayout, default2, default3 };
        LayoutModeData defaultMode = buildNxMMode();
        return new LayoutDataSet(datas, defaultMode);
    }

    @Override
    public CellData getLocalOnlyLayout() {
        return LayoutConstants.LOCAL_ONLY_CELL;
    }

    @Override
    public RequestStream getLocalResolution(SparseIntArray remotes) {
        // Same keys as the log labels: 3, 2 and 1 count 1080p, 720p and 360p remotes; key 0 only
        // adds to the total, and missing keys read as 0.
        int _1080p = remotes.get(3);
        int _720p = remotes.get(2);
        int _360p = remotes.get(1);
        int total = _1080p + _720p + _360p + remotes.get(0);
        log.info("remotes size:%d, 1080p count:%d, 720p count:%d, 360p count:%d", total, _1080p, _720p, _360p);
        if (total == 0) {
            return RequestStream.REQUEST_360P;
        }
        // Only a single remote at 720p gets a 720p request. Example: 720p=1 and nothing else gives
        // total 1 and REQUEST_720P. 720p=1 plus 1080p=1 gives total 2, falls through and returns
        // REQUEST_360P, as does every other non-empty case.
        if (_720p == 1 && 1 == total) {
            return RequestStream.REQUEST_720P;
        }
        if (_360p >= 1) {
            return RequestStream.REQUEST_360P;
        } else {
            return RequestStream.REQUEST_360P;
        }
    }

    @Override
    public LayoutData getLoopLayout(int cellCount) {
        // One cell uses MAIN_LAYOUT; any other count, including 0, uses LOOP_LAYOUT.
        return cellCount == 1 ? MAIN_LAYOUT : LOOP_LAYOUT;
    }

    public static LayoutModeData buildNxMMode() {
        ArrayList<List<Reso>> sources = new ArrayList<>();
        // Index 0 serves one cell at 720p normal; indexes 1 and 2 serve two and three cells at
        // 360p normal.
        sources.add(createSymResoArray(1, Reso.RESO_720P_NORMAL));
        sources.add(createSymResoArray(2, Reso.RESO_360P_NORMAL));
        sources.add(createSymResoArray(3, Reso.RESO_360P_NORMAL));
        return new LayoutModeData("NxM", sources, false, sources.size());
    }

    public static LayoutDataSet build1PlusNSet() {
        LayoutData[] layoutDatas = new LayoutData[3];
        layoutDatas[0] = MAIN_LAYOUT;
        layoutDatas[1] = new LayoutData(MAIN_FRAME,
                new CellData[] { MAIN_CELL,
                        THUMBNAIL_CELL });
        // The three-cell 1+N layout adds the extra thumbnail cell after the main and thumbnail
        // cells.
        layoutDatas[2] = new LayoutData(MAIN_FRAME,
                new CellData[] { MAIN_CELL,
                        THUMBNAIL_CELL,
                        EXTRA_THUMBNAIL_CELL });

        List<List<Reso>> sources = new ArrayList<>();
        // One cell gets 1080p; the lists for two and three cells pair 720p high with the thumbnail
        // resolution.
        sources.add(Collections.singletonList(Reso.RESO_1080P));
        Reso secondResoSource = Reso.RESO_720P_HIGH;
        List<Reso> symResoArray = createAsymResoArray(2,
                secondResoSource,
                thumbnailReso);
        sources.add(symResoArray);
        sources.add(createAsymResoArray(3, Reso.RESO_720P_HIGH, thumbnailReso));
        LayoutModeData defaultMode = new LayoutModeData("1+N", sources);
        return new LayoutDataSet(layoutDatas, defaultMode);
    }

    @Override
    public int getLoopCellCount(String loopLayout) {
        // 4X4, 3X3 and 2X2 all give 3, 1X1 gives 1, and any other name gives 0; a null name throws
        // NullPointerException.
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
}
