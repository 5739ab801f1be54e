package com.jalrovik.contact.model;

import android.database.Cursor;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalrovik.database.ContactRecord;

/**
 * Call record row type backed by ContactRecord; Gson and cursor mapping both produce ContactValue.
 */
public abstract class CallRecord implements ContactRecord {

    @SerializedName("order")
    public abstract Long getOrder();

    public abstract String getNumber();

    public abstract String getDepartmentId();

    @SerializedName("callUri")
    public abstract String getCallUri();

    public abstract String getGroupId();

    public abstract String getDepartments();

    /**
     * The lambda passes all sixteen columns in order into create2; adding a column means changing
     * both places.
     */
    public static final ContactRecord.ContactQueries<CallRecord> creator = new ContactRecord.ContactQueries<>((id, uri, name, namePinyin, phone, avatar, email, number, type, clientType, localContact, showHome, nameInitials, cCode, callNum, position) -> create2(id, uri, name, namePinyin, phone, avatar, email, number, type, clientType, localContact, showHome, nameInitials, cCode, callNum, position));
    public static final ContactRecord.ContactMapper<CallRecord> cursorMapper = new ContactRecord.ContactMapper<>(creator);

    private static CallRecord create2(String id, String uri, String name, String namePinyin, String phone, String avatar, String email, String number, Long type, long clientType, long localContact, long showHome, String nameInitials, String cCode, String callNum, String position) {
        // Fields that a call record does not carry are filled with fixed defaults: two empty
        // strings, 0L, and null for the last one; the stored uri goes into callUri.
        return new ContactValue(id, name, namePinyin, phone, avatar, email, number, type, clientType, localContact, showHome, nameInitials, cCode, callNum, position, "", "", 0L, uri, null);
    }

    /**
     * Reads the current cursor row; the cursor must already be positioned on a row.
     */
    public static CallRecord map(Cursor cursor) {
        return cursorMapper.mapRow(cursor);
    }

    public static TypeAdapter<CallRecord> typeAdapter(Gson gson) {
        return new ContactValue.ContactTypeAdapter(gson);
    }

    /**
     * The stored uri column holds the call uri.
     */
    @Override
    public String getUri() {
        return getCallUri();
    }

    // Names ContactsManager reads a contact under. The contact's id is its device id (the paged
    // query leaves out the row whose id is this device's id), and clientType carries the device
    // type code that DeviceAddress.typeFromCode turns into a type name, 0 being a soft client.

    public long getDeviceType() {
        return getClientType();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getDeviceDisplayName() {
        return getName();
    }

    public String getUserId() {
        return getId();
    }

    public String getDepartmentName() {
        return getDepartments();
    }

    public String getRemark() {
        return getPosition();
    }

    // Short accessors ContactValue.ContactTypeAdapter writes the JSON keys from.

    String id() {
        return getId();
    }

    String name() {
        return getName();
    }

    String namePinyin() {
        return getNamePinyin();
    }

    String phone() {
        return getPhone();
    }

    String avatar() {
        return getAvatar();
    }

    String email() {
        return getEmail();
    }

    String number() {
        return getNumber();
    }

    Long type() {
        return getType();
    }

    long clientType() {
        return getClientType();
    }

    long localContact() {
        return getLocalContact();
    }

    long showHome() {
        return getShowHome();
    }

    String nameInitials() {
        return getNameInitials();
    }

    String cCode() {
        return getCCode();
    }

    String callNum() {
        return getCallNum();
    }

    String position() {
        return getPosition();
    }

    String departmentId() {
        return getDepartmentId();
    }

    String groupId() {
        return getGroupId();
    }

    Long order() {
        return getOrder();
    }

    String callUri() {
        return getCallUri();
    }

    String departments() {
        return getDepartments();
    }
}
