/*
 * Stores the enterprise type, a sync version and the enterprise id in a private preferences file;
 * the getters fall back to defaults when a key was never written, 0 for the version.
 */
package com.jalrovik.contacts;

import android.content.Context;
import android.content.SharedPreferences;

public class EnterprisePrefs {

    private final SharedPreferences preferences;

    public EnterprisePrefs(Context context) {
        preferences = context.getSharedPreferences("DB_VERSION", Context.MODE_PRIVATE);
    }

    public void setEnterpriseType(int enterpriseType) {
        preferences.edit().putInt("enterpriseType", enterpriseType).apply();
    }

    public void saveEnterprise(long version, String enterpriseId) {
        // The version and id go into one edit, so they are committed together; apply updates
        // memory at once and writes to disk in the background.
        preferences.edit()
                .putLong("KEY_VERSION_V2", version)
                .putString("enterpriseId", enterpriseId)
                .apply();
    }

    public int getEnterpriseType(int type) {
        return preferences.getInt("enterpriseType", type);
    }

    public long getVersion() {
        return preferences.getLong("KEY_VERSION_V2", 0);
    }

    public String getEnterpriseId() {
        return preferences.getString("enterpriseId", "");
    }

}
