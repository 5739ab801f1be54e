/*
 * Converts sync header JSON with needInc, version and enterpriseId keys to and from ContactItem
 * values. SyncInfoAdapter.read builds a SyncInfo, whose state lives in HeadBase, while write reads
 * any ContactItem through isEnabled, getPriority and getLabel and stores them under those three
 * keys. Boolean, Integer and String adapters are fetched from Gson on first use and cached.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class SyncInfo extends HeadBase {

    /**
     * needInc and version are primitives, so a SyncInfo never carries a missing flag or version;
     * only enterpriseId may be null.
     */
    SyncInfo(boolean needInc, int version, String enterpriseId) {
        super(needInc, version, enterpriseId);
    }

    public static final class SyncInfoAdapter extends TypeAdapter<ContactItem> {

        private final Gson gson;
        private volatile TypeAdapter<Boolean> booleanAdapter;
        private volatile TypeAdapter<Integer> integerAdapter;
        private volatile TypeAdapter<String> stringAdapter;

        public SyncInfoAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public ContactItem read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Defaults apply when a key is absent or null: {"enterpriseId":"e1"} reads as needInc
            // false, version 0, enterpriseId "e1".
            boolean needInc = false;
            int version = 0;
            String enterpriseId = null;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (name) {
                    case "needInc": {
                        TypeAdapter<Boolean> adapter = booleanAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(Boolean.class);
                            booleanAdapter = adapter;
                        }
                        // The Boolean is unboxed into needInc; null tokens are skipped above, so
                        // the unboxing never meets null.
                        needInc = adapter.read(jsonReader);
                        break;
                    }
                    case "version": {
                        TypeAdapter<Integer> adapter = integerAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(Integer.class);
                            integerAdapter = adapter;
                        }
                        // A version that is not an integer makes the Gson Integer adapter throw,
                        // which aborts the whole read.
                        version = adapter.read(jsonReader);
                        break;
                    }
                    case "enterpriseId": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        enterpriseId = adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        // Other keys are skipped with their whole value.
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            return new SyncInfo(needInc, version, enterpriseId);
        }

        @Override
        public void write(JsonWriter jsonWriter, ContactItem syncInfo) throws IOException {
            if (syncInfo == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("needInc");
            // needInc and version are written with no null check, taken from isEnabled and
            // getPriority.
            TypeAdapter<Boolean> adapter = booleanAdapter;
            if (adapter == null) {
                adapter = gson.getAdapter(Boolean.class);
                booleanAdapter = adapter;
            }
            adapter.write(jsonWriter, syncInfo.isEnabled());
            jsonWriter.name("version");
            TypeAdapter<Integer> adapter2 = integerAdapter;
            if (adapter2 == null) {
                adapter2 = gson.getAdapter(Integer.class);
                integerAdapter = adapter2;
            }
            // Read fills version only from the "version" key, so this key name must match the case
            // label in read for a written header to read back.
            adapter2.write(jsonWriter, syncInfo.getPriority());
            jsonWriter.name("enterpriseId");
            // Only enterpriseId has a null branch, producing an explicit JSON null that read turns
            // back into a null field.
            if (syncInfo.getLabel() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter3 = stringAdapter;
                if (adapter3 == null) {
                    adapter3 = gson.getAdapter(String.class);
                    stringAdapter = adapter3;
                }
                adapter3.write(jsonWriter, syncInfo.getLabel());
            }
            jsonWriter.endObject();
        }
    }
}
