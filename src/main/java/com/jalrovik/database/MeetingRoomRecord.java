/*
 * Holds meeting rooms in meetingroom_table, each with a meeting number, a display name, a
 * department id and name, and the namePinyin and nameInitials columns. MeetingRoomQueries offers a
 * total count and a page read by offset and limit. MeetingRoomMapper rebuilds rows through the
 * caller's MeetingRoomCreator, and MeetingRoomInsert adds rooms with INSERT OR IGNORE, skipping a
 * row that clashes with an existing key.
 */
package com.jalrovik.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface MeetingRoomRecord {
  String getId();

  String getMeetingNumber();

  String getDisplayName();

  String getDeptId();

  String getDeptName();

  String getNamePinyin();

  String getNameInitials();

  interface MeetingRoomCreator<T extends MeetingRoomRecord> {
    T create(String id, String meetingNumber, String displayName, String deptId, String deptName, String pinyinName, String initialsName);
  }

  final class MeetingRoomQueries<T extends MeetingRoomRecord> {
    public final MeetingRoomCreator<T> creator;

    public MeetingRoomQueries(MeetingRoomCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * Returns one row holding the row total, which can size the paging. With 45 rooms and a limit
     * of 20, offsets 0, 20 and 40 cover every room, and the last page holds 5.
     */
    public SqlDelightStatement countQuery() {
      return new SqlDelightStatement("SELECT COUNT(*) FROM meetingroom_table", new String[0], Collections.singleton("meetingroom_table"));
    }

    /**
     * offset and limit are written into the SQL as numbers, and nothing is bound. There is no
     * ORDER BY, so page boundaries follow whatever order SQLite returns rows in.
     */
    public SqlDelightStatement pageQuery(long offset, long limit) {
      List<String> arrayList = new ArrayList();
      return new SqlDelightStatement("SELECT * FROM meetingroom_table LIMIT " + offset + "," + limit, arrayList.toArray(new String[arrayList.size()]), Collections.singleton("meetingroom_table"));
    }
  }

  final class MeetingRoomMapper<T extends MeetingRoomRecord> {
    private final MeetingRoomQueries<T> queries;

    public MeetingRoomMapper(MeetingRoomQueries<T> queries) {
      this.queries = queries;
    }

    /**
     * Positions 0 to 6 follow the insert's column order. Only id is read without a null check.
     */
    public T mapRow(Cursor cursor) {
      return queries.creator.create(cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4), cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6));
    }
  }

  final class MeetingRoomInsert extends SqlDelightCompiledStatement.Insert {
    public MeetingRoomInsert(SQLiteDatabase database) {
      super("meetingroom_table", database.compileStatement("INSERT OR IGNORE INTO meetingroom_table"
              + "(id, meetingNumber"
              + ", displayName, deptId"
              + ", deptName, namePinyin, nameInitials) VALUES(?, ?, ?, ?, ?, ?, ?)"));
    }

    /**
     * pinyinName and initialsName fill the namePinyin and nameInitials columns. Every field except
     * id binds NULL when null; id goes straight to bindString, so it must be non-null.
     */
    public void bind(String id, String meetingNumber, String displayName, String deptId, String deptName, String pinyinName, String initialsName) {
      program.bindString(1, id);
      if (meetingNumber == null) {
        program.bindNull(2);
      } else {
        program.bindString(2, meetingNumber);
      }
      if (displayName == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, displayName);
      }
      if (deptId == null) {
        program.bindNull(4);
      } else {
        program.bindString(4, deptId);
      }
      if (deptName == null) {
        program.bindNull(5);
      } else {
        program.bindString(5, deptName);
      }
      if (pinyinName == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, pinyinName);
      }
      if (initialsName == null) {
        program.bindNull(7);
      } else {
        program.bindString(7, initialsName);
      }
    }
  }
}
