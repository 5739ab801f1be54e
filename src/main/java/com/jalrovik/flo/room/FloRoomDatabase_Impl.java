/*
 * Concrete database behind FloRoomDatabase: it tells Room how to create, validate and open the
 * single records table, keyed by remoteUri. createOpenHelper wraps a RoomOpenHelper around schema
 * version 1; on first creation createAllTables runs, and on a version upgrade Room either runs
 * migrations followed by validateMigration or, with destructive fallback, dropAllTables then
 * createAllTables. recordDao lazily builds one RecordDaoImpl shared by all callers.
 */
package com.jalrovik.flo.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class FloRoomDatabase_Impl extends FloRoomDatabase {
  private volatile RecordDao _recordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `records`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Only remoteUri is a primary key, so there is one row per uri; the NOT NULL flags here
        // must match the notNull arguments in validateMigration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`remoteUri` TEXT NOT NULL, `remoteName` TEXT, `numberType` TEXT, `remoteNumber` TEXT, `startTime` INTEGER NOT NULL, `countryCode` TEXT, `profile` TEXT, `callDirection` INTEGER NOT NULL, PRIMARY KEY(`remoteUri`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to RoomOpenHelper below; on open
        // Room compares them to detect a stored schema that no longer matches this code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d5c1ea78c1447ceca7653902baadc4f2\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the database and starts invalidation tracking before the registered callbacks
        // run, so a callback that queries sees a working database.
        mDatabase = db;
        FloRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRecords = new HashMap<String, TableInfo.Column>(8);
        // Arguments are name, SQL type, notNull and primary-key position; remoteUri is key column
        // 1, the others 0.
        _columnsRecords.put("remoteUri", new TableInfo.Column("remoteUri", "TEXT", true, 1));
        _columnsRecords.put("remoteName", new TableInfo.Column("remoteName", "TEXT", false, 0));
        _columnsRecords.put("numberType", new TableInfo.Column("numberType", "TEXT", false, 0));
        _columnsRecords.put("remoteNumber", new TableInfo.Column("remoteNumber", "TEXT", false, 0));
        _columnsRecords.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsRecords.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0));
        _columnsRecords.put("profile", new TableInfo.Column("profile", "TEXT", false, 0));
        _columnsRecords.put("callDirection", new TableInfo.Column("callDirection", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecords = new TableInfo("records", _columnsRecords, _foreignKeysRecords, _indicesRecords);
        final TableInfo _existingRecords = TableInfo.read(_db, "records");
        // Any difference in columns, types, nullability, keys, foreign keys or indices aborts the
        // open, with both schemas in the message.
        if (! _infoRecords.equals(_existingRecords)) {
          throw new IllegalStateException("Migration didn't properly handle records(com.jalrovik.flo.data.CallRecord).\n"
                  + " Expected:\n" + _infoRecords + "\n"
                  + " Found:\n" + _existingRecords);
        }
      }
    }, "d5c1ea78c1447ceca7653902baadc4f2", "d12e03941f4fcb89d061e4d9a4952275");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of the records table are notified after writes to it.
    return new InvalidationTracker(this, "records");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `records`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed and VACUUM runs only when no outer
      // transaction is open, since SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      // Double-checked creation on the volatile field: the lock is taken only while no DAO exists
      // yet, so every caller gets the same instance.
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }
}
