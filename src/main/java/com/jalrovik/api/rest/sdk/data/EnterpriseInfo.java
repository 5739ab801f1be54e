/*
 * Converts between a JSON object with id, adminName and enterpriseName members and an
 * EnterpriseInfo, a public EnterpriseInfoValue subclass holding those three strings. The nested
 * adapter writes any AuxInfo by mapping its key(), value() and extra() accessors to those names.
 * It reads by gathering the three strings in any order before constructing one EnterpriseInfo. A
 * single String adapter, fetched lazily from the shared Gson and cached in a volatile field,
 * serves every member in both directions.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Public, but its constructor is package-private, so code outside the package can't construct it
 * directly; the adapter's read creates it here.
 */
public final class EnterpriseInfo extends EnterpriseInfoValue {

    EnterpriseInfo(String id, String adminName, String enterpriseName) {
        super(id, adminName, enterpriseName);
    }

    /**
     * Accepts any AuxInfo for writing, but every non-null result of read is an EnterpriseInfo.
     */
    public static final class EnterpriseInfoAdapter extends TypeAdapter<AuxInfo> {
        private final Gson gson;
        /**
         * Fetched on first use and cached; volatile so a stored adapter is visible to other
         * threads, and two racing threads may each fetch and store one.
         */
        private volatile TypeAdapter<String> stringAdapter;

        public EnterpriseInfoAdapter(Gson gson) {
            this.gson = gson;
        }

        public void write(JsonWriter jsonWriter, AuxInfo enterpriseInfo) throws IOException {
            // A null value becomes a JSON null, which read turns back into a null result.
            if (enterpriseInfo == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("id");
            // key() supplies the id member; a null string is handed to nullValue, so the String
            // adapter only ever sees non-null strings.
            if (enterpriseInfo.key() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter1 = this.stringAdapter;
                if (adapter1 == null) {
                    adapter1 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter1;
                }
                adapter1.write(jsonWriter, enterpriseInfo.key());
            }

            jsonWriter.name("adminName");
            // value() supplies the adminName member.
            if (enterpriseInfo.value() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter1 = this.stringAdapter;
                if (adapter1 == null) {
                    adapter1 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter1;
                }
                adapter1.write(jsonWriter, enterpriseInfo.value());
            }
            jsonWriter.name("enterpriseName");
            // extra() supplies the enterpriseName member.
            if (enterpriseInfo.extra() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter2 = this.stringAdapter;
                if (adapter2 == null) {
                    adapter2 = this.gson.getAdapter(String.class);
                    this.stringAdapter = adapter2;
                }
                adapter2.write(jsonWriter, enterpriseInfo.extra());
            }

            jsonWriter.endObject();
        }

        public AuxInfo read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Defaults reach the constructor for members that are absent or null: {"id":"e1"}
            // yields EnterpriseInfo("e1", null, null).
            String readId = null;
            String readAdminName = null;
            String readEnterpriseName = null;

            String readValString;
            while (jsonReader.hasNext()) {
                String keyName = jsonReader.nextName();
                // An explicit null is consumed by nextNull, so the member keeps its null default
                // and the reader moves on to the next name.
                if (jsonReader.peek() != JsonToken.NULL) {
                    // 65535 lies outside the indices 0 to 2 handled below, so any unmatched name
                    // falls to default.
                    char c = 65535;
                    // Dispatches on hashCode first and confirms with equals, since different names
                    // can share a hash; the resulting index selects the branch in the next switch.
                    switch (keyName.hashCode()) {
                        case 3355:
                            if (keyName.equals("id")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 21672570:
                            if (keyName.equals("adminName")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 953256332:
                            if (keyName.equals("enterpriseName")) {
                                c = 2;
                                break;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                            TypeAdapter<String> adapter = this.stringAdapter;
                            if (adapter == null) {
                                adapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter;
                            }
                            readValString = adapter.read(jsonReader);
                            readId = readValString;
                            break;
                        case 1:
                            TypeAdapter<String> adapter1 = this.stringAdapter;
                            if (adapter1 == null) {
                                adapter1 = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter1;
                            }
                            readValString = adapter1.read(jsonReader);
                            readAdminName = readValString;
                            break;
                        case 2:
                            TypeAdapter<String> adapter2 = this.stringAdapter;
                            if (adapter2 == null) {
                                adapter2 = this.gson.getAdapter(String.class);
                                this.stringAdapter = adapter2;
                            }
                            readEnterpriseName = adapter2.read(jsonReader);
                            break;
                        default:
                            // Skips the whole value of an unknown name, nested structures
                            // included, so extra members are tolerated.
                            jsonReader.skipValue();
                            break;
                    }
                } else {
                    jsonReader.nextNull();
                }

            }
            jsonReader.endObject();
            // Built only after the object ends, so member order in the JSON doesn't matter; a
            // repeated name contributes its last value.
            return new EnterpriseInfo(readId, readAdminName, readEnterpriseName);
        }
    }

}
