/*
 * Builds one RecordRepository around the FloRoomDatabase instance for the given context and
 * returns that same repository on every getRoomDao() call.
 */
package com.jalrovik.flo.module;

import android.content.Context;

import com.jalrovik.flo.room.FloRoomDatabase;
import com.jalrovik.flo.room.RecordRepository;

/**
 * 数据库对象Holder
 */
public class RoomDatabaseHolder {
    private RecordRepository repository;

    public RoomDatabaseHolder(Context context) {
        repository = new RecordRepository(FloRoomDatabase.getInstance(context));
    }

    public RecordRepository getRoomDao() {
        return repository;
    }
}
