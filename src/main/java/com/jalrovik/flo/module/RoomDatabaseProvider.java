package com.jalrovik.flo.module;

import com.jalrovik.flo.room.RecordRepository;

/**
 * 提供数据库对象Room
 */
public final class RoomDatabaseProvider implements b.a.a_2<RecordRepository> {
    private RoomDatabaseHolder holder;

    public static RecordRepository provideRoomDao(RoomDatabaseHolder holder) {
        return b.a.b_2.a(holder.getRoomDao(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public RecordRepository getRoomDao() {
        return b.a.b_2.a(holder.getRoomDao(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RecordRepository b() {
        return getRoomDao();
    }
}
