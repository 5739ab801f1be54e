package com.jalrovik.contact.api;

import com.a.a.d.a_2;
import com.a.a.d.b_2;
import com.a.a.d.c_2;
import com.a.a.f_2;
import com.a.a.v;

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
    
    /**
     * Gson adapter for DepartmentNode; it reads "childs" through the adapter for the same type, so
     * it follows nesting to any depth.
     */
    public static final class PagedDepartmentTypeAdapter extends v {
        
        private final f_2 gson;
        private volatile v<String> stringAdapter;
        private volatile v<Integer> intAdapter;
        /**
         * The children adapter is looked up lazily, when "childs" is first met rather than when
         * this adapter is built.
         */
        private volatile v<List<DepartmentNode>> childrenAdapter;
        
        public PagedDepartmentTypeAdapter(f_2 gson) {
            this.gson = gson;
        }
        
        public DepartmentNode readDepartment(a_2 reader) throws IOException {
            if (reader.f() == b_2.NULL) {
                reader.j();
                return null;
            }
            reader.c();
            // A missing or null id or name stays null here, and the constructor then throws.
            String tmpId0 = null;
            String tmpName1 = null;
            // A missing "order" defaults to 0.
            int tmpOrder2 = 0;
            List<DepartmentNode> tmpChilds3 = null;
            while (reader.e()) {
                String nextName = reader.g();
                // A null field value is skipped, so "childs": null leaves the children list null.
                if (reader.f() == b_2.NULL) {
                    reader.j();
                    continue;
                }
                switch (nextName) {
                    case "id": {
                        v<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.a(String.class);
                        }
                        tmpId0 = stringAdapter.b(reader);
                        continue;
                    }
                    case "name": {
                        v<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.a(String.class);
                        }
                        tmpName1 = stringAdapter.b(reader);
                        continue;
                    }
                    case "order": {
                        v<Integer> intAdapter = this.intAdapter;
                        if (intAdapter == null) {
                            this.intAdapter = intAdapter = gson.a(Integer.class);
                        }
                        tmpOrder2 = intAdapter.b(reader);
                        continue;
                    }
                    case "childs": {
                        v<List<DepartmentNode>> childrenAdapter = this.childrenAdapter;
                        if (childrenAdapter == null) {
                            this.childrenAdapter
                                    = childrenAdapter
                                    = (v<List<DepartmentNode>>) gson.a(
                                    com.a.a.c.a_2.a(List.class, DepartmentNode.class));
                        }
                        tmpChilds3 = childrenAdapter.b(reader);
                        continue;
                    }
                    // Unknown keys are skipped.
                    default: {
                        reader.n();
                        continue;
                    }
                }
            }
            reader.d();
            return new PagedDepartmentImpl(tmpId0, tmpName1, tmpOrder2, tmpChilds3);
        }
        
        public void writeDepartment(c_2 writer, DepartmentNode value) throws IOException {
            if (value == null) {
                writer.f();
                return;
            }
            writer.d();
            writer.a("id");
            // The null checks cover DepartmentNode types that allow null; a PagedDepartment never
            // holds a null id or name.
            if (value.getId() == null) {
                writer.f();
            } else {
                v<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.a(String.class);
                }
                stringAdapter.a(writer, value.getId());
            }
            writer.a("name");
            if (value.getName() == null) {
                writer.f();
            } else {
                v<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.a(String.class);
                }
                stringAdapter.a(writer, value.getName());
            }
            writer.a("order");
            v<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
                this.intAdapter = intAdapter = gson.a(Integer.class);
            }
            // getLevel is written under the key "order", which keeps the round trip with
            // readDepartment.
            intAdapter.a(writer, value.getLevel());
            writer.a("childs");
            if (value.getChildren() == null) {
                writer.f();
            } else {
                v<List<DepartmentNode>> childrenAdapter = this.childrenAdapter;
                if (childrenAdapter == null) {
                    this.childrenAdapter
                            = childrenAdapter
                            = (v<List<DepartmentNode>>) gson.a(
                            com.a.a.c.a_2.a(List.class, DepartmentNode.class));
                }
                childrenAdapter.a(writer, value.getChildren());
            }
            writer.e();
        }

        @Override
        public void a(c_2 writer, Object value) throws IOException {
            writeDepartment(writer, (DepartmentNode) value);
        }

        @Override
        public Object b(a_2 reader) throws IOException {
            return readDepartment(reader);
        }
    }
}
