/*
 * Abstract department record built from database cursors or JSON. cursorMapper turns a row into
 * values for creator, which goes through create to build a DepartmentValue, and typeAdapter
 * supplies the DepartmentValue Gson adapter. The short accessors forward to the getters for that
 * adapter.
 */
package com.jalrovik.contact.model;

import android.database.Cursor;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalrovik.database.DepartmentRecord;

public abstract class Department implements DepartmentRecord {
    @SerializedName("order")
    public abstract long getOrder();

    public static final DepartmentRecord.DepartmentQueries<Department> creator = new DepartmentRecord.DepartmentQueries<>(new DepartmentRecord.DepartmentCreator<Department>() {
        @Override
        public Department create(String id, long level, String name, long order, String pid) {
            return Department.create(id, level, name, order, pid);
        }
    });

    public static final DepartmentRecord.DepartmentMapper<Department> cursorMapper = new DepartmentRecord.DepartmentMapper<>(creator);

    public static Department map(Cursor cursor) {
        return cursorMapper.mapRow(cursor);
    }

    public static Department create(String id, long level, String name, long order, String pid) {
        // DepartmentValue takes pid before order, the reverse of this method's parameters, so
        // create("d1", 2, "Sales", 5, "d0") yields pid "d0" and order 5.
        return new DepartmentValue(id, level, name, pid, order);
    }

    public static TypeAdapter<Department> typeAdapter(Gson gson) {
        return new DepartmentValue.DepartmentTypeAdapter(gson);
    }

    // Short accessors DepartmentValue.DepartmentTypeAdapter writes from.

    String id() {
        return getId();
    }

    long level() {
        return getLevel();
    }

    String name() {
        return getName();
    }

    String pid() {
        return getPid();
    }

    long order() {
        return getOrder();
    }
}
