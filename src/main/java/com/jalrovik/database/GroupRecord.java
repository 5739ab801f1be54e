/*
 * Keeps groups in group_table and stores the two Boolean flags as 1, 0 or NULL. GroupQueries
 * returns every row, GroupMapper rebuilds each row through the caller's GroupCreator, and
 * GroupInsert writes rows with INSERT OR IGNORE.
 */
package com.jalrovik.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.Collections;

public interface GroupRecord {
  String getId();

  String getName();

  Boolean getCallable();

  Boolean getVisible();

  interface GroupCreator<T extends GroupRecord> {
    T create(String id, String name, Boolean callable,Boolean visible,String confNumber);
  }

  final class GroupQueries<T extends GroupRecord> {
    public final GroupCreator<T> creator;

    public GroupQueries(GroupCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * Binds no arguments and has no ORDER BY, so rows come back in whatever order SQLite returns
     * them.
     */
    public SqlDelightStatement query() {
      return new SqlDelightStatement("SELECT * FROM group_table", new String[0], Collections.singleton("group_table"));
    }
  }

  final class GroupMapper<T extends GroupRecord> {
    private final GroupQueries<T> queries;

    public GroupMapper(GroupQueries<T> queries) {
      this.queries = queries;
    }

    /**
     * Reads columns by position as id, name, callable, visible, confNumber. A NULL flag stays
     * null, and any stored integer other than 1, such as 2, becomes false.
     */
    public T mapRow(Cursor cursor) {
      return queries.creator.create(
          cursor.getString(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getInt(2) == 1,
              cursor.isNull(3) ? null : cursor.getInt(3) == 1,
                      cursor.isNull(4) ? null : cursor.getString(4)
              );
    }
  }

  final class GroupInsert extends SqlDelightCompiledStatement.Insert {
    public GroupInsert(SQLiteDatabase database) {
      super("group_table", database.compileStatement("INSERT OR IGNORE INTO group_table"
              + " ( id, "
              + "name, callable,visible,confNumber) VALUES (?,?,?,?,?)"));
    }

    /**
     * true binds 1 and false binds 0, the values mapRow turns back into the same Boolean. id has
     * no null branch and must be non-null.
     */
    public void bind(String id, String name, Boolean callable,Boolean visible,String confNumber) {
      program.bindString(1, id);
      if (name == null) {
        program.bindNull(2);
      } else {
        program.bindString(2, name);
      }
      if (callable == null) {
        program.bindNull(3);
      } else {
        program.bindLong(3, callable ? 1L : 0L);
      }
      if (visible == null) {
        program.bindNull(4);
      } else {
        program.bindLong(4, visible ? 1L : 0L);
      }
      if (confNumber == null) {
          program.bindNull(5);
      } else {
          program.bindString(5, confNumber);
      }
    }
  }
}
