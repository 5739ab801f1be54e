/*
 * Stores a department tree in department_table, where each row points to its parent through pid.
 * DepartmentQueries holds the caller's DepartmentCreator and builds two reads: the children of one
 * parent in orderKey order, and the names of the departments linked to a contact through
 * depart_contact. DepartmentMapper turns each row from query into a T through that creator.
 * DepartmentInsert adds rows with INSERT OR IGNORE, so a row that clashes with an existing key is
 * skipped.
 */
package com.jalrovik.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public interface DepartmentRecord {
  String getId();

  long getLevel();

  String getName();

  String getPid();

  interface DepartmentCreator<T extends DepartmentRecord> {
    T create(String id, long level, String name, long orderKey, String pid);
  }

  final class DepartmentQueries<T extends DepartmentRecord> {
    public final DepartmentCreator<T> creator;

    public DepartmentQueries(DepartmentCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * Lists the direct children of pid, lowest orderKey first. A pid that no row names returns no
     * rows.
     */
    public SqlDelightStatement query(String pid) {
      List<String> list = new ArrayList();
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT * FROM ");
      sb.append("department_table");
      sb.append(" WHERE ");
      sb.append("pid");
      sb.append("=");
      sb.append('?');
      sb.append(1);
      list.add(pid);
      sb.append(" ORDER BY ");
      sb.append("orderKey");
      sb.append(" ASC");
      return new SqlDelightStatement(sb.toString(), list.toArray(new String[list.size()]), Collections.singleton("department_table"));
    }

    /**
     * Produces one name per matching depart_contact row, with no DISTINCT and no type filter, so a
     * contact linked to one department under two types yields that name twice. Its rows hold only
     * the name column, so they do not fit DepartmentMapper, which reads five columns.
     */
    public SqlDelightStatement nameQuery(String contact_id) {
      List<String> list = new ArrayList();
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      sb.append("name");
      sb.append(" FROM ");
      sb.append("department_table");
      sb.append(" INNER JOIN ");
      sb.append("depart_contact");
      sb.append(" ON ");
      sb.append("department_table");
      sb.append(".");
      sb.append("id");
      sb.append("=");
      sb.append("depart_contact");
      sb.append(".");
      sb.append("depart_id");
      sb.append(" WHERE ");
      sb.append("depart_contact");
      sb.append(".");
      sb.append("contact_id");
      sb.append("=");
      sb.append('?');
      sb.append(1);
      list.add(contact_id);
      return new SqlDelightStatement(sb.toString(), list.toArray(new String[list.size()]),
          Collections.unmodifiableSet(new LinkedHashSet(Arrays.asList("department_table", "depart_contact"))));
    }
  }

  final class DepartmentMapper<T extends DepartmentRecord> {
    private final DepartmentQueries<T> queries;

    public DepartmentMapper(DepartmentQueries<T> queries) {
      this.queries = queries;
    }

    /**
     * Reads columns by position in the order id, level, name, orderKey, pid, which is also the
     * insert's order. Only name gets a null check.
     */
    public T mapRow(Cursor cursor) {
      return queries.creator.create(cursor.getString(0), cursor.getLong(1), cursor.isNull(2) ? null : cursor.getString(2),
          cursor.getLong(3), cursor.getString(4));
    }
  }

  final class DepartmentInsert extends SqlDelightCompiledStatement.Insert {
    public DepartmentInsert(SQLiteDatabase database) {
      super("department_table", database.compileStatement("INSERT OR IGNORE INTO department_table"
              + " ( id , "
              + "level , name , "
              + "orderKey , "
              + "pid ) VALUES (?,?,?,?,?)"));
    }

    /**
     * deptId and pid go through bindString with no null branch, so they must be non-null. A null
     * name is stored as NULL.
     */
    public void bind(String deptId, long level, String name, long orderKey, String pid) {
      program.bindString(1, deptId);
      program.bindLong(2, level);
      if (name == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, name);
      }
      program.bindLong(4, orderKey);
      program.bindString(5, pid);
    }
  }
}
