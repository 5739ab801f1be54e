/*
 * Fetches online presence for the contacts whose device has a supported type and a device ID,
 * using one REST call keyed by device ID. It then writes each returned name into the matching
 * ContactInfo.presence in place. The Single emits false without any request when no contact
 * qualifies. Otherwise it emits true once the response has been applied, even if nothing matched.
 */
package com.jalrovik.flo.activity.contacts.helper;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.data.ItemList;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.ContactInfo;

import rx.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PresenceHelper {
    private final DeviceApi restClient;

    private final AppConfig configStore;

    public PresenceHelper(DeviceApi restClient, AppConfig configStore) {
        this.restClient = restClient;
        this.configStore = configStore;
    }

    public Single<Boolean> queryPresence(final List<ContactInfo> items) {
        // Keyed by deviceId. If two contacts share an ID, the later one replaces the earlier, so
        // only it receives presence.
        final Map<String, ContactInfo> presenceItems = new ArrayMap<>(items.size());
        for (ContactInfo item : items) {
            if (TextUtils.isEmpty(item.deviceId) || !isSupportedDevice(item.deviceType)) {
                continue;
            }

            presenceItems.put(item.deviceId, item);
        }

        if (presenceItems.isEmpty()) {
            return Single.just(false);
        }

        List<String> numbers = new ArrayList<>(presenceItems.keySet());
        // The ID list goes out together with configStore.getSecurity(). The map is captured so the
        // response can be matched back to the contacts.
        return restClient.queryPresence(configStore.getSecurity(), numbers)
                .map(response -> applyPresence(presenceItems, response));
    }


    private static Boolean applyPresence(Map<String, ContactInfo> items, ItemList resp) {
        Log.i("PresenceHelper","queryPresence:" + resp);
        // Response entries with an empty identifier, or one that is not in the request map, are
        // skipped. The others set presence from the entry's name.
        for (ItemList.Item item : resp.items()) {
            if (TextUtils.isEmpty(item.identifier())) {
                continue;
            }

            ContactInfo contactInfo = items.get(item.identifier());
            if (contactInfo == null) {
                continue;
            }

            contactInfo.presence = item.name();
        }

        return true;
    }

    // Device types whose presence is queried
    private boolean isSupportedDevice(String deviceType) {
        // The match ignores case, and equalsIgnoreCase returns false for null, so a contact with
        // no device type is never queried.
        return ("HARD" .equalsIgnoreCase(deviceType)
                || "BRUCE".equalsIgnoreCase(deviceType)
                || "TVBOX".equalsIgnoreCase(deviceType)
                || "NEMONO".equalsIgnoreCase(deviceType));
    }

}
