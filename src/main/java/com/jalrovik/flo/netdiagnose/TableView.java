/*
 * Fixed table of four TableRows, each paired with a divider, inflated from a layout. setValue
 * fills the rows with the last group of up to four samples and hides the unused rows together with
 * their dividers. dispose forwards to every row.
 */
package com.jalrovik.flo.netdiagnose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrovik.flo.R;

import java.util.Arrays;
import java.util.List;

import vulture.nettool.DiagnoseResult.DiagnoseContent.DiagnoseDetail;

public class TableView extends RelativeLayout {
    /**
     * Kept in the same order as dividers, so index i of each list belongs to the same table line.
     */
    private List<TableRow> rows;
    private List<View> dividers;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View pane = LayoutInflater.from(context).inflate(R.layout.layout_tableview, null);
        View divider1 = pane.findViewById(R.id.divider1);
        TableRow row1 = (TableRow) pane.findViewById(R.id.row1);
        View divider2 = pane.findViewById(R.id.divider2);
        TableRow row2 = (TableRow) pane.findViewById(R.id.row2);
        View divider3 = pane.findViewById(R.id.divider3);
        TableRow row3 = (TableRow) pane.findViewById(R.id.row3);
        View divider4 = pane.findViewById(R.id.divider4);
        TableRow row4 = (TableRow) pane.findViewById(R.id.row4);
        rows = Arrays.asList(row1, row2, row3, row4);
        dividers = Arrays.asList(divider1, divider2, divider3, divider4);
        addView(pane);
    }

    public void dispose() {
        for (TableRow row : rows) {
            row.dispose();
        }
    }

    public void setValue(List<DiagnoseDetail> value) {
        // A null or empty list leaves the rows and dividers as they were.
        if (value == null  || value.isEmpty()) return;
        // only the last group of up to four entries fits into the table
        value = value.subList(roundDownToMultiple(value.size(), 4), value.size());

        // Example: 6 samples give a start of 4, so samples 5 and 6 fill rows 1 and 2, and the loop
        // below hides rows 3 and 4.
        for (int i = 0; i < value.size(); i++) {
            DiagnoseDetail detail = value.get(i);
            TableRow row = rows.get(i);
            row.setValue(detail);
            row.setVisibility(View.VISIBLE);
            dividers.get(i).setVisibility(View.VISIBLE);
        }
        for (int i = value.size(); i < rows.size(); i++) {
            rows.get(i).setVisibility(View.GONE);
            dividers.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index where the last block of up to mult items starts. For example, 8 gives 4
     * and 4 gives 0, because a full last block steps back one, while 6 gives 4 and 3 gives 0. A
     * nonzero size therefore never yields size itself, so the sublist is never empty.
     */
    private int roundDownToMultiple(int size, int mult) {
        if (size == 0) return 0;
        int mod = size / mult;
        if (size % mult == 0 && mod >= 1) {
            return (mod - 1) * mult;
        } else {
            return mod * mult;
        }
    }
}
