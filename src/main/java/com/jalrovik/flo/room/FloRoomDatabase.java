/*
 * Gives the process one shared Room database over the file flo.db, created lazily by getInstance
 * with double-checked locking on the volatile field, so concurrent first calls build it only once.
 * Callers reach the record table through recordDao().
 */
package com.jalrovik.flo.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public abstract class FloRoomDatabase extends RoomDatabase {

    private static final Logger2 logger = LoggerManager.getLogger("FloRoomDatabase");
    private static volatile FloRoomDatabase instance;

    public static FloRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FloRoomDatabase.class) {
                if (instance == null) {
                    // Main-thread queries are allowed, and a schema version change without a
                    // migration drops and recreates the tables, losing stored records; the
                    // callback only logs creation and each open.
                    instance = Room.databaseBuilder(context,
                            FloRoomDatabase.class, "flo.db")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .addCallback(new Callback() {
                                @Override
                                public void onCreate(SupportSQLiteDatabase db) {
                                    super.onCreate(db);
                                    logger.debug("Room onCreate");
                                }

                                @Override
                                public void onOpen(SupportSQLiteDatabase db) {
                                    super.onOpen(db);
                                    logger.debug("Room onOpen");
                                }
                            })
                            .build();
                }
            }
        }
        return instance;
    }


    public abstract RecordDao recordDao();

}
