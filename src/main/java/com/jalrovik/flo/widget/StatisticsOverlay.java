/*
 * Shows call statistics in a panel inflated lazily from a ViewStub, with a radio group that picks
 * one category. toggle opens or closes the panel, and while it is open a 2-second timer posts a
 * message on the EventBus. Maps passed to update or updateStatistics are stored, and the selected
 * category's text is shown. Picking a category re-reads the last stored map on a computation
 * thread and shows the result on the main thread, and dispose stops the timer and that selection
 * work.
 */
package com.jalrovik.flo.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;

import com.jalrovik.flo.R;

import rx.Observable;
import rx.Subscription;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 通话统计信息界面.
 */
public class StatisticsOverlay {

    private final ViewStub viewStub;
    private View overlayView;
    private TextView statisticsText;
    private final EventBus reporter;
    private Subscription hideTimer;

    private boolean visible;

    /**
     * Only the dba category uses this buffer, appending each update so its text grows until
     * resetBuffer replaces it.
     */
    private StringBuilder textBuffer;

    /**
     * Starts on R.id.vout, whose text comes from the videoTxStatisticsList entry.
     */
    private int selectedType = R.id.vout;

    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Last map accepted by updateStatistics; selectType reads it so a newly picked tab shows data
     * without waiting for the next update. It is null until an update arrives while the panel is
     * visible.
     */
    private Map<String, Object> statistics;

    public StatisticsOverlay(ViewStub viewStub, EventBus reporter) {
        this.viewStub = viewStub;
        this.reporter = reporter;
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        this.textBuffer = new StringBuilder();
    }

    private String textFor(Integer type) {
        return extractText(statistics, type);
    }

    /**
     * Returns null for a null map or an unmapped id; entries are cast to String, so a non-string
     * value throws ClassCastException.
     */
    private String extractText(Map<String, Object> statistics, int type) {
        if (statistics == null) {
            return null;
        }

        if (type == R.id.vout) {

            return (String) statistics.get("videoTxStatisticsList");
        } else if (type == R.id.vin) {
            return (String) statistics.get("videoRxStatisticsList");
        } else if (type == R.id.aout) {

            return (String) statistics.get("audioTxStatisticsList");
        } else if (type == R.id.ain) {

            return (String) statistics.get("audioRxStatisticsList");
        } else if (type == R.id.roster) {

            return (String) statistics.get("layoutStatistics");
        } else if (type == R.id.signal) {

            // The signal tab joins two entries, NAT first.
            return (String) statistics.get("natStatistics") + (String) statistics.get("signalStatistics");
        } else if (type == R.id.resource) {

            return (String) statistics.get("resourceStatistics");
        } else if (type == R.id.dba) {

            // Unlike every other tab, dba accumulates: each call appends, so repeated updates show
            // all received dba text.
            String dbaStatistics = (String) statistics.get("dbaStatistics");
            textBuffer.append(dbaStatistics);

            return textBuffer.toString();
        }

        return null;
    }

    /**
     * Clearing the buffer first means switching to dba starts from just the latest stored entry.
     */
    private void selectType(int section) {
        selectedType = section;
        resetBuffer(selectedType);

        // Empty results are filtered out so the TextView keeps its previous text; each
        // subscription stays in the composite until dispose.
        subscriptions.add(Observable.just(selectedType)
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(this::textFor)
                .filter(StatisticsOverlay::isNonEmpty)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showTextDirect));

    }

    private void onHideClicked(View view) {
        toggle();
    }

    private void onTypeChecked(RadioGroup group, int checkedId) {
        selectType(checkedId);
    }

    private void reportTimeout(Long i) {
        reporter.post(Message2.obtain(3116));
    }

    private void showText(String text) {
        statisticsText.setText(text);
    }

    /**
     * Other ids leave the buffer alone, so the accumulated dba text survives switching tabs until
     * dba is selected again.
     */
    private void resetBuffer(int i) {
        if (i == R.id.dba) {
            textBuffer = new StringBuilder();
        }
    }

    private void showTextDirect(String text) {
        statisticsText.setText(text);
    }

    private static Boolean isNonEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * A ViewStub inflates only once, so overlayView doubles as the inflated flag; listeners are
     * wired only on the first show.
     */
    private void ensureInflated() {
        if (overlayView == null) {
            overlayView = viewStub.inflate();
            statisticsText = overlayView.findViewById(R.id.statistics);
            RadioGroup radioGroup = overlayView.findViewById(R.id.radio_group);
            radioGroup.setOnCheckedChangeListener(this::onTypeChecked);

            View hide = overlayView.findViewById(R.id.hide);
            hide.setOnClickListener(this::onHideClicked);
        }

        overlayView.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            // Clearing the text means a reopened panel shows nothing stale until new data arrives.
            statisticsText.setText("");
        }
    }

    public void toggle() {
        // The hide button calls toggle too, so both paths share this flag.
        visible = !visible;
        if (visible) {
            ensureInflated();
            // Posts message 3116 every 2 seconds while the panel is shown, so its statistics are
            // refreshed; hiding the panel stops it.
            hideTimer = Observable.interval(2000L, TimeUnit.MILLISECONDS).subscribe(this::reportTimeout);
        } else {
            hidePanel();
            // hideTimer is null until the panel has been shown once.
            if (hideTimer != null) {
                hideTimer.unsubscribe();
            }
        }
    }

    public void updateStatistics(Map<String, Object> statistics) {
        // Updates while hidden or never inflated are dropped, and the stored map keeps the last
        // visible one.
        if (overlayView == null || overlayView.getVisibility() != View.VISIBLE) {
            return;
        }

        this.statistics = statistics;
        String text = extractText(statistics, selectedType);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Posting to the TextView runs setText on the UI thread whatever thread delivered the
        // statistics.
        statisticsText.post(() -> showText(text));
    }

    public void update(Map<String, Object> statistics) {
        updateStatistics(statistics);
    }

    /**
     * Leaves the panel's visibility and stored map unchanged.
     */
    public void dispose() {
        if (hideTimer != null) {
            hideTimer.unsubscribe();
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
