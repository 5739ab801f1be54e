/*
 * Maps contact rows between SQLite and caller-supplied objects using SqlDelight statements.
 * ContactQueries holds the caller's ContactCreator. ContactMapper reaches that creator only
 * through the ContactQueries it is given, and turns each cursor row of contact_table into a T.
 * pageQuery reads one department's contacts a page at a time by joining depart_contact.
 * ContactInsert writes rows through a compiled statement whose bind must fill every placeholder
 * before it runs.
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

/**
 * Row view of contact_table. type is boxed so that a NULL column can come back as null.
 * clientType, localContact and showHome are primitives and always carry a number.
 */
public interface ContactRecord {
  String getId();

  String getUri();

  String getName();

  String getNamePinyin();

  String getNameInitials();

  String getPhone();

  String getAvatar();

  Long getType();

  long getClientType();

  long getLocalContact();

  long getShowHome();

  String getCCode();

  String getCallNum();

  String getEmail();

  String getPosition();

  /**
   * Arguments follow contact_table's column order, as SELECT * returns it, which differs from the
   * insert's bind order.
   */
  interface ContactCreator<T extends ContactRecord> {
    T create(String id, String uri, String name, String namePinyin, String phone, String avatar,
             String email, String number, Long type, long clientType, long localContact, long showHome,
             String nameInitials, String cCode, String callNum, String position);
  }

  final class ContactQueries<T extends ContactRecord> {
    public final ContactCreator<T> creator;

    public ContactQueries(ContactCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * ?1 binds depart_id, and ?2 binds user_id, so the contact whose id equals user_id is left out
     * of the list. type, offset and limit are written into the SQL text as numbers. SQLite reads
     * LIMIT offset,limit as skip then take, so offset 20 and limit 10 return rows 21 to 30. The
     * CASE sorts contacts with clientType 0 or 5 on 1 and all others on 0, which puts those two
     * kinds last; orderKey then orders rows within each group.
     */
    public SqlDelightStatement pageQuery(String depart_id, String user_id, long type, long offset, long limit) {
        List<String> list = new ArrayList();
        list.add(depart_id);
        list.add(user_id);
        // DISTINCT collapses a contact that the join returns more than once. The table set names
        // both tables the statement reads.
        return new SqlDelightStatement("SELECT DISTINCT contact_table.* FROM contact_table"
                + " INNER JOIN depart_contact ON contact_table.id=depart_contact.contact_id"
                + " WHERE depart_contact.depart_id=?1 AND contact_table.id!=?2 AND depart_contact.type=" + type
                + " ORDER BY CASE WHEN contact_table.clientType IN(0, 5) THEN 1 ELSE 0 END"
                + " , orderKey ASC LIMIT " + offset + "," + limit, list.toArray(new String[list.size()]),
                Collections.unmodifiableSet(new LinkedHashSet(Arrays.asList(new String[]{"contact_table",
                        "depart_contact"}))));
    }
  }

  final class ContactMapper<T extends ContactRecord> {
    private final ContactQueries<T> queries;

    public ContactMapper(ContactQueries<T> queries) {
      this.queries = queries;
    }

    /**
     * Columns are read by position, so this depends on contact_table's column order and not on the
     * insert's. id and the three longs at 9 to 11 are read without a null check, matching the
     * non-null and primitive parameters they feed.
     */
    public T mapRow(Cursor cursor) {
      return queries.creator.create(
          cursor.getString(0), // id
          cursor.isNull(1) ? null : cursor.getString(1), // uri
          cursor.isNull(2) ? null : cursor.getString(2), // name
          cursor.isNull(3) ? null : cursor.getString(3), // pinyin name
          cursor.isNull(4) ? null : cursor.getString(4), // phone
          cursor.isNull(5) ? null : cursor.getString(5), // avatar
          cursor.isNull(6) ? null : cursor.getString(6), // email
          cursor.isNull(7) ? null : cursor.getString(7), // number
          cursor.isNull(8) ? null : cursor.getLong(8), // type
          cursor.getLong(9), // clientType
          cursor.getLong(10), // localContact
          cursor.getLong(11), // showHome
          cursor.isNull(12) ? null : cursor.getString(12), // initials name
          cursor.isNull(13) ? null : cursor.getString(13), // code
          cursor.isNull(14) ? null : cursor.getString(14), // call number
          cursor.isNull(15) ? null : cursor.getString(15) // position
      );
    }
  }

  /**
   * INSERT OR IGNORE skips a row that breaks a table constraint, such as a duplicate key, and
   * leaves the stored row unchanged.
   */
  final class ContactInsert extends SqlDelightCompiledStatement.Insert {
    public ContactInsert(SQLiteDatabase database) {
      super("contact_table", database.compileStatement(("INSERT OR IGNORE INTO contact_table (" +
        "id,uri,name,namePinyin,"
        + "nameInitials,phone,avatar,"
        + "cCode,callNum,email,number,")
        + "type,clientType,localContact,showHome,position" +
        ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"));
    }

    /**
     * Each argument binds to the 1-based slot of its column in the insert's column list; for
     * example, cCode goes to 8 and type to 12. Nullable strings and the boxed type bind NULL when
     * null. id goes through bindString with no null branch, so it must not be null.
     */
    public void bind(String id, String uri, String name, String pinyin, String nameInitials, String phone,
        String avatar, String cCode,String callNum, String email, String number,Long type, long clientType, long localContact, long showHome,String position) {
      program.bindString(1, id);
      if (uri == null) {
        program.bindNull(2);
      } else {
        program.bindString(2, uri);
      }
      if (name == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, name);
      }
      if (pinyin == null) {
        program.bindNull(4);
      } else {
        program.bindString(4, pinyin);
      }
      if (nameInitials == null) {
        program.bindNull(5);
      } else {
        program.bindString(5, nameInitials);
      }
      if (phone == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, phone);
      }
      if (avatar == null) {
        program.bindNull(7);
      } else {
        program.bindString(7, avatar);
      }
      if (cCode == null) {
        program.bindNull(8);
      } else {
        program.bindString(8, cCode);
      }
      if (callNum == null) {
        program.bindNull(9);
      } else {
        program.bindString(9, callNum);
      }
      if (email == null) {
        program.bindNull(10);
      } else {
        program.bindString(10, email);
      }
      if (number == null) {
        program.bindNull(11);
      } else {
        program.bindString(11, number);
      }
      if (type == null) {
        program.bindNull(12);
      } else {
        program.bindLong(12, type);
      }
      // These three are primitives and always bind a number.
      program.bindLong(13, clientType);
      program.bindLong(14, localContact);
      program.bindLong(15, showHome);
      if (position == null) {
        program.bindNull(16);
      } else {
        program.bindString(16, position);
      }
    }
  }
}
