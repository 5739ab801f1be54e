/*
 * Static setters that write an event bus, AppConfig and a RecordRepository directly into
 * DialFragment fields; each assignment stands alone and a field stays unset until its setter runs.
 */
package com.jalrovik.flo.activity.home;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.room.RecordRepository;

@SuppressWarnings("ALL")
public final class DialFragmentInjector {
  public static void injectEventBus(DialFragment receiver, EventBus sdkClient) {
    receiver.sdkClient = sdkClient;
  }

  public static void injectConfig(DialFragment receiver, AppConfig appConfig) {
    receiver.appConfig = appConfig;
  }

  public static void injectRoomRepository(DialFragment receiver, RecordRepository callRecordDao) {
    receiver.callRecordDao = callRecordDao;
  }
}
