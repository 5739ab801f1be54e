/*
 * Holds a link between a contact and a department (contact id, department id, a numeric type and
 * an optional order key) and converts it to and from a flat JSON object through Gson. The nested
 * adapter is typed on CallLog. Its read method builds a ContactDepartmentValue from the keys
 * contact_id, depart_id, type and orderKey and returns it as a CallLog. Its write method pulls the
 * same four values back out through the CallLog accessors. Gson's String and Long adapters are
 * fetched on first use and kept in volatile fields that both methods share.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@SuppressWarnings("all")
final class ContactDepartmentValue extends DepartContactBase {

    /**
     * Package-private; passes all four values unchanged to the superclass constructor. orderKey is
     * boxed and may be null, while type is a primitive and cannot be.
     */
    ContactDepartmentValue(String contactId, String departId, long type, Long orderKey) {
        super(contactId, departId, type, orderKey);
    }

    /**
     * Keeps only the Gson instance and the lazily filled adapter caches, with no per-record state,
     * so one instance can serve any number of reads and writes.
     */
    public static final class ContactDepartmentTypeAdapter extends TypeAdapter<CallLog> {

        private final Gson gson;
        /**
         * Starts null and is set from gson.getAdapter the first time a value of that type is
         * handled. Volatile makes a stored adapter visible to other threads. Each use works from a
         * local copy, so a concurrent first use at worst repeats the lookup.
         */
        private volatile TypeAdapter<String> string_adapter;
        private volatile TypeAdapter<Long> long__adapter;
        private volatile TypeAdapter<Long> nullableLong_adapter;

        public ContactDepartmentTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public CallLog read(final JsonReader jsonReader) throws IOException {
            // A JSON null in place of the whole object yields null rather than an object filled
            // with defaults.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String contact_id = null;
            String depart_id = null;
            // Defaults are kept for any key that is absent or null: type stays 0 and the other
            // three stay null. For example {"contact_id":"a","type":null,"x":1} gives contact_id
            // a, type 0, and depart_id and orderKey null, while x is skipped.
            long type = 0;
            Long orderKey = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // A null value is consumed here, before the switch, so it never reaches the
                // unboxing assignment into the primitive type and every field keeps its default
                // instead.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Key matching is exact and case-sensitive. The order of keys in the input does
                // not matter, and if a key appears twice the later value overwrites the earlier
                // one.
                switch (_name) {
                    case "contact_id": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        contact_id = string_adapter.read(jsonReader);
                        break;
                    }
                    case "depart_id": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        depart_id = string_adapter.read(jsonReader);
                        break;
                    }
                    case "type": {
                        TypeAdapter<Long> long__adapter = this.long__adapter;
                        if (long__adapter == null) {
                            this.long__adapter = long__adapter = gson.getAdapter(Long.class);
                        }
                        // The Long returned by the adapter is unboxed into the primitive; JSON
                        // nulls were already filtered out above.
                        type = long__adapter.read(jsonReader);
                        break;
                    }
                    case "orderKey": {
                        TypeAdapter<Long> longAdapter = this.nullableLong_adapter;
                        if (longAdapter == null) {
                            nullableLong_adapter = longAdapter = gson.getAdapter(Long.class);
                        }
                        orderKey = longAdapter.read(jsonReader);
                        break;
                    }
                    default: {
                        // Unknown keys are skipped together with their whole value, nested objects
                        // and arrays included, so extra fields do not stop parsing.
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            return new ContactDepartmentValue(contact_id, depart_id, type, orderKey);
        }

        @Override
        public void write(final JsonWriter jsonWriter, final CallLog callLog) throws IOException {
            if (callLog == null) {
                jsonWriter.nullValue();
                return;
            }
            // Keys are written in a fixed order. A null String or orderKey goes out through
            // nullValue, which the JsonWriter either emits or drops together with the name,
            // according to its serializeNulls setting.
            jsonWriter.beginObject();
            jsonWriter.name("contact_id");
            if (callLog.contactId() == null){
                jsonWriter.nullValue();
            }else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, callLog.contactId());
            }
            jsonWriter.name("depart_id");
            if (callLog.departId() == null){
                jsonWriter.nullValue();
            }else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, callLog.departId());
            }
            // type is written without a null check, unlike the other three keys.
            jsonWriter.name("type");
            TypeAdapter<Long> long__adapter = this.long__adapter;
            if (long__adapter == null) {
                this.long__adapter = long__adapter = gson.getAdapter(Long.class);
            }
            long__adapter.write(jsonWriter, callLog.type());
            jsonWriter.name("orderKey");
            if (callLog.orderKey() == null){
                jsonWriter.nullValue();
            }else {
                TypeAdapter<Long> longAdapter = nullableLong_adapter;
                if (longAdapter == null) {
                    nullableLong_adapter = longAdapter = gson.getAdapter(Long.class);
                }
                longAdapter.write(jsonWriter, callLog.orderKey());
            }
            jsonWriter.endObject();
        }
    }
}
