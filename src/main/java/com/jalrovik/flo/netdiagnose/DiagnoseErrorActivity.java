/*
 * Error screen shown when a diagnosis fails, offering a fresh run or a way back.
 */
package com.jalrovik.flo.netdiagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.flo.R;

public class DiagnoseErrorActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose_error);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.net_diagnose_error));
        findViewById(R.id.rediagnose).setOnClickListener(this::startRediagnose);
        findViewById(R.id.back).setOnClickListener(this::close);
    }

    private void startRediagnose(View v) {
        // Starts a new run on top of this screen; unlike the result screen, this one is not
        // finished, so going back from the new run returns here.
        startActivity(new Intent(this, RealDiagnoseActivity.class));
    }

    private void close(View v) {
        finish();
    }
}
