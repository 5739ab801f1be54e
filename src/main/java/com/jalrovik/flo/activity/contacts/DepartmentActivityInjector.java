/*
 * Static setters that write an event bus, a device REST client, the app config and a contacts
 * manager straight into a DepartmentActivity's package-visible fields. Each call only overwrites
 * that one field, so the activity reads null there until its setter has run.
 */
package com.jalrovik.flo.activity.contacts;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.ContactsManager;

public final class DepartmentActivityInjector {
    public static void injectEventBus(final DepartmentActivity instance, final EventBus conferenceHelper) {
        instance.conferenceHelper = conferenceHelper;
    }
    
    public static void injectRestClient(final DepartmentActivity instance, final DeviceApi restService) {
        instance.restService = restService;
    }
    
    public static void injectConfig(final DepartmentActivity instance, final AppConfig config) {
        instance.config = config;
    }
    
    public static void injectProcessor(final DepartmentActivity instance, final ContactsManager appComponent) {
        instance.appComponent = appComponent;
    }
}
