/*
 * Value holder for one row of a settings list, with a fixed title, enabled flag and integer id.
 * The subtitle stays mutable so that a row can be updated in place, as SettingVideoActivity does
 * when a camera event arrives.
 */
package com.jalrovik.flo.activity.setting;

/**
 * 设置item
 *
 */

public class SettingItem {
    private final String title;
    private final boolean enabled;
    private final int id;
    private String subtitle;

    public SettingItem(String title, String subtitle,
                       boolean enabled, int id) {
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.id = id;
    }

    /**
     * Rows built this way start with an empty subtitle rather than null.
     */
    public SettingItem(String title, boolean enabled, int id) {
        this(title, "", enabled, id);
    }

    public String getTitle() {
        return title;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }
}
