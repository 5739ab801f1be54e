/*
 * Static setters that write an event bus, a device REST client, the app config and a contacts
 * manager into SearchContactActivity's package-visible fields. Each call only overwrites that one
 * field. onCreate reads nemoClient, restClient and configStore right after injection, so these
 * must have run by then.
 */
package com.jalrovik.flo.activity.contacts;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.ContactsManager;

public final class SearchContactActivityInjector {
    public static void injectEventBus(final SearchContactActivity instance, final EventBus nemoClient) {
        instance.nemoClient = nemoClient;
    }
    
    public static void injectRestClient(final SearchContactActivity instance, final DeviceApi restClient) {
        instance.restClient = restClient;
    }
    
    public static void injectConfig(final SearchContactActivity instance, final AppConfig configStore) {
        instance.configStore = configStore;
    }
    
    public static void injectProcessor(final SearchContactActivity instance, final ContactsManager appModule) {
        instance.appModule = appModule;
    }
}
