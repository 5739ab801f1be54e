/*
 * Represents a department as id, level, name, pid and order, and maps it to and from a flat JSON
 * object with Gson. The nested adapter is typed on Department. Its read method accepts the five
 * keys in any order and builds a new DepartmentValue from them. Its write method emits them in a
 * fixed order through the Department accessors. Gson's String and Long adapters are fetched on
 * first use and kept in volatile fields that read and write share.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@SuppressWarnings("all")
final class DepartmentValue extends DepartmentBase {
    /**
     * level and order are primitives and so are never null here, while id, name and pid may be
     * null.
     */
    DepartmentValue(String id, long level, String name, String pid, long order) {
        super(id, level, name, pid, order);
    }

    /**
     * Apart from the Gson instance it keeps only the two adapter caches, so one instance can be
     * reused across any number of records.
     */
    public static final class DepartmentTypeAdapter extends TypeAdapter<Department> {

        private final Gson gson;
        /**
         * Both caches start null and are set the first time a value of their type is read or
         * written. Volatile makes a stored adapter visible to other threads, and each use works
         * from a local copy, so a concurrent first use only repeats the lookup.
         */
        private volatile TypeAdapter<String> string_adapter;
        private volatile TypeAdapter<Long> long__adapter;

        public DepartmentTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Department read(final JsonReader jsonReader) throws IOException {
            // A JSON null for the whole object comes back as null.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String id = null;
            // level and order default to 0 when their keys are absent or null, so after reading, a
            // missing level cannot be told apart from a level of 0.
            long level = 0;
            String name = null;
            String pid = null;
            long order = 0;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // Consuming nulls here keeps them away from the primitive assignments below, where
                // unboxing a null Long would throw a NullPointerException.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Keys match exactly and case-sensitively; if a key appears twice, the last value
                // wins.
                switch (_name) {
                    case "id": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        id = string_adapter.read(jsonReader);
                        break;
                    }
                    case "level": {
                        TypeAdapter<Long> long__adapter = this.long__adapter;
                        if (long__adapter == null) {
                            this.long__adapter = long__adapter = gson.getAdapter(Long.class);
                        }
                        // Example: {"id":"d1","level":2,"pid":null,"extra":true} gives id d1 and
                        // level 2, leaves name and pid null and order 0, and skips extra in the
                        // default case.
                        level = long__adapter.read(jsonReader);
                        break;
                    }
                    case "name": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        name = string_adapter.read(jsonReader);
                        break;
                    }
                    case "pid": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        pid = string_adapter.read(jsonReader);
                        break;
                    }
                    case "order": {
                        TypeAdapter<Long> long__adapter = this.long__adapter;
                        if (long__adapter == null) {
                            this.long__adapter = long__adapter = gson.getAdapter(Long.class);
                        }
                        order = long__adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        // Skipping lets unknown keys, including nested objects or arrays, pass
                        // without failing the read.
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            return new DepartmentValue(id, level, name, pid, order);
        }

        @Override
        public void write(final JsonWriter jsonWriter, final Department department) throws IOException {
            if (department == null) {
                jsonWriter.nullValue();
                return;
            }
            // Keys go out as id, level, name, pid, order. Null text values are sent through
            // nullValue, which the JsonWriter keeps or drops together with the name according to
            // its serializeNulls setting.
            jsonWriter.beginObject();
            jsonWriter.name("id");
            if (department.id() == null){
                jsonWriter.nullValue();
            }else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, department.id());
            }
            // level and order are written without a null check, matching how read stores them as
            // primitives.
            jsonWriter.name("level");
            TypeAdapter<Long> long__adapter = this.long__adapter;
            if (long__adapter == null) {
                this.long__adapter = long__adapter = gson.getAdapter(Long.class);
            }
            long__adapter.write(jsonWriter, department.level());
            jsonWriter.name("name");
            if (department.name() == null){
                jsonWriter.nullValue();
            }else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, department.name());
            }
            jsonWriter.name("pid");
            if (department.pid() == null){
                jsonWriter.nullValue();
            }else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, department.pid());
            }
            jsonWriter.name("order");
            // This block uses its own local name but the same long__adapter field as the level
            // block, so both values share one cached adapter.
            TypeAdapter<Long> long_adapter = this.long__adapter;
            if (long_adapter == null) {
                this.long__adapter = long_adapter = gson.getAdapter(Long.class);
            }
            long_adapter.write(jsonWriter, department.order());
            // Closes the object; the writer is neither flushed nor closed here.
            jsonWriter.endObject();
        }
    }
}
