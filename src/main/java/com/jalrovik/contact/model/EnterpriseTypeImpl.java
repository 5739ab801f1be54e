/*
 * Reads and writes an EnterpriseType as a JSON object with a single enterpriseType number,
 * building EnterpriseTypeImpl instances whose value is stored by EnterpriseInfoBase. The Gson
 * Integer adapter is fetched on first use and cached for both directions.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class EnterpriseTypeImpl extends EnterpriseInfoBase {

    EnterpriseTypeImpl(int enterpriseType) {
        super(enterpriseType);
    }

    public static final class EnterpriseTypeAdapter extends TypeAdapter<EnterpriseType> {

        private final Gson gson;
        private volatile TypeAdapter<Integer> integerAdapter;

        public EnterpriseTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public EnterpriseType read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Starts at 0, so an object without the key or with a null value reads as type 0; {}
            // and {"enterpriseType":null} both give 0.
            int enterpriseType = 0;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (name) {
                    case "enterpriseType": {
                        TypeAdapter<Integer> adapter = integerAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(Integer.class);
                            integerAdapter = adapter;
                        }
                        // The returned Integer is unboxed; it cannot be null here because null
                        // tokens were skipped above, and a non-integer value makes the Gson
                        // adapter throw.
                        enterpriseType = adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        // Other keys are skipped, so extra fields do not stop the read.
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            return new EnterpriseTypeImpl(enterpriseType);
        }

        @Override
        public void write(JsonWriter jsonWriter, EnterpriseType enterpriseType) throws IOException {
            if (enterpriseType == null) {
                jsonWriter.nullValue();
                return;
            }
            // The key is always written with a number because the value is a primitive int; there
            // is no null branch as in the object check above.
            jsonWriter.beginObject();
            jsonWriter.name("enterpriseType");
            TypeAdapter<Integer> adapter = integerAdapter;
            if (adapter == null) {
                adapter = gson.getAdapter(Integer.class);
                integerAdapter = adapter;
            }
            adapter.write(jsonWriter, enterpriseType.getEnterpriseType());
            jsonWriter.endObject();
        }
    }
}
