/*
 * Turns surveillance status lists into a bus message that carries an on/off flag and a cell layout
 * sized to the number of entries. Callers push lists through updateStatus. After startObserving,
 * each list that differs from the previous one reaches publishStatus, which picks the layout and
 * posts the message.
 */
package com.valvirex.module.call.control;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.SurveillanceLayout;
import com.valvirex.module.call.data.SurveillanceStatusList;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutData;

import com.jalrovik.check.BooleanConverter;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Subscription;
import rx.functions.Func2;

import java.util.Objects;

public class SurveillanceManager {

    private static final Logger2 LOG = LoggerManager.getLogger("SurveillanceManager");

    private static final LayoutData threeCellLayout = new LayoutData(LayoutConstants.BASE_FRAME,
            new CellData[]{LayoutConstants.THREE_CELL_FIRST, LayoutConstants.GRID_CELL_3, LayoutConstants.GRID_CELL_4});

    private static final LayoutData fourCellLayout = new LayoutData(LayoutConstants.BASE_FRAME,
            new CellData[]{LayoutConstants.GRID_CELL_1, LayoutConstants.GRID_CELL_2, LayoutConstants.GRID_CELL_3, LayoutConstants.GRID_CELL_4});

    private final EventBus eventBus;

    private final rx.subjects.Subject<SurveillanceStatusList, SurveillanceStatusList> statusSubject;
    private Subscription subscription;

    public SurveillanceManager(EventBus eventBus) {
        this.eventBus = eventBus;
        // A behavior subject starts with the empty list and replays the latest list, so
        // startObserving publishes the current state at once; the empty list gives a disabled
        // message.
        statusSubject = rx.subjects.BehaviorSubject.create(SurveillanceStatusList.EMPTY);
    }

    /**
     * Counts outside 1 to 4 leave the layout data null. The two-cell layout is built fresh on each
     * call, while three and four cells reuse the shared static layouts.
     */
    private LayoutData layoutForCount(int surveillanceCount) {
        LayoutData layoutData = null;
        switch (surveillanceCount) {
            case 1:
                layoutData = LayoutConstants.SINGLE_CELL_LAYOUT;
                break;
            case 2:
                layoutData = new LayoutData(LayoutConstants.BASE_FRAME,
                        new CellData[]{LayoutConstants.TWO_CELL_FIRST, LayoutConstants.TWO_CELL_SECOND});
                break;
            case 3:
                layoutData = threeCellLayout;
                break;
            case 4:
                layoutData = fourCellLayout;
                break;
        }
        return layoutData;
    }

    public void startObserving() {
        // Consecutive equal lists are dropped, so repeated identical updates post only one
        // message.
        subscription = statusSubject.distinctUntilChanged((Func2<SurveillanceStatusList, SurveillanceStatusList, Boolean>) Objects::equals).subscribe(this::publishStatus);
    }

    public void updateStatus(SurveillanceStatusList status) {
        statusSubject.onNext(status);
    }

    public void publishStatus(SurveillanceStatusList surveillanceList) {
        boolean enable = !surveillanceList.isEmpty();
        int arg = BooleanConverter.toInt(enable);

        SurveillanceLayout layout = null;
        if (enable) {
            LayoutData layoutData = layoutForCount(surveillanceList.size());
            SurveillanceLayout croupierLayout = new SurveillanceLayout(surveillanceList, layoutData);
            layout = croupierLayout;
        }
        // When the list is empty, the flag converts false and the layout object is null; a list of
        // 5 entries still posts, with null layout data inside.
        eventBus.post(Message2.obtain(3124, arg, layout));
    }
}
