/*
 * Stores and queries a contact directory in a local SQLite database: contacts, their department
 * links, departments, groups and meeting rooms. getInstance creates one shared instance, and every
 * caller gets the same database handle, which the first open call obtains and caches. Writes go
 * through saveContacts and saveAll, which run the insert helpers inside a single transaction. Each
 * read opens a transaction, runs a query, maps cursor rows to model objects and closes the cursor
 * automatically. The two search methods bind the typed text into hand-written SQL that filters
 * with LIKE and ranks exact matches ahead of prefix and substring matches.
 */
package com.jalrovik.f.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.squareup.sqldelight.SqlDelightStatement;
import com.jalrovik.contact.model.CallLog;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;
import com.jalrovik.database.ContactRecord;
import com.jalrovik.database.DepartContactRecord;
import com.jalrovik.database.DepartmentRecord;
import com.jalrovik.database.GroupRecord;
import com.jalrovik.database.MeetingRoomRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactDao {

  /**
   * Ranks matches in 16 tiers: exact, prefix, then substring match on name, then the same three on
   * namePinyin, nameInitials, phone or number, and email; ties sort by namePinyin. A contact
   * matches only if it has a depart_contact row of type 0. DISTINCT keeps one row per contact even
   * when it has several such links. searchContacts fills the 26 placeholders in order.
   */
  private static final String QUERY_SEARCH_CONTACT = "SELECT DISTINCT contact_table.* FROM contact_table LEFT JOIN depart_contact ON contact_table.id=depart_contact.contact_id WHERE depart_contact.type=0 AND ( name LIKE ? OR namePinyin LIKE ? OR nameInitials LIKE ? OR phone LIKE ? OR number LIKE ? OR email LIKE ? ) ORDER BY CASE WHEN name = ? COLLATE NOCASE THEN 1 WHEN name LIKE ? THEN 2 WHEN name LIKE ? THEN 3 WHEN namePinyin = ? COLLATE NOCASE THEN 4 WHEN namePinyin LIKE ? THEN 5 WHEN namePinyin LIKE ? THEN 6 WHEN nameInitials = ? COLLATE NOCASE THEN 7 WHEN nameInitials LIKE ? THEN 8 WHEN nameInitials LIKE ? THEN 9 WHEN phone = ? COLLATE NOCASE OR number = ? COLLATE NOCASE THEN 10 WHEN phone LIKE ? OR number LIKE ? THEN 11 WHEN phone LIKE ? OR number LIKE ? THEN 12 WHEN email = ? THEN 13 WHEN email LIKE ? THEN 14 WHEN email LIKE ? THEN 15 ELSE 16 END ASC , namePinyin COLLATE NOCASE ASC LIMIT ? , ?";

  /**
   * Uses the same tiering as the contact search, over displayName, namePinyin, nameInitials and
   * meetingNumber, giving 13 tiers and no department filter; searchMeetingRooms fills its 18
   * placeholders.
   */
  private static final String QUERY_SEARCH_MEETING_ROOM = "SELECT * FROM meetingroom_table WHERE displayName LIKE ? OR namePinyin LIKE ? OR nameInitials LIKE ? OR meetingNumber LIKE ? ORDER BY CASE WHEN displayName=? COLLATE NOCASE THEN 1 WHEN displayName LIKE ? THEN 2 WHEN displayName LIKE ? THEN 3 WHEN namePinyin=? COLLATE NOCASE THEN 4 WHEN namePinyin LIKE ? THEN 5 WHEN namePinyin LIKE ? THEN 6 WHEN nameInitials=? COLLATE NOCASE THEN 7 WHEN nameInitials LIKE ? THEN 8 WHEN nameInitials LIKE ? THEN 9 WHEN meetingNumber=? COLLATE NOCASE THEN 10 WHEN meetingNumber LIKE ? THEN 11 WHEN meetingNumber LIKE ? THEN 12 ELSE 13 END ASC, namePinyin COLLATE NOCASE ASC LIMIT ?,?";

  /**
   * Declared volatile so a thread that reads it outside the lock in getInstance sees a fully
   * constructed object.
   */
  private static volatile ContactDao instance;
  /**
   * Static and set once by getInstance, just before instance is set; both open methods read it to
   * reach the database.
   */
  private static ContactDbHelper helper;

  /**
   * This handle is shared by every caller and is assigned only on the call that moves openCount to
   * 1.
   */
  private SQLiteDatabase database;

  /**
   * Counts calls to both open methods. The class never decrements it, so only the very first call
   * opens the database.
   */
  private final AtomicInteger openCount = new AtomicInteger();

  /**
   * The context is used only on the first call, to build the helper; later calls ignore it. The
   * second null check inside the lock stops two threads that both passed the first check from each
   * creating an instance.
   */
  public static ContactDao getInstance(Context context) {
    if (instance == null) {
      synchronized (ContactDao.class) {
        if (instance == null) {
          helper = new ContactDbHelper(context);
          instance = new ContactDao();
        }
      }
    }
    return instance;
  }

  // Splits at the last ';' into (before, after); without ';' the whole text comes first
  private Pair<String, String> splitSemicolon(String text) {
    // For example, "Ann;x7" gives ("Ann", "x7"), "a;b;c" gives ("a;b", "c") and "Ann" gives
    // ("Ann", ""); null and empty input both give two empty strings.
    if (TextUtils.isEmpty(text)) {
      return Pair.create("", "");
    } else {
      int index = text.lastIndexOf(";");
      String code = "";
      if (index != -1) {
        code = text.substring(index + 1);
        text = text.substring(0, index);
      }
      return Pair.create(text, code);
    }
  }

  /**
   * Reuses one compiled insert statement and rebinds it for each department; a null or empty list
   * writes nothing. It runs inside the transaction opened by saveAll.
   */
  private void insertDepartments(SQLiteDatabase db, List<Department> list) {
    if (list == null || list.isEmpty()) return;

    DepartmentRecord.DepartmentInsert insert = new DepartmentRecord.DepartmentInsert(db);
    for (Department dept : list) {
      insert.bind(dept.getId(), dept.getLevel(), dept.getName(), dept.getOrder(), dept.getPid());
      insert.program.executeInsert();
    }
  }

  /**
   * This helper has no null check, so list must be non-null. The stored name is the text before
   * the last ';' of getName, and the text after it is bound separately, after avatar.
   */
  private void insertContacts(SQLiteDatabase db, List<CallRecord> list) {
    ContactRecord.ContactInsert insert = new ContactRecord.ContactInsert(db);
    for (int i = 0, size = list.size(); i < size; i++) {
      CallRecord contact = list.get(i);
      Pair<String, String> pair = splitSemicolon(contact.getName());
      insert.bind(contact.getId(), contact.getCallUri(), pair.first, contact.getNamePinyin(),
          contact.getNameInitials(), contact.getPhone(), contact.getAvatar(), pair.second,
          contact.getCallNum(), contact.getEmail(), contact.getNumber(), contact.getType(), contact.getClientType(),
          contact.getLocalContact(), contact.getShowHome(), contact.getPosition());
      insert.program.executeInsert();
    }
  }

  /**
   * Writes one link row per entry, joining a contact id to a department id with a type and an
   * order key; list must be non-null.
   */
  private void insertDepartContacts(SQLiteDatabase db, List<CallLog> list) {
    int size = list.size();
    DepartContactRecord.DepartContactInsert insert = new DepartContactRecord.DepartContactInsert(db);
    for (int i = 0; i < size; i++) {
      CallLog log = list.get(i);
      insert.bind(log.getContactId(), log.getDepartId(), log.getType(), log.getOrderKey());
      insert.program.executeInsert();
    }
  }

  /**
   * Synchronized so the increment and the assignment of database happen together. Only the call
   * that raises openCount to 1 asks the helper for a writable database; every call returns the
   * cached handle, even one first opened by openReadableDatabase.
   */
  synchronized SQLiteDatabase openWritableDatabase() {
    if (openCount.incrementAndGet() == 1) {
      // Opening new db
      database = helper.getWritableDatabase();
    }
    return database;
  }

  /**
   * Reads one page of meeting rooms with SQL built by MeetingRoom.FACTORY; an empty table gives an
   * empty list.
   */
  public List<MeetingRoom> getMeetingRoomPage(int offset, int limit) {
    List<MeetingRoom> list = new ArrayList<>();
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = MeetingRoom.FACTORY.pageQuery(offset, limit);
    // try-with-resources closes the cursor before the finally block ends the transaction.
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          list.add(MeetingRoom.map(cursor));
        } while (cursor.moveToNext());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  /**
   * Returns the departments selected for deptId by Department.creator.query, in the order that
   * query yields them.
   */
  public List<Department> getDepartments(String deptId) {
    List<Department> list = new ArrayList<>();
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = Department.creator.query(deptId);
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          list.add(Department.map(cursor));
        } while (cursor.moveToNext());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  /**
   * Hands filtering, topOrderKey and paging to CallRecord.creator.pageQuery and maps each row it
   * returns to a CallRecord.
   */
  public List<CallRecord> getContactPage(String deptId,
      String searchText, long topOrderKey, int offset, int limit) {
    List<CallRecord> list = new ArrayList<>();
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = CallRecord.creator.pageQuery(searchText, deptId, topOrderKey, offset, limit);
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          list.add(CallRecord.map(cursor));
        } while (cursor.moveToNext());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  public List<CallRecord> searchContacts(String name, int offset, int limit) {
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    // Each value appears in three forms: the text itself for exact tiers, text + '%' for prefix
    // tiers and '%' + text + '%' for substring tiers. For name "li", a contact named "Li" ranks 1,
    // "Lin" ranks 2 and "Ali" ranks 3. Offset comes before limit because SQLite reads LIMIT a, b
    // as skip a rows, then return at most b.
    final String[] args = new String[] {
        // contact search
        "%" + name + "%",   // name LIKE ?
        "%" + name + "%",   // namePinyin LIKE ?
        "%" + name + "%",   // nameInitials LIKE ?
        "%" + name + "%",   // phone LIKE ?
        "%" + name + "%",   // number LIKE ?
        "%" + name + "%",   // email LIKE ?
        // order by sort
        // a. name
        name,               // name = ?
        name + "%",         // name LIKE ?
        "%" + name + "%",   // name LIKE ?
        // b. namePinyin
        name,               // namePinyin = ?
        name + "%",         // namePinyin LIKE ?
        "%" + name + "%",   // namePinyin LIKE ?
        // c. nameInitials
        name,               // nameInitials = ?
        name + "%",         // nameInitials LIKE ?
        "%" + name + "%",   // nameInitials LIKE ?
        // d. phone / number
        name,               // phone = ?
        name,               // number = ?
        name + "%",         // phone LIKE ?
        name + "%",         // number LIKE ?
        "%" + name + "%",   // phone LIKE ?
        "%" + name + "%",   // number LIKE ?
        // e. email
        name,               // email = ?
        name + "%",         // email LIKE ?
        "%" + name + "%",   // email LIKE ?
        // limit
        String.valueOf(offset),
        String.valueOf(limit)
    };

    // With no rows, the method returns Collections.emptyList, which cannot be modified, unlike the
    // ArrayList it returns when rows exist.
    try (Cursor cursor = db.rawQuery(QUERY_SEARCH_CONTACT, args)) {
      if (cursor != null && cursor.moveToFirst()) {
        List<CallRecord> list = new ArrayList<>(cursor.getCount());
        do {
          list.add(CallRecord.map(cursor));
        } while (cursor.moveToNext());
        db.setTransactionSuccessful();
        return list;
      }
    } finally {
      db.endTransaction();
    }
    return Collections.emptyList();
  }

  /**
   * Inserts each participant through one reused statement; a null or empty list writes nothing. It
   * writes to whatever db it is given, and saveAll passes one with an open transaction.
   */
  public void insertGroups(SQLiteDatabase db, List<Participant> list) {
    if (list == null || list.isEmpty()) return;

    GroupRecord.GroupInsert insert = new GroupRecord.GroupInsert(db);
    for (Participant dept : list) {
      insert.bind(dept.getId(), dept.getName(), dept.getCallable(), dept.getVisible(), dept.getConfNumber());
      insert.program.executeInsert();
    }
  }

  /**
   * Runs both inserts in one transaction: if either throws, endTransaction runs without success
   * and neither list is kept.
   */
  public void saveContacts(List<CallRecord> list1, List<CallLog> list2) {
    SQLiteDatabase db = openWritableDatabase();
    db.beginTransaction();
    try {
      insertContacts(db, list1);
      insertDepartContacts(db, list2);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes departments, groups and meeting rooms in that order within one transaction. Null or
   * empty lists are skipped, and a failure in any of them rolls back all three.
   */
  public void saveAll(List<Department> list1, List<Participant> list2, List<MeetingRoom> list3) {
    SQLiteDatabase db = openWritableDatabase();
    db.beginTransaction();
    try {
      insertDepartments(db, list1);
      insertGroups(db, list2);
      insertMeetingRooms(db, list3);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Reads the first column of the existsQuery row as a count and returns true when it is above
   * zero; no row at all gives false.
   */
  public boolean hasDepartContact(String departId, String contactId) {
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = CallLog.creator.existsQuery(departId, contactId);
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor == null || !cursor.moveToFirst()) {
        db.setTransactionSuccessful();
        return false;
      }
      long count = cursor.getLong(0);
      return count > 0;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Shares the counter and cache with openWritableDatabase: only the first open of either kind
   * reaches the helper, here through getReadableDatabase.
   */
  synchronized SQLiteDatabase openReadableDatabase() {
    if (openCount.incrementAndGet() == 1) {
      // Opening new db
      database = helper.getReadableDatabase();
    }
    return database;
  }

  /**
   * Keeps only the name column of each row from Department.creator.nameQuery. getColumnIndex finds
   * it by name, so the column order of that query does not matter.
   */
  public List<String> getContactNames(String deptId) {
    List<String> list = new ArrayList<>();
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = Department.creator.nameQuery(deptId);
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          list.add(cursor.getString(cursor.getColumnIndex("name")));
        } while (cursor.moveToNext());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  public List<MeetingRoom> searchMeetingRooms(String key, int offset, int limit) {
    List<MeetingRoom> list = new ArrayList<>();
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    // Built like the contact search arguments: exact, prefix and substring forms for each of the
    // four fields, then offset and limit, 18 values in placeholder order. For key "12", meeting
    // number "12" ranks 10, "123" ranks 11 and "812" ranks 12, unless a name field matches in a
    // lower tier first.
    final String[] args = {
        // meeting room search
        "%" + key + "%",   // displayName LIKE ?
        "%" + key + "%",   // namePinyin LIKE ?
        "%" + key + "%",   // nameInitials LIKE ?
        "%" + key + "%",   // meetingNumber LIKE ?
        // order by sort
        // a. displayName
        key,               // displayName = ?
        key + "%",         // displayName LIKE ?
        "%" + key + "%",   // displayName LIKE ?
        // b. namePinyin
        key,               // namePinyin = ?
        key + "%",         // namePinyin LIKE ?
        "%" + key + "%",   // namePinyin LIKE ?
        // c. nameInitials
        key,               // nameInitials = ?
        key + "%",         // nameInitials LIKE ?
        "%" + key + "%",   // nameInitials LIKE ?
        // d. meetingNumber
        key,               // meetingNumber = ?
        key + "%",         // meetingNumber LIKE ?
        "%" + key + "%",   // meetingNumber LIKE ?
        // limit
        String.valueOf(offset),
        String.valueOf(limit)
    };
    try (Cursor cursor = db.rawQuery(QUERY_SEARCH_MEETING_ROOM, args)) {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          list.add(MeetingRoom.map(cursor));
        } while (cursor.moveToNext());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  /**
   * The text before and after the last ';' of getNameCode fills the last two bound values; a null
   * or empty list writes nothing.
   */
  public void insertMeetingRooms(SQLiteDatabase db, List<MeetingRoom> list) {
    if (list == null || list.isEmpty()) return;

    MeetingRoomRecord.MeetingRoomInsert insert = new MeetingRoomRecord.MeetingRoomInsert(db);
    for (MeetingRoom room : list) {
      Pair<String, String> pair = splitSemicolon(room.getNameCode());
      insert.bind(room.getId(), room.getMeetingNumber(), room.getDisplayName(),
          room.getDeptId(), room.getDeptName(), pair.first, pair.second);
      insert.program.executeInsert();
    }
  }

  /**
   * Maps every row of Participant.creator.query to a Participant, in query order.
   */
  public List<Participant> getGroups() {
    List<Participant> list = new ArrayList<>();
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = Participant.creator.query();
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          list.add(Participant.map(cursor));
        } while (cursor.moveToNext());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  public int countMeetingRooms() {
    int result = -1; // -1 when the count query returns no row
    SQLiteDatabase db = openReadableDatabase();
    db.beginTransaction();
    SqlDelightStatement query = MeetingRoom.FACTORY.countQuery();
    try (Cursor cursor = db.rawQuery(query.statement, query.args)) {
      if (cursor != null && cursor.moveToFirst()) {
        // Column 0 of the single row from countQuery holds the count.
        result = cursor.getInt(0);
      } else {
        db.setTransactionSuccessful();
      }
    } finally {
      db.endTransaction();
    }
    return result;
  }

  /**
   * Deletes every row of the five tables but keeps the tables, since a null where clause matches
   * all rows. No transaction surrounds these deletes, so each one takes effect on its own.
   */
  public void clearAll() {
    SQLiteDatabase db = openWritableDatabase();
    db.delete("contact_table", null, null);
    db.delete("depart_contact", null, null);
    db.delete("department_table", null, null);
    db.delete("group_table", null, null);
    db.delete("meetingroom_table", null, null);
  }
}
