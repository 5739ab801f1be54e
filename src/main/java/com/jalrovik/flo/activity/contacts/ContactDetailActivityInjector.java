/*
 * Static setters that write an event bus, a device REST client, the app config and a contacts
 * manager straight into a ContactDetailActivity's package-visible fields. Each call only
 * overwrites that one field, so the activity reads null there until its setter has run, and a
 * later call replaces the earlier value.
 */
package com.jalrovik.flo.activity.contacts;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.ContactsManager;

public final class ContactDetailActivityInjector {
    public static void injectEventBus(final ContactDetailActivity instance, final EventBus conferenceHelper) {
        instance.conferenceHelper = conferenceHelper;
    }
    
    public static void injectRestClient(final ContactDetailActivity instance, final DeviceApi restService) {
        instance.restService = restService;
    }
    
    public static void injectConfig(final ContactDetailActivity instance, final AppConfig config) {
        instance.config = config;
    }
    
    public static void injectProcessor(final ContactDetailActivity instance, final ContactsManager appComponent) {
        instance.appComponent = appComponent;
    }
}
