/*
 * Builds contact records from JSON and writes them back, through a Gson TypeAdapter typed on
 * CallRecord whose read method constructs a ContactValue. The twenty JSON keys map one-to-one onto
 * constructor arguments and CallRecord accessors: text values such as id, name, phone and
 * departments; the boxed Long values type and order; and the primitive longs clientType,
 * localContact and showHome. read accepts the keys in any order and ignores keys it does not know,
 * while write emits every key in one fixed order. Gson's String and Long adapters are looked up
 * once and cached in volatile fields shared by both methods.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@SuppressWarnings("all")
final class ContactValue extends ContactBase {

    /**
     * Takes twenty values in the same order as the JSON keys that write emits, and passes them
     * unchanged to the superclass. type and order are boxed and may be null, while clientType,
     * localContact and showHome are primitives and cannot be.
     */
    ContactValue(String id, String name, String namePinyin, String phone, String avatar, String email, String number, Long type, long clientType, long localContact, long showHome,
                 String nameInitials, String cCode, String callNum, String position, String departmentId, String groupId, Long order, String callUri,String departments) {
        super(id, name, namePinyin, phone, avatar, email, number, type, clientType, localContact, showHome
                , nameInitials, cCode, callNum, position, departmentId, groupId
                , order, callUri,departments);
    }

    /**
     * Beyond the Gson instance it only caches looked-up adapters and holds no per-record state, so
     * a single instance can be reused for many reads and writes.
     */
    public static final class ContactTypeAdapter extends TypeAdapter<CallRecord> {
        private final Gson gson;
        /**
         * Shared by every text key in both read and write; stays null until the first String value
         * is handled.
         */
        private volatile TypeAdapter<String> stringAdapter;
        /**
         * Used for the boxed type and order values.
         */
        private volatile TypeAdapter<Long> longAdapter;
        /**
         * Used for the primitive clientType, localContact and showHome values. It is filled by the
         * same gson.getAdapter(Long.class) call as longAdapter and is only cached in a separate
         * field.
         */
        private volatile TypeAdapter<Long> nullableLongAdapter;

        public ContactTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override public CallRecord read(final JsonReader reader) throws IOException {
            // A top-level JSON null returns null instead of a record built from defaults.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            reader.beginObject();
            // Every local starts at its default, so each key that is missing, null or unrecognised
            // leaves its value in place when the record is built at the end.
            String id = null;
            String name = null;
            String namePinyin = null;
            String phone = null;
            String avatar = null;
            String email = null;
            String number = null;
            // Boxed defaults start as null and primitive ones as 0. After reading, a missing type
            // is therefore null, while a missing clientType is 0.
            Long type = null;
            long clientType = 0;
            long localContact = 0;
            long showHome = 0;
            String nameInitials = null;
            String cCode = null;
            String callNum = null;
            String position = null;
            String departmentId = null;
            String groupId = null;
            Long order = null;
            String callUri = null;
            String departments = null;
            // Loops over the object's members until the closing brace. Each iteration reads one
            // name and then either consumes a null, reads one value, or skips one value, so the
            // reader stays aligned on name/value pairs.
            while (reader.hasNext()) {
                String _name = reader.nextName();
                // Nulls are consumed before dispatch, so no case ever reads a JSON null. This is
                // also what keeps the unboxing assignments into clientType, localContact and
                // showHome from receiving null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                // Matching is exact and case-sensitive. If a key occurs twice, the later value
                // overwrites the earlier one.
                switch (_name) {
                    case "id":
                    {
                        // Each case copies the volatile field into a local, fills the field on
                        // first use, and then reads through the local. One volatile read covers
                        // the lookup, and a concurrent first use at worst repeats gson.getAdapter.
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        // For example {"id":"7","phone":"100","x":[1,2]} sets id to 7 and phone to
                        // 100, skips x in the default case, and leaves the other eighteen values
                        // at their defaults.
                        id = stringAdapter.read(reader);
                        break;
                    }
                    case "name":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        name = stringAdapter.read(reader);
                        break;
                    }
                    case "namePinyin":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        namePinyin = stringAdapter.read(reader);
                        break;
                    }
                    case "phone":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        phone = stringAdapter.read(reader);
                        break;
                    }
                    case "avatar":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        avatar = stringAdapter.read(reader);
                        break;
                    }
                    case "email":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        email = stringAdapter.read(reader);
                        break;
                    }
                    case "number":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        number = stringAdapter.read(reader);
                        break;
                    }
                    // type is kept boxed, so it stays null when the key is absent, unlike the
                    // three primitive fields that follow.
                    case "type":
                    {
                        TypeAdapter<Long> longAdapter = this.longAdapter;
                        if (longAdapter == null) {
                            this.longAdapter = longAdapter = gson.getAdapter(Long.class);
                        }
                        type = longAdapter.read(reader);
                        break;
                    }
                    // The Long read here is unboxed into a primitive. For example
                    // {"clientType":3,"showHome":null} leaves clientType at 3 and showHome at 0.
                    case "clientType":
                    {
                        TypeAdapter<Long> nullableLongAdapter = this.nullableLongAdapter;
                        if (nullableLongAdapter == null) {
                            this.nullableLongAdapter = nullableLongAdapter = gson.getAdapter(Long.class);
                        }
                        clientType = nullableLongAdapter.read(reader);
                        break;
                    }
                    // Same pattern as clientType: a missing or null localContact reads as 0, not
                    // null.
                    case "localContact":
                    {
                        TypeAdapter<Long> nullableLongAdapter = this.nullableLongAdapter;
                        if (nullableLongAdapter == null) {
                            this.nullableLongAdapter = nullableLongAdapter = gson.getAdapter(Long.class);
                        }
                        localContact = nullableLongAdapter.read(reader);
                        break;
                    }
                    // Same as the two cases above; showHome keeps 0 when absent.
                    case "showHome":
                    {
                        TypeAdapter<Long> nullableLongAdapter = this.nullableLongAdapter;
                        if (nullableLongAdapter == null) {
                            this.nullableLongAdapter = nullableLongAdapter = gson.getAdapter(Long.class);
                        }
                        showHome = nullableLongAdapter.read(reader);
                        break;
                    }
                    case "nameInitials":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        nameInitials = stringAdapter.read(reader);
                        break;
                    }
                    case "cCode":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        cCode = stringAdapter.read(reader);
                        break;
                    }
                    case "callNum":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        callNum = stringAdapter.read(reader);
                        break;
                    }
                    case "position":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        position = stringAdapter.read(reader);
                        break;
                    }
                    case "departmentId":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        departmentId = stringAdapter.read(reader);
                        break;
                    }
                    case "groupId":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        groupId = stringAdapter.read(reader);
                        break;
                    }
                    // order is boxed like type, so absence and JSON null both leave it null, which
                    // the record can tell apart from an explicit 0.
                    case "order":
                    {
                        TypeAdapter<Long> longAdapter = this.longAdapter;
                        if (longAdapter == null) {
                            this.longAdapter = longAdapter = gson.getAdapter(Long.class);
                        }
                        order = longAdapter.read(reader);
                        break;
                    }
                    case "callUri":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        callUri = stringAdapter.read(reader);
                        break;
                    }
                    // departments is read with the same String adapter as the other text keys, so
                    // it reaches the constructor as one string rather than as a list.
                    case "departments":
                    {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        departments = stringAdapter.read(reader);
                        break;
                    }
                    default:
                    {
                        // Keys outside the twenty known ones are skipped, value and all, so extra
                        // fields in the input do not fail the parse.
                        reader.skipValue();
                        break;
                    }
                }
            }
            // Consumes the closing brace; the loop has already stopped because hasNext returned
            // false at that brace.
            reader.endObject();
            // The arguments are positional and must follow the constructor's order. Swapping two
            // String values would still compile but would silently move data between fields.
            CallRecord callRecord = new ContactValue(id, name, namePinyin, phone, avatar,
                    email, number, type, clientType, localContact, showHome, nameInitials, cCode,
                    callNum, position, departmentId, groupId, order, callUri, departments);
            return callRecord;
        }

        @Override public void write(final JsonWriter writer, final CallRecord object)
                throws IOException {
            // A null record is written as a bare JSON null, mirroring the null handling at the
            // start of read.
            if (object == null) {
                writer.nullValue();
                return;
            }
            // All twenty keys are written in the same order on every call. For a null String or
            // boxed value, nullValue is called, and the JsonWriter either writes it or drops it
            // along with the name, depending on its serializeNulls setting.
            writer.beginObject();
            writer.name("id");
            // The null check comes before the adapter lookup, so a record whose text fields are
            // all null never fetches the String adapter on this path.
            if (object.id() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.id());
            }
            // Each following text key repeats the same pattern: write the name, then nullValue for
            // null, otherwise the cached String adapter.
            writer.name("name");
            if (object.name() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.name());
            }
            writer.name("namePinyin");
            if (object.namePinyin() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.namePinyin());
            }
            writer.name("phone");
            if (object.phone() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.phone());
            }
            writer.name("avatar");
            if (object.avatar() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.avatar());
            }
            writer.name("email");
            if (object.email() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.email());
            }
            writer.name("number");
            if (object.number() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.number());
            }
            // type is checked for null because it is boxed; the three values after it are written
            // without a check.
            writer.name("type");
            if (object.type() ==  null){
                writer.nullValue();
            }else {
                TypeAdapter<Long> longAdapter = this.longAdapter;
                if (longAdapter == null) {
                    this.longAdapter = longAdapter = gson.getAdapter(Long.class);
                }
                longAdapter.write(writer, object.type());
            }
            writer.name("clientType");
            // One local is reused for all three primitive values, and it is reloaded from the
            // field before each write, so each block works whether or not an earlier one filled
            // the cache.
            TypeAdapter<Long> nullableLongAdapter = this.nullableLongAdapter;
            if (nullableLongAdapter == null) {
                this.nullableLongAdapter = nullableLongAdapter = gson.getAdapter(Long.class);
            }
            // Written without a null check. For a record built by read, a missing or null
            // clientType was already turned into 0 there, so it comes back out as 0 rather than
            // null.
            nullableLongAdapter.write(writer, object.clientType());
            writer.name("localContact");
            nullableLongAdapter = this.nullableLongAdapter;
            if (nullableLongAdapter == null) {
                this.nullableLongAdapter = nullableLongAdapter = gson.getAdapter(Long.class);
            }
            // localContact follows the same path as clientType: no null check, same cached
            // adapter.
            nullableLongAdapter.write(writer, object.localContact());
            writer.name("showHome");
            nullableLongAdapter = this.nullableLongAdapter;
            if (nullableLongAdapter == null) {
                this.nullableLongAdapter = nullableLongAdapter = gson.getAdapter(Long.class);
            }
            // showHome is the last value written through nullableLongAdapter.
            nullableLongAdapter.write(writer, object.showHome());
            // From here to the end, the text keys and order go back to the null-checked pattern.
            writer.name("nameInitials");
            if (object.nameInitials() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.nameInitials());
            }
            writer.name("cCode");
            if (object.cCode() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.cCode());
            }
            writer.name("callNum");
            if (object.callNum() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.callNum());
            }
            writer.name("position");
            if (object.position() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.position());
            }
            writer.name("departmentId");
            if (object.departmentId() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.departmentId());
            }
            writer.name("groupId");
            if (object.groupId() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.groupId());
            }
            // order mirrors type: it is null-checked and written with longAdapter rather than
            // nullableLongAdapter.
            writer.name("order");
            if (object.order() == null){
                writer.nullValue();
            }else {
                TypeAdapter<Long> longAdapter = this.longAdapter;
                if (longAdapter == null) {
                    this.longAdapter = longAdapter = gson.getAdapter(Long.class);
                }
                longAdapter.write(writer, object.order());
            }
            writer.name("callUri");
            if (object.callUri() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.callUri());
            }
            // departments goes out as a single string value, matching how read takes it in.
            writer.name("departments");
            if (object.departments() == null){
                writer.nullValue();
            }else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, object.departments());
            }
            // Closes the object; the writer is neither flushed nor closed here.
            writer.endObject();
        }
    }
}
