/*
 * Declares only getDisplayName, so code holding a NemoInfo can show a device's name without
 * depending on the full record.
 */
package com.jalrovik.api.rest.sdk.data;

/**
 * What the app reads back from its own device record; ConferenceInfo2 carries the full record.
 */
public abstract class NemoInfo {
    public abstract String getDisplayName();
}
