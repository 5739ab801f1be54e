/*
 * Abstract base for department-membership rows. Its static creator gives the DepartContactQueries
 * helper a factory that builds ContactDepartmentValue objects, and typeAdapter hands Gson the
 * matching ContactDepartmentValue adapter. The package-private short accessors only forward to the
 * record getters, so that adapter reads through them.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalrovik.database.DepartContactRecord;

public abstract class CallLog implements DepartContactRecord {
    public static final DepartContactRecord.DepartContactQueries<CallLog> creator = new DepartContactRecord.DepartContactQueries<>(new DepartContactRecord.DepartContactCreator<CallLog>() {
        @Override
        public CallLog create(String contactId, String departId, long priority, Long order) {
            return new ContactDepartmentValue(contactId, departId, priority, order);
        }
    });

    public static TypeAdapter<CallLog> typeAdapter(Gson gson) {
        return new ContactDepartmentValue.ContactDepartmentTypeAdapter(gson);
    }

    /**
     * The order key, serialized as "order".
     */
    public abstract Long getOrder();

    /**
     * Satisfies the DepartContactRecord order key by returning the serialized order value, so both
     * names always agree.
     */
    @Override
    public Long getOrderKey() {
        return getOrder();
    }

    // Short accessors ContactDepartmentValue.ContactDepartmentTypeAdapter writes from.

    String contactId() {
        return getContactId();
    }

    String departId() {
        return getDepartId();
    }

    long type() {
        return getType();
    }

    Long orderKey() {
        return getOrder();
    }
}
