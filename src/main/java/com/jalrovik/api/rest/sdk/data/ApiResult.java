/*
 * Converts a JSON object carrying one string member, result, into an ApiResult value and back
 * through a Gson TypeAdapter. Reading walks the object's members, keeps result and discards every
 * other key. Writing emits only the result key. The Gson instance passed to the constructor is
 * used only to fetch the String adapter on first need, and that adapter is then cached in a field
 * shared by reading and writing.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class ApiResult extends AutoValue_TestData {
    ApiResult(String result) {
        super(result);
    }

    public static final class ApiResultAdapter extends TypeAdapter {
        private final Gson gson;
        /**
         * Filled lazily on first use. It is volatile so that a thread seeing a non-null value also
         * sees a fully built adapter. If two threads race, each may fetch an adapter, and the last
         * write to the field stays.
         */
        private volatile TypeAdapter<String> stringAdapter;

        public ApiResultAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * Example: {"result":"ok","code":7} gives result "ok" and skips code, while
         * {"result":null} and {} both give a null result. A top-level JSON null returns null
         * instead of an object.
         */
        public TestDetail readApiResult(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String result = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // Consuming a null member here keeps it out of the switch, so the local keeps
                // whatever value it held before.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }

                switch (_name) {
                    case "result": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        result = stringAdapter.read(jsonReader);
                        // The continue jumps past skipValue, which is meant only for values that
                        // no case has read.
                        continue;
                    }
                    default: {
                    }
                }
                jsonReader.skipValue();
            }
            jsonReader.endObject();
            return new ApiResult(result);
        }

        public void writeApiResult(
                JsonWriter jsonWriter, TestDetail object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            jsonWriter.name("result");
            // A null result still has its name written first; JsonWriter.nullValue then decides,
            // by the writer's null-serialization setting, whether the name and the null appear at
            // all.
            if (object.result() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    stringAdapter = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter;
                }

                stringAdapter.write(jsonWriter, object.result());
            }
            jsonWriter.endObject();
        }

        @Override
        public void write(JsonWriter jsonWriter, Object object) throws IOException {
            TestDetail v = (TestDetail) object;
            this.writeApiResult(jsonWriter, v);
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            return this.readApiResult(jsonReader);
        }
    }
}
