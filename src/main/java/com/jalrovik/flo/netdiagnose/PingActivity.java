/*
 * Runs pings through PingTool, which is tied to the input view and reports back through the
 * PingListener callbacks, and writes each result line into a scrolling text view. Each callback
 * hops to the UI thread before touching the view. lineCount is kept in step with the appended
 * lines so the view can follow the newest output.
 */
package com.jalrovik.flo.netdiagnose;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.flo.R;

import vulture.nettool.PingListener;
import vulture.nettool.PingTool;

public class PingActivity extends Activity implements PingListener {
    private PingTool pinger;
    TextView resultView;
    private int lineCount;
    private int lineHeight;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.net_ping));
        resultView = (TextView) findViewById(R.id.ping_result);
        // Read once; the scroll math in appendLine assumes that every line has this height.
        lineHeight = resultView.getLineHeight();
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.back).setOnClickListener(this::close);
        pinger = new PingTool(findViewById(R.id.ping_input), this);
        // unbind in onDestroy releases what bind sets up here.
        pinger.bind();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        pinger.unbind();
    }

    private void close(View v) {
        finish();
    }

    @Override public void onPingStart() {
        runOnUiThread(this::showStarted);
    }

    @Override public void onLine(String res) {
        runOnUiThread(() -> showPingLine(res));
    }

    @Override public void onPingStop() {
        runOnUiThread(this::showStopped);
    }

    private void showStarted() {
        resultView.setText("");
        resultView.append("start ping");
        // The "start ping" header counts as the first line.
        lineCount = 1;
        resultView.scrollTo(0, 0);
    }

    private void showPingLine(String res) {
        appendLine(res);
    }

    private void showStopped() {
        resultView.append("\nstop ping");
    }

    private void appendLine(String line) {
        resultView.append("\n" + line);
        ++lineCount;
        // keep the last line in view once the text outgrows the view
        int bottom = lineCount * lineHeight;
        int height = resultView.getHeight();
        if (bottom > height) {
            // Example: with 40 px lines, 12 lines give a bottom of 480; in a 400 px view this
            // scrolls to 80, leaving the last line at the bottom edge.
            resultView.scrollTo(0, bottom - height);
        }
    }
}
