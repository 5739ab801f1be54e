/*
 * Starts an APK upgrade download by running a DownloadTask on the URL, with no completion listener
 * attached.
 */
package com.jalrovik.flo.upgrade;

import android.content.Context;

public class AccountManager {

    public void startUpgrade(Context context, String url, boolean cancellable) {
        new com.jalrovik.flo.upgrade.DownloadTask(context, null, cancellable).execute(url);
    }
}
