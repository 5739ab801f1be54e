/*
 * Reads and writes depart_contact, the link table that places a contact in a department under a
 * numeric type with an optional orderKey. existsQuery counts type-1 links for one contact and
 * department, and DepartContactInsert adds links through a compiled statement.
 */
package com.jalrovik.database;

import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface DepartContactRecord {
  String getContactId();

  String getDepartId();

  long getType();

  Long getOrderKey();

  interface DepartContactCreator<T extends DepartContactRecord> {
    T create(String contactId, String departId, long type, Long orderKey);
  }

  final class DepartContactQueries<T extends DepartContactRecord> {
    public final DepartContactCreator<T> creator;

    public DepartContactQueries(DepartContactCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * Returns a single row holding the count, where 0 means no type-1 link exists. ?1 binds the
     * contact id and ?2 the department id.
     */
    public SqlDelightStatement existsQuery(String id, String dept_id) {
      List<String> list = new ArrayList();
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(*) FROM ");
      sb.append("depart_contact");
      sb.append(" WHERE ");
      sb.append("contact_id");
      sb.append("=");
      sb.append('?');
      sb.append(1);
      list.add(id);
      sb.append(" AND ");
      sb.append("depart_id");
      sb.append("=");
      sb.append('?');
      sb.append(2);
      list.add(dept_id);
      sb.append(" AND ");
      sb.append("type");
      sb.append("=1");
      return new SqlDelightStatement(sb.toString(), list.toArray(new String[list.size()]), Collections.singleton("depart_contact"));
    }
  }

  final class DepartContactInsert extends SqlDelightCompiledStatement.Insert {
    public DepartContactInsert(SQLiteDatabase database) {
      // INSERT OR IGNORE skips a link that clashes with an existing key instead of failing.
      super("depart_contact", database.compileStatement("INSERT OR IGNORE INTO depart_contact"
              + " (contact_id, depart_id,type,"
              + "orderKey) VALUES (?,?,?,?)"));
    }

    /**
     * contact_id and dept_id go through bindString with no null branch, so both must be non-null.
     * A null orderKey is stored as NULL.
     */
    public void bind(String contact_id, String dept_id, long type, Long orderKey) {
      program.bindString(1, contact_id);
      program.bindString(2, dept_id);
      program.bindLong(3, type);
      if (orderKey == null) {
        program.bindNull(4);
      } else {
        program.bindLong(4, orderKey);
      }
    }
  }
}
