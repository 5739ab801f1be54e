/*
 * Reads and writes a JSON object holding one integer, sessionCount, as a SessionInfo value through
 * a Gson TypeAdapter. Because the field is a primitive int, reading falls back to 0 when the key
 * is missing or null, and writing always emits a number. The Integer adapter is fetched lazily
 * from the Gson instance given to the constructor and cached for both directions.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class SessionInfo extends AutoValue_SessionCount {
    SessionInfo(int sessionCount) {
        super(sessionCount);
    }

    public static final class SessionInfoAdapter extends TypeAdapter {
        private final Gson gson;
        private volatile TypeAdapter<Integer> integerAdapter;

        public SessionInfoAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * Example: {"sessionCount":3,"other":1} gives 3 and skips other.
         * {"sessionCount":3,"sessionCount":5} gives 5, because the later key overwrites the
         * earlier one.
         */
        public SessionCount readSessionInfo(
                JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }

            jsonReader.beginObject();
            // Default for a missing or null key: {} and {"sessionCount":null} both produce 0, so
            // neither can be told apart from an actual 0.
            int sessionCount = 0;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }

                switch (_name) {
                    case "sessionCount": {
                        TypeAdapter<Integer> integerAdapter = this.integerAdapter;
                        if (integerAdapter == null) {
                            integerAdapter = this.gson.getAdapter(Integer.class);
                            this.integerAdapter = integerAdapter;
                        }

                        // The Integer read here is unboxed into the int. A JSON null never reaches
                        // this point because null members are consumed above.
                        sessionCount = integerAdapter.read(jsonReader);
                        continue;
                    }
                    default: {
                    }
                }
                jsonReader.skipValue();
            }
            jsonReader.endObject();
            return new SessionInfo(sessionCount);
        }

        public void writeSessionInfo(
                JsonWriter jsonWriter, SessionCount object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            // There is no null check before this write. A SessionInfo read from {} carries 0 and
            // is written back as {"sessionCount":0}.
            jsonWriter.name("sessionCount");

            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
                integerAdapter = this.gson.getAdapter(Integer.class);
                this.integerAdapter = integerAdapter;
            }

            integerAdapter.write(jsonWriter, object.sessionCount());
            jsonWriter.endObject();
        }

        @Override
        public void write(JsonWriter jsonWriter, Object object) throws IOException {
            SessionCount v = (SessionCount) object;
            this.writeSessionInfo(jsonWriter, v);
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            return this.readSessionInfo(jsonReader);
        }
    }
}
