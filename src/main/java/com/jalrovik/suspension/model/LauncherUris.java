/*
 * Content URIs of the launcher data provider; the activity's loader observes StatusInfo.
 */
package com.jalrovik.suspension.model;

import android.net.Uri;

public class LauncherUris {

    public static final Uri itemInfoUri = Uri.parse("content://com.jalrovik.launcher.data/ItemInfo");
    public static final Uri statusInfoUri = Uri.parse("content://com.jalrovik.launcher.data/StatusInfo");
    public static final Uri screenUri = Uri.parse("content://com.jalrovik.launcher.data/Screen");
}
