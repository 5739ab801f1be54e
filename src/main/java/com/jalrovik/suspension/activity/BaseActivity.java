package com.jalrovik.suspension.activity;

import android.app.Activity;

/**
 * Plain framework Activity (not AppCompat) under the suspension screens, so they can use the
 * translucent platform theme and the framework LoaderManager.
 */
public class BaseActivity extends Activity {
}
