/*
 * Downloads an APK from a URL on a background thread, shows its percentage in a progress dialog,
 * and opens the system installer once the file is fully written. onPreExecute builds the dialog on
 * the UI thread, doInBackground hands off to downloadApk, which publishes progress that
 * updateProgress pushes into the dialog, and onPostExecute or onCancelled dismisses the dialog and
 * notifies the listener. The context is held weakly and, like the listener, is cleared once the
 * task finishes or is cancelled.
 */
package com.jalrovik.flo.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.jalrovik.flo.R;
import com.jalrovik.flo.dialog.ProgressBarDialog;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private static final Logger2 LOG = LoggerManager.getLogger("UpgradeTask");
    /**
     * Weak so a running download does not keep an Activity alive; it is set to null after finish
     * or cancel, which is why callers check it.
     */
    private WeakReference<Context> contextRef;
    private ProgressBarDialog progressDialog;
    /**
     * Decides whether onPreExecute wires the dialog's negative button to cancel the task.
     */
    private boolean cancellable = true;
    private UpgradeCallback listener;

    public DownloadTask(Context context, UpgradeCallback listener, boolean cancellable) {
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
        this.cancellable = cancellable;
    }

    private void dismissDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Calls onCancelled directly so the dialog closes and the listener hears "canceled" at once;
     * onCancelled nulls the listener, so a later framework call does not notify twice.
     */
    private void onCancelClicked(View v) {
        cancel(true);
        onCancelled();
    }

    /**
     * Returns a status for onDownloadFinished, where only "SUC" in any case counts as success;
     * null comes back for a missing URL or a cancelled copy.
     */
    protected String downloadApk(String... values) {
        String uri = values[0];
        if (uri == null) {
            return null;
        } else {
            try {
                // string uri to url
                URL url = new URL(uri);

                // Open a connection to that URL.
                URLConnection ucon = url.openConnection();

                ucon.connect();

                // this will be useful for displaying download percentage
                // might be -1: server did not report the length
                int fileLength = ucon.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Fixed name under the app's external files dir, so each download replaces the
                // previous APK.
                File targetFile = new File(contextRef.get().getExternalFilesDir(null), "FloAppInstall.apk");
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                OutputStream output = new FileOutputStream(targetFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per 1024-byte chunk, so a cancel stops the copy within one read
                    // and leaves the partial file on disk.
                    if (isCancelled()) {
                        output.close();
                        input.close();
                        return null;
                    }

                    total += count;
                    // total is a long, so total * 100 cannot overflow int; 512000 of 1024000 bytes
                    // gives 51200000 / 1024000 = 50.
                    int currentProgress = (int) ((total * 100) / fileLength);
                    publishProgress(currentProgress);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                // The installer is started here, before onPostExecute runs on the UI thread.
                installApk(targetFile);
                return "SUC";
            } catch (Exception e) {
                e.printStackTrace();

                // Matched on the exception text, so a missing file or an HTTP 404 from the
                // connection yields "FNF" and every other failure "FED".
                if (e.toString().contains("FileNotFoundException")) {
                    return "FNF";
                }

                return "FED";
            }
        }
    }

    public void installApk(File apkFile) {
        if (contextRef.get() == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(FileProvider.getUriForFile(contextRef.get(), "com.jalrovik.flo.provider", apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        contextRef.get().startActivity(intent);
    }

    protected void onDownloadFinished(String result) {
        dismissDialog();

        if (null != listener) {
            listener.onFinished("finished");
            listener = null;
        }

        // Any result other than "SUC", including null from a cancelled copy, shows the failure
        // toast.
        if (!"suc".equalsIgnoreCase(result) && contextRef.get() != null) {
            com.jalrovik.flo.utils.ToastUtil.show(contextRef.get(), contextRef.get().getString(R.string.download_failed));
        }

        if (null != contextRef) {
            contextRef = null;
        }
    }

    protected void updateProgress(Integer... values) {
        if (null != contextRef) {
            LOG.debug("onProgressUpdate values " + values[0]);
            // Runs on the UI thread via onProgressUpdate with the percentage from downloadApk.
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadApk(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (null != contextRef) {
            contextRef = null;
        }

        dismissDialog();

        if (null != listener) {
            listener.onFinished("canceled");
            listener = null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onDownloadFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If the context is already gone, no dialog is created.
        if (null != contextRef.get()) {
            progressDialog = new ProgressBarDialog(contextRef.get());
            progressDialog.setTitle(contextRef.get().getString(R.string.downloading));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back and outside taps cannot close it; the only way out is the negative button,
            // present only when cancellable.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (cancellable) {
                progressDialog.setNegativeListener(this::onCancelClicked);
            }
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
