/*
 * Shows the per-test send and receive figures of a finished diagnosis as two four-row tables. The
 * two lists arrive as parcelable extras from the result screen and are passed straight to a
 * TableView each. The rows of both tables are disposed when the activity is destroyed.
 */
package com.jalrovik.flo.netdiagnose;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.flo.R;

import java.util.ArrayList;

import vulture.nettool.DiagnoseResult.DiagnoseContent.DiagnoseDetail;

public class DiagnoseDetailActivity extends Activity {

    private TableView sendTable;
    private TableView receiveTable;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose_detail);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.net_diagnose_detail));
        receiveTable = (TableView) findViewById(R.id.net_receive_quality);
        sendTable = (TableView) findViewById(R.id.net_send_quality);

        // Either extra may be missing and come back null; TableView.setValue then returns without
        // touching its rows.
        ArrayList<DiagnoseDetail> sendResult = getIntent().getParcelableArrayListExtra("sendResult");
        ArrayList<DiagnoseDetail> recvResult = getIntent().getParcelableArrayListExtra("recvResult");

        receiveTable.setValue(recvResult);
        sendTable.setValue(sendResult);

        findViewById(R.id.back).setOnClickListener(this::close);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops the styling subscriptions that each TableRow started in its constructor.
        receiveTable.dispose();
        sendTable.dispose();
    }

    private void close(View v) {
        finish();
    }
}
