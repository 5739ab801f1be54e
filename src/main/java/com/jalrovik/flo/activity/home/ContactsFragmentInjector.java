/*
 * Static setters that write an event bus, a DeviceApi client, AppConfig and a ContactsManager
 * directly into ContactsFragment fields. Each call is independent of the others, so order does not
 * matter, but a field stays unset until its setter runs.
 */
package com.jalrovik.flo.activity.home;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.ContactsManager;

@SuppressWarnings("ALL")
public final class ContactsFragmentInjector {
  public static void injectEventBus(ContactsFragment receiver, EventBus rxBus) {
    receiver.rxBus = rxBus;
  }

  public static void injectRestClient(ContactsFragment receiver, DeviceApi restClient) {
    receiver.restClient = restClient;
  }

  public static void injectConfig(ContactsFragment receiver, AppConfig appConfig) {
    receiver.appConfig = appConfig;
  }

  public static void injectProcessor(ContactsFragment receiver, ContactsManager component) {
    receiver.component = component;
  }
}
