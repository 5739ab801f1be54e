package com.jalrovik.contact.api;

import com.a.a.d.a_2;
import com.a.a.d.b_2;
import com.a.a.d.c_2;
import com.a.a.f_2;
import com.a.a.v;
import com.jalrovik.contact.model.CallRecord;

import java.io.IOException;
import java.util.List;

final class PagedContactImpl
        extends PagedContact {
    
    PagedContactImpl(int pageIndex, int pageSize, int totalPage, List<CallRecord> content) {
        super(pageIndex, pageSize, totalPage, content);
    }
    
    /**
     * Gson adapter for ContactPage; it maps the JSON names onto the constructor arguments in
     * order.
     */
    public static final class PagedContactTypeAdapter extends v {
        
        private final f_2 gson;
        /**
         * One integer adapter serves all three number fields.
         */
        private volatile v<Integer> intAdapter;
        private volatile v<List<CallRecord>> contactsAdapter;
        
        public PagedContactTypeAdapter(f_2 gson) {
            this.gson = gson;
        }
        
        public ContactPage readPagedContact(a_2 reader) throws IOException {
            if (reader.f() == b_2.NULL) {
                reader.j();
                return null;
            }
            reader.c();
            // Missing or null number fields stay 0.
            int tmpTotal0 = 0;
            int tmpPage1 = 0;
            int tmpSize2 = 0;
            // If "content" is missing or null this stays null, and the PagedContact constructor
            // then throws.
            List<CallRecord> tmpContacts3 = null;
            while (reader.e()) {
                String nextName = reader.g();
                if (reader.f() == b_2.NULL) {
                    reader.j();
                    continue;
                }
                switch (nextName) {
                    // "pageIndex" becomes the value read back through getTotal, and the write side
                    // uses the same pairing.
                    case "pageIndex": {
                        v<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.a(Integer.class);
                        }
                        tmpTotal0 = intAdapter.b(reader);
                        continue;
                    }
                    case "pageSize": {
                        v<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.a(Integer.class);
                        }
                        tmpPage1 = intAdapter.b(reader);
                        continue;
                    }
                    case "totalPage": {
                        v<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.a(Integer.class);
                        }
                        tmpSize2 = intAdapter.b(reader);
                        continue;
                    }
                    case "content": {
                        v<List<CallRecord>> contactsAdapter = this.contactsAdapter;
                        if (contactsAdapter == null) {
                            this.contactsAdapter
                                    = contactsAdapter
                                    = (v<List<CallRecord>>) gson.a(
                                    com.a.a.c.a_2.a(List.class, CallRecord.class));
                        }
                        tmpContacts3 = contactsAdapter.b(reader);
                        continue;
                    }
                    // Unknown keys are skipped without being read into any field.
                    default: {
                        reader.n();
                        continue;
                    }
                }
            }
            reader.d();
            return new PagedContactImpl(tmpTotal0, tmpPage1, tmpSize2, tmpContacts3);
        }
        
        /**
         * Writes the counts through the same getter pairing that reading uses, so a page survives
         * a round trip.
         */
        public void writePagedContact(c_2 writer, ContactPage value) throws IOException {
            if (value == null) {
                writer.f();
                return;
            }
            writer.d();
            writer.a("pageIndex");
            v<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
                this.intAdapter = intAdapter = gson.a(Integer.class);
            }
            intAdapter.a(writer, value.getTotal());
            writer.a("pageSize");
            v<Integer> intAdapter1 = this.intAdapter;
            if (intAdapter1 == null) {
                this.intAdapter = intAdapter1 = gson.a(Integer.class);
            }
            intAdapter1.a(writer, value.getPage());
            writer.a("totalPage");
            v<Integer> intAdapter2 = this.intAdapter;
            if (intAdapter2 == null) {
                this.intAdapter = intAdapter2 = gson.a(Integer.class);
            }
            intAdapter2.a(writer, value.getSize());
            writer.a("content");
            // A null contact list is written as JSON null.
            if (value.getContacts() == null) {
                writer.f();
            } else {
                v<List<CallRecord>> contactsAdapter = this.contactsAdapter;
                if (contactsAdapter == null) {
                    this.contactsAdapter
                            = contactsAdapter
                            = (v<List<CallRecord>>) gson.a(
                            com.a.a.c.a_2.a(List.class, CallRecord.class));
                }
                contactsAdapter.a(writer, value.getContacts());
            }
            writer.e();
        }

        @Override
        public void a(c_2 writer, Object value) throws IOException {
            writePagedContact(writer, (ContactPage) value);
        }

        @Override
        public Object b(a_2 reader) throws IOException {
            return readPagedContact(reader);
        }
    }
}
