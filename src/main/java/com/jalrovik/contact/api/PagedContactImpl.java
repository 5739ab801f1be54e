/*
 * Concrete ContactPage plus a Gson adapter that maps a JSON object with pageIndex, pageSize,
 * totalPage and content members to a PagedContactImpl and back. Reading starts from local
 * defaults, overwrites them from whichever members appear, in any order, and builds the page once
 * the object ends. Writing emits all four members in a fixed order, taking the counters from
 * getTotal, getPage and getSize. Those getters pair with the same keys the reader uses, so a
 * written page reads back with equal fields. Gson adapters for Integer and List<CallRecord> are
 * fetched on first use and cached in volatile fields.
 */
package com.jalrovik.contact.api;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalrovik.contact.model.CallRecord;

import java.io.IOException;
import java.util.List;

final class PagedContactImpl
        extends PagedContact {
    
    PagedContactImpl(int pageIndex, int pageSize, int totalPage, List<CallRecord> content) {
        super(pageIndex, pageSize, totalPage, content);
    }
    
    public static final class PagedContactTypeAdapter extends TypeAdapter {
        
        private final Gson gson;
        /**
         * One Integer adapter serves all three counters, for both reading and writing.
         */
        private volatile TypeAdapter<Integer> intAdapter;
        private volatile TypeAdapter<List<CallRecord>> contactsAdapter;
        
        public PagedContactTypeAdapter(Gson gson) {
            this.gson = gson;
        }
        
        public ContactPage readPagedContact(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            reader.beginObject();
            // Counters missing from the JSON stay 0; a missing content stays null, and the
            // constructor then throws.
            int tmpTotal0 = 0;
            int tmpPage1 = 0;
            int tmpSize2 = 0;
            List<CallRecord> tmpContacts3 = null;
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                // Explicit nulls are consumed and skipped, so a null counter reads as 0 and a null
                // content counts as absent.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                switch (nextName) {
                    case "pageIndex": {
                        TypeAdapter<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
                        }
                        tmpTotal0 = intAdapter.read(reader);
                        continue;
                    }
                    case "pageSize": {
                        TypeAdapter<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
                        }
                        // pageSize goes to the second constructor argument, which getPage returns.
                        tmpPage1 = intAdapter.read(reader);
                        continue;
                    }
                    case "totalPage": {
                        TypeAdapter<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
                        }
                        tmpSize2 = intAdapter.read(reader);
                        continue;
                    }
                    case "content": {
                        TypeAdapter<List<CallRecord>> contactsAdapter = this.contactsAdapter;
                        if (contactsAdapter == null) {
                            // The list adapter comes from the same Gson, so each record is decoded
                            // by whatever adapter that Gson holds for CallRecord.
                            this.contactsAdapter
                                    = contactsAdapter
                                    = (TypeAdapter<List<CallRecord>>) gson.getAdapter(
                                    com.google.gson.reflect.TypeToken.getParameterized(List.class, CallRecord.class));
                        }
                        tmpContacts3 = contactsAdapter.read(reader);
                        continue;
                    }
                    default: {
                        // Unknown members are skipped whole, so extra fields do not stop parsing.
                        reader.skipValue();
                        continue;
                    }
                }
            }
            reader.endObject();
            // Arguments keep the reader's order of pageIndex, pageSize, totalPage, content; for
            // example, {"pageIndex":2,"pageSize":20,"totalPage":5,"content":[]} yields getTotal 2,
            // getPage 20 and getSize 5.
            return new PagedContactImpl(tmpTotal0, tmpPage1, tmpSize2, tmpContacts3);
        }
        
        public void writePagedContact(JsonWriter writer, ContactPage value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.beginObject();
            writer.name("pageIndex");
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
                this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            // getTotal supplies the value written as pageIndex, which matches where
            // readPagedContact stores that key.
            intAdapter.write(writer, value.getTotal());
            writer.name("pageSize");
            TypeAdapter<Integer> intAdapter1 = this.intAdapter;
            if (intAdapter1 == null) {
                this.intAdapter = intAdapter1 = gson.getAdapter(Integer.class);
            }
            intAdapter1.write(writer, value.getPage());
            writer.name("totalPage");
            TypeAdapter<Integer> intAdapter2 = this.intAdapter;
            if (intAdapter2 == null) {
                this.intAdapter = intAdapter2 = gson.getAdapter(Integer.class);
            }
            intAdapter2.write(writer, value.getSize());
            writer.name("content");
            // A page from another ContactPage implementation may return null here; it is written
            // as JSON null, which the reader then treats as absent.
            if (value.getContacts() == null) {
                writer.nullValue();
            } else {
                TypeAdapter<List<CallRecord>> contactsAdapter = this.contactsAdapter;
                if (contactsAdapter == null) {
                    this.contactsAdapter
                            = contactsAdapter
                            = (TypeAdapter<List<CallRecord>>) gson.getAdapter(
                            com.google.gson.reflect.TypeToken.getParameterized(List.class, CallRecord.class));
                }
                contactsAdapter.write(writer, value.getContacts());
            }
            writer.endObject();
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
            writePagedContact(writer, (ContactPage) value);
        }

        @Override
        public Object read(JsonReader reader) throws IOException {
            return readPagedContact(reader);
        }
    }
}
