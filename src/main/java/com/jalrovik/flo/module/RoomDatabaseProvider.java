/*
 * Hands Dagger a RecordRepository taken from a RoomDatabaseHolder, and turns a null result into a
 * NullPointerException with Dagger's standard message instead of returning it.
 */
package com.jalrovik.flo.module;

import com.jalrovik.flo.room.RecordRepository;

/**
 * 提供数据库对象Room
 */
public final class RoomDatabaseProvider implements dagger.internal.Factory<RecordRepository> {
    private RoomDatabaseHolder holder;

    public RoomDatabaseProvider(RoomDatabaseHolder holder) {
        this.holder = holder;
    }

    /**
     * Performs the same null-checked lookup on a caller-supplied holder, so it needs no factory
     * instance.
     */
    public static RecordRepository provideRoomDatabase(RoomDatabaseHolder holder) {
        return dagger.internal.Preconditions.checkNotNull(holder.getRoomDao(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public RecordRepository getRoomDao() {
        return dagger.internal.Preconditions.checkNotNull(holder.getRoomDao(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RecordRepository get() {
        return getRoomDao();
    }
}
