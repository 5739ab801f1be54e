/*
 * Uploads a zip of crash and log files as one background job. onPreExecute shows an "uploading"
 * toast on the UI thread. doInBackground gathers files through FeedbackFiles, writes them into a
 * uniquely named temp zip and POSTs it to the upload URL. onPostExecute then turns the Boolean
 * outcome into a success or failure toast.
 */
package com.jalrovik.flo.feedback;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.jalrovik.flo.R;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.util2.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedbackTask extends AsyncTask<Void, Void, Boolean> {
    private OkHttpClient httpClient;
    private final Context context;
    private final String userId;
    private String serverUrl;
    private String securityKey;
    private final AppConfig config;

    private static final Logger2 logger = LoggerManager.getLogger("FeedbackTask");

    public FeedbackTask(Context context,
                        OkHttpClient httpClient,
                        AppConfig config,
                        String userId,
                        String serverUrl,
                        String securityKey) {
        this.config = config;
        this.context = context;
        this.userId = userId;
        this.serverUrl = serverUrl;
        this.securityKey = securityKey;
        this.httpClient = httpClient;
    }

    /**
     * Order is newest Bugly trace, newest native dump, then all log files; with nothing found the
     * zip is written with no entries and is still uploaded.
     */
    private List<File> collectLogFiles() {
        List<File> files = new ArrayList<>();
        File buglyFile = FeedbackFiles.findLatestBuglyTrace(context);
        if (buglyFile != null) {
            files.add(buglyFile);
        }
        File tombFile = FeedbackFiles.findLatestNativeDump();
        if (tombFile != null) {
            files.add(tombFile);
        }
        files.addAll(FeedbackFiles.listLogFiles());
        if (files.isEmpty()) {
            return Collections.emptyList();
        }
        return files;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File zipFile = null;
        try {
            // The random UUID keeps temp names apart when several tasks run in parallel on the
            // thread pool.
            zipFile = File.createTempFile("feedback_" + UUID.randomUUID().toString(), ".zip");
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            List<File> logs = collectLogFiles();
            for (File log : logs) {
                // Entries use bare file names; the three name prefixes differ, so names taken from
                // different directories do not collide.
                zipOutputStream.putNextEntry(new ZipEntry(log.getName()));
                FileInputStream fileInputStream = new FileInputStream(log);
                IoUtil.copy(fileInputStream, zipOutputStream);
                IoUtil.closeQuietly(fileInputStream);
                zipOutputStream.closeEntry();
            }
            zipOutputStream.close();
        } catch (Exception e) {
            logger.debug("create zip file failed", e);
            return false;
        }

        if (zipFile != null && zipFile.exists()) {
            String moduleFlag = "floapp";
            String openType = moduleFlag + "-" + userId;
            String versionName = "1.5.0-447";
            // Example: user id "u1" gives "floapp-u1_1.5.0-447_" followed by device number,
            // display name and feedback extra, each joined by "_".
            String comments = openType + "_" + versionName + "_" + config.getDeviceNumber() + "_" + config.getDeviceDisplayName() + "_" + config.getFeedbackExtra();
            String uploadUrl = FeedbackFiles.buildUploadUrl(serverUrl, comments, securityKey);
            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .post(RequestBody.create(MediaType.parse("application/zip"), zipFile))
                    .build();
            // try-with-resources closes the response; only a 2xx status counts as success, and a
            // network IOException returns false.
            try (Response response = httpClient.newCall(request).execute()) {
                return response.isSuccessful();
            } catch (IOException e) {
                logger.debug("send feedback failed", e);
                return false;
            }
        }
        return false;
    }

    protected void showResult(Boolean result) {
        int email_sent_result = result ?
                R.string.feedback_success :
                R.string.feedback_failed;
        String email_sent_done = context.getResources().getString(email_sent_result);
        ToastUtil.show(context, email_sent_done);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ToastUtil.show(context, context.getString(R.string.uploading_log));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }


}
