/*
 * Supplies a baseline set of video layouts and per-cell resolution lists to LayoutResoFactory.
 * There is a 1+N set for up to two cells, an NxM set for one or two cells and a remote-only set.
 * buildDataSets adds the content and remote data sets. The overrides choose the local request
 * stream from counts of remote streams and map loop layout names to cell counts.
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

public class BaseLayoutTemplate extends LayoutResoFactory {

    private static final Logger2 log   = LoggerManager.getLogger("BaseLayoutTemplate");

    /**
     * 360 by 180 at normal priority and quality; used beside 360p normal in the two-cell 1+N list.
     */
    public static final Reso     thumbnailReso
                                       = new Reso(360, 180, "kLayoutPriorityNormal",
        "kVideoQualityNormal");

    public static final LayoutData baseLayout
                                       = new LayoutData(SINGLE_FRAME, new CellData[] { SINGLE_CELL });

    public BaseLayoutTemplate(final SparseArray<List<LayoutDataSet>> configs) {
        // The superclass receives the 1+N, NxM and remote-only sets at indexes 0, 1 and 2;
        // reordering them changes which set sits at each index.
        super(new LayoutDataSet[] { build1PlusNSet(), buildNxMSet(),
                          buildRemoteOnlySet() },
                buildDataSets(),
                configs);
    }

    public static LayoutDataSet[] buildDataSets() {
        // Content layouts use the predefined content mode; the remote layout gets a 1+N mode with
        // a single 1080p source.
        return new LayoutDataSet[] { new LayoutDataSet(CONTENT_LAYOUTS,
                                             LayoutModeData.CONTENT),
                new LayoutDataSet(new LayoutData[] { REMOTE_LAYOUT },
                        new LayoutModeData("1+N",
                                Arrays.asList(Collections.singletonList(Reso.RESO_1080P)))) };
    }

    public static LayoutDataSet buildRemoteOnlySet() {
        LayoutData data = REMOTE_LAYOUT;
        ArrayList<List<Reso>> sources = new ArrayList<>();
        // One source list built for one cell at 720p normal; sources.size() passes 1.
        sources.add(createSymResoArray(1, Reso.RESO_720P_NORMAL));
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
        LayoutData[] datas = new LayoutData[] { baseLayout, default2 };
        LayoutModeData defaultMode = buildNxMMode();
        return new LayoutDataSet(datas, defaultMode);
    }

    @Override
    public CellData getLocalOnlyLayout() {
        return LayoutConstants.LOCAL_ONLY_CELL;
    }

    @Override
    public RequestStream getLocalResolution(SparseIntArray remotes) {
        // The log labels keys 3, 2 and 1 as 1080p, 720p and 360p counts; key 0 only adds to the
        // total. SparseIntArray.get returns 0 for a missing key.
        int _1080p = remotes.get(3);
        int _720p = remotes.get(2);
        int _360p = remotes.get(1);

        int total = _1080p + _720p + _360p + remotes.get(0);
        log.info("remotes size:%d, 1080p count:%d, 720p count:%d, 360p count:%d", total, _1080p, _720p, _360p);
        // No remotes asks for 360p, any 360p remote asks for 360p, and otherwise 180p is asked
        // for. Example: 1080p=2 and 360p=0 give total 2 and REQUEST_180P; adding one 360p remote
        // gives REQUEST_360P.
        if (total == 0) {
            return RequestStream.REQUEST_360P;
        }

        if (_360p >= 1) {
            return RequestStream.REQUEST_360P;
        } else {
            return RequestStream.REQUEST_180P;
        }
    }

    @Override
    public LayoutData getLoopLayout(int cellCount) {
        // One cell uses MAIN_LAYOUT; any other count, including 0, uses LOOP_LAYOUT.
        return cellCount == 1 ? MAIN_LAYOUT : LOOP_LAYOUT;
    }

    public static LayoutModeData buildNxMMode() {
        ArrayList<List<Reso>> sources = new ArrayList<>();
        // Index 0 is the list for one cell and index 1 the list for two, both built from 360p
        // normal.
        sources.add(createSymResoArray(1, Reso.RESO_360P_NORMAL));
        sources.add(createSymResoArray(2, Reso.RESO_360P_NORMAL));
        return new LayoutModeData("NxM", sources, false, sources.size());
    }

    public static LayoutDataSet build1PlusNSet() {
        LayoutData[] layoutDatas = new LayoutData[2];
        layoutDatas[0] = MAIN_LAYOUT;
        layoutDatas[1] = new LayoutData(MAIN_FRAME,
                new CellData[] { MAIN_CELL,
                        THUMBNAIL_CELL });

        List<List<Reso>> sources = new ArrayList<>();
        // One cell gets 1080p; the two-cell list is built from 360p normal and the thumbnail
        // resolution.
        sources.add(Collections.singletonList(Reso.RESO_1080P));
        Reso secondResoSource = Reso.RESO_360P_NORMAL;
        List<Reso> symResoArray = createAsymResoArray(2,
                secondResoSource,
                thumbnailReso);
        sources.add(symResoArray);
        LayoutModeData defaultMode = new LayoutModeData("1+N", sources);
        return new LayoutDataSet(layoutDatas, defaultMode);
    }

    @Override
    public int getLoopCellCount(String loopLayout) {
        // 4X4, 3X3 and 2X2 all give 3, 1X1 gives 1, and any other name gives 0; a null name throws
        // NullPointerException from the string switch.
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
