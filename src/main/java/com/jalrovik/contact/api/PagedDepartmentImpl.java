/*
 * Concrete DepartmentNode plus a Gson adapter that reads and writes a node as a JSON object with
 * id, name, order and childs members. Reading collects whichever members appear, in any order,
 * into locals and builds the node after the object closes. Writing always emits the four members
 * in a fixed order. The childs list goes through a Gson list adapter for DepartmentNode, so nested
 * children are handled by whatever adapter that Gson holds for the element type. Adapters for
 * String, Integer and the child list are fetched on first use and cached in volatile fields.
 */
package com.jalrovik.contact.api;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.List;

final class PagedDepartmentImpl
        extends PagedDepartment {
    
    PagedDepartmentImpl(
            String id,
            String name,
            int order,
            List<DepartmentNode> childs) {
        super(id, name, order, childs);
    }
    
    public static final class PagedDepartmentTypeAdapter extends TypeAdapter {
        
        private final Gson gson;
        /**
         * Shared by the id and name members, for both reading and writing.
         */
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<Integer> intAdapter;
        private volatile TypeAdapter<List<DepartmentNode>> childrenAdapter;
        
        public PagedDepartmentTypeAdapter(Gson gson) {
            this.gson = gson;
        }
        
        public DepartmentNode readDepartment(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            reader.beginObject();
            String tmpId0 = null;
            String tmpName1 = null;
            // A missing order reads as 0 and missing childs as null; a missing id or name stays
            // null, which the constructor rejects with NullPointerException.
            int tmpOrder2 = 0;
            List<DepartmentNode> tmpChilds3 = null;
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                // A JSON null for any member is consumed and treated as if the member were absent.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                switch (nextName) {
                    case "id": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        tmpId0 = stringAdapter.read(reader);
                        continue;
                    }
                    case "name": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        tmpName1 = stringAdapter.read(reader);
                        continue;
                    }
                    case "order": {
                        TypeAdapter<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
                        }
                        tmpOrder2 = intAdapter.read(reader);
                        continue;
                    }
                    case "childs": {
                        TypeAdapter<List<DepartmentNode>> childrenAdapter = this.childrenAdapter;
                        if (childrenAdapter == null) {
                            this.childrenAdapter
                                    = childrenAdapter
                                    = (TypeAdapter<List<DepartmentNode>>) gson.getAdapter(
                                    com.google.gson.reflect.TypeToken.getParameterized(List.class, DepartmentNode.class));
                        }
                        tmpChilds3 = childrenAdapter.read(reader);
                        continue;
                    }
                    default: {
                        // Unknown members are skipped whole, nested values included.
                        reader.skipValue();
                        continue;
                    }
                }
            }
            reader.endObject();
            // For example, {"id":"a","name":"b","order":3} yields a node with getLevel 3 and null
            // children.
            return new PagedDepartmentImpl(tmpId0, tmpName1, tmpOrder2, tmpChilds3);
        }
        
        public void writeDepartment(JsonWriter writer, DepartmentNode value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.beginObject();
            writer.name("id");
            // The null branches cover other DepartmentNode implementations, because nodes built
            // through PagedDepartment always have a non-null id and name.
            if (value.getId() == null) {
                writer.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, value.getId());
            }
            writer.name("name");
            if (value.getName() == null) {
                writer.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(writer, value.getName());
            }
            // getLevel is written under "order", the key readDepartment puts back into the level,
            // so a round trip keeps it.
            writer.name("order");
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
                this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            intAdapter.write(writer, value.getLevel());
            writer.name("childs");
            // Null children are written as JSON null and read back as null, so a round trip keeps
            // them apart from an empty list.
            if (value.getChildren() == null) {
                writer.nullValue();
            } else {
                TypeAdapter<List<DepartmentNode>> childrenAdapter = this.childrenAdapter;
                if (childrenAdapter == null) {
                    this.childrenAdapter
                            = childrenAdapter
                            = (TypeAdapter<List<DepartmentNode>>) gson.getAdapter(
                            com.google.gson.reflect.TypeToken.getParameterized(List.class, DepartmentNode.class));
                }
                childrenAdapter.write(writer, value.getChildren());
            }
            writer.endObject();
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
            writeDepartment(writer, (DepartmentNode) value);
        }

        @Override
        public Object read(JsonReader reader) throws IOException {
            return readDepartment(reader);
        }
    }
}
