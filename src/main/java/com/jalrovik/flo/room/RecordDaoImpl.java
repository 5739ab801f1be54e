/*
 * Runs each RecordDao operation as SQL on the records table through the RoomDatabase passed in.
 * Reads acquire a pooled query, bind the argument, walk the cursor and map each row by column name
 * into a CallRecord, then close the cursor and release the query in finally. Writes go through two
 * adapters built once in the constructor, each used inside a transaction that commits only if no
 * exception escapes.
 */
package com.jalrovik.flo.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrovik.flo.data.CallRecord;

import java.util.ArrayList;
import java.util.List;

public final class RecordDaoImpl implements RecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallRecord> __insertionAdapterOfCallRecord;

  private final EntityDeletionOrUpdateAdapter<CallRecord> __deletionAdapterOfCallRecord;

  public RecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE on the primary key: saving a record whose remoteUri already exists
    // replaces that whole row rather than failing.
    this.__insertionAdapterOfCallRecord = new EntityInsertionAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `records`(`remoteUri`,`remoteName`,`numberType`,`remoteNumber`,`startTime`,`countryCode`,`profile`,`callDirection`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        // Bind positions 1 to 8 follow the column list in createQuery; reordering either side
        // shifts values into the wrong columns.
        if (value.getRemoteUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteUri());
        }
        if (value.getRemoteName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemoteName());
        }
        if (value.getNumberType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumberType());
        }
        if (value.getRemoteNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemoteNumber());
        }
        // startTime and callDirection are bound with no null check, matching their NOT NULL
        // columns.
        stmt.bindLong(5, value.getStartTime());
        if (value.getCountryCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountryCode());
        }
        if (value.getProfile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProfile());
        }
        stmt.bindLong(8, value.getCallDirection());
      }
    };
    // Deletes by remoteUri alone; the other fields of the record passed in are ignored, and a uri
    // with no row deletes nothing.
    this.__deletionAdapterOfCallRecord = new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `records` WHERE `remoteUri` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        if (value.getRemoteUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteUri());
        }
      }
    };
  }

  @Override
  public CallRecord findByRemoteNumber(String remoteNumber) {
    // No ORDER BY, so if several rows share a number SQLite decides which one LIMIT 1 keeps.
    final String _sql = "SELECT * FROM records WHERE remoteNumber=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds SQL NULL, and remoteNumber = NULL is never true, so the result is then
    // null.
    if (remoteNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are looked up by name once, before reading rows; a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfRemoteUri = _cursor.getColumnIndexOrThrow("remoteUri");
      final int _cursorIndexOfRemoteName = _cursor.getColumnIndexOrThrow("remoteName");
      final int _cursorIndexOfNumberType = _cursor.getColumnIndexOrThrow("numberType");
      final int _cursorIndexOfRemoteNumber = _cursor.getColumnIndexOrThrow("remoteNumber");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfCallDirection = _cursor.getColumnIndexOrThrow("callDirection");
      final CallRecord _result;
      if(_cursor.moveToFirst()) {
        final String _tmpRemoteUri;
        _tmpRemoteUri = _cursor.getString(_cursorIndexOfRemoteUri);
        final String _tmpRemoteName;
        _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
        final String _tmpNumberType;
        _tmpNumberType = _cursor.getString(_cursorIndexOfNumberType);
        final String _tmpRemoteNumber;
        _tmpRemoteNumber = _cursor.getString(_cursorIndexOfRemoteNumber);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        final int _tmpCallDirection;
        _tmpCallDirection = _cursor.getInt(_cursorIndexOfCallDirection);
        // The constructor takes profile before startTime and countryCode, unlike the table's
        // column order.
        _result = new CallRecord(_tmpRemoteUri,_tmpRemoteName,_tmpNumberType,_tmpRemoteNumber,_tmpProfile,_tmpStartTime,_tmpCountryCode,_tmpCallDirection);
      } else {
        // No matching row gives null, not an empty record.
        _result = null;
      }
      return _result;
    } finally {
      // release hands the query back to Room's shared pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallRecord> findAll() {
    // Rows without a number are left out, and the newest startTime comes first; an empty table
    // yields an empty list, never null.
    final String _sql = "SELECT * FROM records WHERE remoteNumber IS NOT NULL ORDER BY startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRemoteUri = _cursor.getColumnIndexOrThrow("remoteUri");
      final int _cursorIndexOfRemoteName = _cursor.getColumnIndexOrThrow("remoteName");
      final int _cursorIndexOfNumberType = _cursor.getColumnIndexOrThrow("numberType");
      final int _cursorIndexOfRemoteNumber = _cursor.getColumnIndexOrThrow("remoteNumber");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfCallDirection = _cursor.getColumnIndexOrThrow("callDirection");
      // Capacity is the row count, so the list never regrows while filling.
      final List<CallRecord> _result = new ArrayList<CallRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecord _item;
        final String _tmpRemoteUri;
        _tmpRemoteUri = _cursor.getString(_cursorIndexOfRemoteUri);
        final String _tmpRemoteName;
        _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
        final String _tmpNumberType;
        _tmpNumberType = _cursor.getString(_cursorIndexOfNumberType);
        final String _tmpRemoteNumber;
        _tmpRemoteNumber = _cursor.getString(_cursorIndexOfRemoteNumber);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        final int _tmpCallDirection;
        _tmpCallDirection = _cursor.getInt(_cursorIndexOfCallDirection);
        // Same argument order as in findByRemoteNumber: profile comes fifth.
        _item = new CallRecord(_tmpRemoteUri,_tmpRemoteName,_tmpNumberType,_tmpRemoteNumber,_tmpProfile,_tmpStartTime,_tmpCountryCode,_tmpCallDirection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(CallRecord record) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getProfile(String remoteUri) {
    // Selects a single column, so it is read at index 0.
    final String _sql = "SELECT profile FROM records WHERE remoteUri=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteUri);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Null means either no row for the uri or a row whose profile is NULL; callers cannot tell
      // these apart.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(CallRecord record) {
    __db.beginTransaction();
    try {
      // The affected-row count returned by handle is not used, so deleting a missing record is
      // silent.
      __deletionAdapterOfCallRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CallRecord> findByNumberLike(String remoteNumber) {
    // The argument is the LIKE pattern as given, so callers add % or _ wildcards themselves; e.g.
    // "%123%" matches any number containing 123, while "123" matches only that exact number, and
    // null matches no rows.
    final String _sql = "SELECT * FROM records WHERE remoteNumber LIKE ? ORDER BY startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRemoteUri = _cursor.getColumnIndexOrThrow("remoteUri");
      final int _cursorIndexOfRemoteName = _cursor.getColumnIndexOrThrow("remoteName");
      final int _cursorIndexOfNumberType = _cursor.getColumnIndexOrThrow("numberType");
      final int _cursorIndexOfRemoteNumber = _cursor.getColumnIndexOrThrow("remoteNumber");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfCallDirection = _cursor.getColumnIndexOrThrow("callDirection");
      // Rows are mapped exactly as in findAll, newest startTime first.
      final List<CallRecord> _result = new ArrayList<CallRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecord _item;
        final String _tmpRemoteUri;
        _tmpRemoteUri = _cursor.getString(_cursorIndexOfRemoteUri);
        final String _tmpRemoteName;
        _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
        final String _tmpNumberType;
        _tmpNumberType = _cursor.getString(_cursorIndexOfNumberType);
        final String _tmpRemoteNumber;
        _tmpRemoteNumber = _cursor.getString(_cursorIndexOfRemoteNumber);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        final int _tmpCallDirection;
        _tmpCallDirection = _cursor.getInt(_cursorIndexOfCallDirection);
        _item = new CallRecord(_tmpRemoteUri,_tmpRemoteName,_tmpNumberType,_tmpRemoteNumber,_tmpProfile,_tmpStartTime,_tmpCountryCode,_tmpCallDirection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
