/*
 * Custom row of five text cells that shows one diagnosis sample: bandwidth, loss, jitter, delay
 * and out-of-order rate. Cell size and colour come from styled attributes read once in the
 * constructor. They are applied through an Observable delivered on the main thread, and dispose
 * cancels that delivery if it has not happened yet. setValue formats a DiagnoseDetail into the
 * cells.
 */
package com.jalrovik.flo.netdiagnose;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovik.flo.R;

import rx.Observable;

import java.util.Arrays;
import java.util.Locale;

import vulture.nettool.DiagnoseResult.DiagnoseContent.DiagnoseDetail;

public class TableRow extends LinearLayout {
    private rx.subscriptions.CompositeSubscription disposables;
    private TextView bandView, lossView, jitterView, delayView, disorderView;

    public TableRow(Context context) {
        this(context, null);
    }

    public TableRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        disposables = new rx.subscriptions.CompositeSubscription();

        // Indexes 0, 1 and 2 of this styleable are read as height, colour and width; each falls
        // back to 0 when unset, and all three must be read before recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.jalrovik.flo.AppRes.Styleable.TableRow);
        int textColor = typedArray.getColor(1, 0);
        int textWidth = typedArray.getDimensionPixelSize(2, 0);
        int textHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();

        View v = LayoutInflater.from(context).inflate(R.layout.layout_tablerow, null);
        bandView = (TextView) v.findViewById(R.id.band);
        lossView = (TextView) v.findViewById(R.id.loss);
        jitterView = (TextView) v.findViewById(R.id.jitter);
        delayView = (TextView) v.findViewById(R.id.delay);
        disorderView = (TextView) v.findViewById(R.id.disorder);

        addView(v);

        // Because observeOn hands the five cells to the main looper, the styling happens after the
        // constructor returns rather than inline.
        disposables.add(createValueObservable()
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(v1 -> styleView(textWidth, textHeight, textColor, v1)));
    }

    private Observable<TextView> createValueObservable() {
        return Observable.from(Arrays.asList(bandView, lossView, jitterView, delayView, disorderView));
    }

    public void dispose() {
        if (disposables != null) {
            disposables.unsubscribe();
        }
    }

    private static void styleView(int textWidth, int textHeight, int textColor, TextView v) {
        v.setWidth(textWidth);
        v.setHeight(textHeight);
        v.setTextColor(textColor);
    }

    public void setValue(DiagnoseDetail value) {
        // Integer division truncates, so 512000 shows as 512K and 999 as 0K.
        bandView.setText(String.format(Locale.US, "%dK", value.setBandwidth / 1000));
        lossView.setText(String.format(Locale.US, "%d%%", value.lostRate));
        jitterView.setText(String.format(Locale.US, "%dms", value.jitter));
        delayView.setText(String.format(Locale.US, "%dms", value.rtt));
        // With no packets, the out-of-order cell shows 100% instead of dividing by zero.
        if (value.pktNum == 0) {
            disorderView.setText("100%");
        } else {
            // Per-mille rate: 3 out-of-order packets in 250 give 3000 / 250 = 12‰.
            int disorder = value.missorder * 1000 / value.pktNum;
            disorderView.setText(String.format(Locale.US, "%d‰", disorder));
        }
    }
}
