/*
 * Connects a ping address field and a start button: the button toggles a ping of the typed
 * address, which runs through Runtime.exec on one background thread and sends each output line to
 * a PingListener. bind must be called before clicks and text edits have any effect. unbind clears
 * the listener, stops any running ping and shuts the executor down. The running flag, the listener
 * and the process are shared between the UI thread and the background thread.
 */
package vulture.nettool;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalrovik.flo.R;
import com.jalrovik.util2.IoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingTool implements TextWatcher {
    private EditText addressInput;
    private Button startButton;
    /**
     * Volatile because unbind clears it on the UI thread while the background thread reads it;
     * runCommand copies it to a local before each call, so a concurrent unbind cannot null it
     * between the check and the call.
     */
    private volatile PingListener listener;
    private boolean running;
    private Process process;
    private ExecutorService executor;

    public PingTool(View view, PingListener listener) {
        this.listener = listener;
        addressInput = view.findViewById(R.id.ping_address_input);
        startButton = view.findViewById(R.id.ping_start);
        executor = Executors.newSingleThreadExecutor();
        // move cursor to the end of address
        addressInput.setSelection(addressInput.getText().length());
    }

    private void onStartClick(View view) {
        hideKeyboard();
        toggle();
    }

    private void runInBackground(String command) {
        // After unbind the listener is null, so a later toggle returns here without submitting
        // work to the shut-down executor.
        if (listener == null) return;
        executor.execute(() -> runCommand(command));
    }

    private void runCommand(String command) {
        PingListener starting = listener;
        if (starting != null) starting.onPingStart();
        Runtime runtime = Runtime.getRuntime();
        BufferedReader stdout = null;
        BufferedReader stderr = null;
        try {
            process = runtime.exec(command);
            stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Reads stdout first; once it has ended, readLine keeps returning null, so each later
            // pass reads stderr until both streams are exhausted. Clearing running or the listener
            // ends the loop before the next read.
            while (running&&listener != null) {
                // ping success or failure info
                String line = stdout.readLine();
                if (line == null) {
                    // ping error info;
                    line = stderr.readLine();
                    if (line == null) {
                        // both streams ended: the process has exited
                        break;
                    }
                }
                PingListener current = listener;
                if (current != null) current.onLine(line);
            }
            if (running) {
                // the process ended by itself: return the button to its start state on the UI thread
                startButton.post(() -> {
                    // Checked again on the UI thread because the user may have pressed stop in the
                    // meantime, and toggling then would start a new ping.
                    if (running) toggle();
                });
            }
        } catch (IOException e) {
            PingListener current = listener;
            if (current != null) current.onLine(e.getMessage());
        } finally {
            IoUtil.closeQuietly(stderr, stdout);
        }
    }

    private void stopPing() {
        if (listener != null) listener.onPingStop();
        if (process != null) {
            process.destroy();
        }
    }

    private void toggle() {
        // Flipped first so that both the label and the branch below reflect the new state.
        running = !running;
        startButton.setText(startButton.getContext().getString(
                running ? R.string.net_diagnose_ping_stop : R.string.net_diagnose_ping_start));
        if (running) {
            runInBackground("ping " + addressInput.getText());
        } else {
            stopPing();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) addressInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(addressInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void bind() {
        startButton.setOnClickListener(this::onStartClick);
        addressInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the button enabled only while the address field is non-empty.
        startButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void unbind() {
        // The listener and running are cleared before stopPing, so the background loop stops and
        // no end-of-ping toggle is posted; with the listener gone, onPingStop is not called.
        listener = null;
        running = false;
        addressInput.removeTextChangedListener(this);
        stopPing();
        // Accepts no new pings; a ping task already running is not interrupted by this call.
        executor.shutdown();
    }
}
