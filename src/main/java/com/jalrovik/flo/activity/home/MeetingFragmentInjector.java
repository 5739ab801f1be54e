/*
 * Assigns MeetingFragment's package-private dependency fields, one field per method.
 * injectRestClient sets meetingApi (a DeviceApi) and injectLiveClient sets restClient (a
 * QrCodeApi). All five fields must be set before the fragment's views are created.
 */
package com.jalrovik.flo.activity.home;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.api.rest.sdk.QrCodeApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.room.RecordRepository;

public final class MeetingFragmentInjector {

    public static void injectEventBus(MeetingFragment fragment, EventBus eventBus) {
        fragment.eventBus = eventBus;
    }

    public static void injectRestClient(MeetingFragment fragment, DeviceApi meetingApi) {
        fragment.meetingApi = meetingApi;
    }

    public static void injectLiveClient(MeetingFragment fragment, QrCodeApi restClient) {
        fragment.restClient = restClient;
    }

    public static void injectConfig(MeetingFragment fragment, AppConfig appConfig) {
        fragment.appConfig = appConfig;
    }

    public static void injectRoomRepository(MeetingFragment fragment, RecordRepository roomRepository) {
        fragment.roomRepository = roomRepository;
    }
}
