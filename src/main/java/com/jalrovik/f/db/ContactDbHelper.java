/*
 * Creates and migrates the SQLite file that holds the contact directory, at schema version 7. A
 * new file gets every table from createTables. An older file is brought forward by the
 * fall-through migrations in onUpgrade. A newer file is wiped: every table is dropped and then
 * recreated.
 */
package com.jalrovik.f.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ContactDbHelper extends SQLiteOpenHelper {

  ContactDbHelper(Context context) {
    // SQLiteOpenHelper compares version 7 with the version stored in the file to choose between
    // onCreate, onUpgrade and onDowngrade.
    super(context, "_contact.db", null, 7);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

  /**
   * Drops all five tables and recreates them, so every stored row is lost.
   */
  @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("ContactDbHelper", "onDowngrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    dropTables(db);
    onCreate(db);
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("ContactDbHelper", "onUpgrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    // Cases fall through so every later migration is applied as well
    switch (oldVersion) {
      // For example, oldVersion 4 runs cases 4, 5 and 6, adding callNum and position and creating
      // meetingroom_table. An oldVersion with no case, such as 1, runs nothing.
      case 2:
        db.execSQL("ALTER TABLE contact_table ADD COLUMN nameInitials TEXT");
      case 3:
        db.execSQL("ALTER TABLE contact_table ADD COLUMN cCode TEXT");
      case 4:
        db.execSQL("ALTER TABLE contact_table ADD COLUMN callNum TEXT");
      case 5:
        db.execSQL("ALTER TABLE contact_table ADD COLUMN position TEXT");
      case 6:
        // 会议室联系人间表
        db.execSQL("CREATE TABLE meetingroom_table (\n    id TEXT NOT NULL PRIMARY KEY,\n    meetingNumber TEXT,\n    displayName TEXT,\n    deptId TEXT,\n    deptName TEXT,\n    namePinyin TEXT,\n    nameInitials TEXT\n)");
    }
  }

  /**
   * meetingroom_table here has the same definition as the one created in onUpgrade case 6, so new
   * and upgraded files get the same table.
   */
  private void createTables(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE contact_table (\n    id TEXT NOT NULL,\n    uri TEXT,\n    name TEXT,\n    namePinyin TEXT,\n    phone TEXT,\n    avatar TEXT,\n    email TEXT,\n    number TEXT,\n    type INTEGER,\n    clientType INTEGER NOT NULL,\n    localContact INTEGER NOT NULL,\n    showHome INTEGER NOT NULL,\n    nameInitials TEXT,\n    cCode TEXT,\n    callNum TEXT,\n    position TEXT,\n    PRIMARY KEY (id, clientType)\n)");
    db.execSQL("CREATE TABLE department_table (\n    id TEXT NOT NULL PRIMARY KEY,\n    level INTEGER NOT NULL,\n    name TEXT,\n    orderKey INTEGER NOT NULL,\n    pid TEXT NOT NULL\n)");
    db.execSQL("CREATE TABLE group_table (\n    id TEXT NOT NULL PRIMARY KEY,\n    name TEXT,\n    callable INTEGER DEFAULT 0,\n    visible INTEGER DEFAULT 0,\n    confNumber TEXT\n)");
    db.execSQL("CREATE TABLE depart_contact (\n    contact_id TEXT NOT NULL,\n    depart_id TEXT NOT NULL,\n    type INTEGER NOT NULL DEFAULT 0,\n    orderKey INTEGER,\n    PRIMARY KEY (contact_id, depart_id)\n)");
    db.execSQL("CREATE TABLE meetingroom_table (\n    id TEXT NOT NULL PRIMARY KEY,\n    meetingNumber TEXT,\n    displayName TEXT,\n    deptId TEXT,\n    deptName TEXT,\n    namePinyin TEXT,\n    nameInitials TEXT\n)");
  }

  /**
   * IF EXISTS lets this run on a file that lacks some of these tables.
   */
  private void dropTables(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS contact_table");
    db.execSQL("DROP TABLE IF EXISTS department_table");
    db.execSQL("DROP TABLE IF EXISTS group_table");
    db.execSQL("DROP TABLE IF EXISTS depart_contact");
    db.execSQL("DROP TABLE IF EXISTS meetingroom_table");
  }
}
