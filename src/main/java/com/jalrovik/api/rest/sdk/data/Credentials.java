/*
 * Maps a JSON object with string members number and passwd to a Credentials value and back, using
 * Gson's streaming reader and writer. Reading accepts the keys in any order, ignores unknown keys,
 * and leaves a field null when its key is missing or null. Writing emits number and then passwd.
 * Both directions share one String adapter, which is fetched lazily from the Gson instance given
 * to the constructor.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class Credentials extends AutoValue_ValidateRequest {
    /**
     * Both arguments are String, so swapping them at the call in readCredentials would still
     * compile but would exchange the two values.
     */
    Credentials(String number, String passwd) {
        super(number, passwd);
    }

    public static final class CredentialsAdapter extends TypeAdapter {
        private final Gson gson;
        /**
         * One field serves both keys because both are strings. Whichever branch runs first fills
         * it, and the other branches reuse it.
         */
        private volatile TypeAdapter<String> stringAdapter;

        public CredentialsAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * Example: {"passwd":"x","number":"100"} gives number "100" and passwd "x". With
         * {"number":"1","number":"2"} the later value wins, giving "2".
         */
        public NameValuePair readCredentials(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }

            jsonReader.beginObject();
            String number = null;
            String passwd = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();

                // An explicit null is consumed without assignment, so {"number":"1","number":null}
                // still yields "1".
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }

                switch (_name) {
                    case "number": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        number = stringAdapter.read(jsonReader);
                        continue;
                    }
                    case "passwd": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            stringAdapter = this.gson.getAdapter(String.class);
                            this.stringAdapter = stringAdapter;
                        }

                        passwd = stringAdapter.read(jsonReader);
                        continue;
                    }
                    default: {
                    }
                }
                // Reached only through the default branch, so it discards the values of keys other
                // than number and passwd, including nested objects or arrays.
                jsonReader.skipValue();
            }

            jsonReader.endObject();
            return new Credentials(number, passwd);
        }

        public void writeCredentials(
                JsonWriter jsonWriter, NameValuePair object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            jsonWriter.name("number");
            // A null field is still handed to nullValue after its name. With a writer that does
            // not serialize nulls, Gson drops both the name and the null, so the key is missing
            // from the output.
            if (object.number() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    stringAdapter = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter;
                }

                stringAdapter.write(jsonWriter, object.number());
            }
            jsonWriter.name("passwd");
            if (object.passwd() == null) {
                jsonWriter.nullValue();
            } else {
                // A separate local rereads the volatile field, so the null check and the write
                // below use the same adapter instance even if another thread sets the field in
                // between.
                TypeAdapter<String> stringAdapter0 = this.stringAdapter;
                if (stringAdapter0 == null) {
                    stringAdapter0 = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter0;
                }

                stringAdapter0.write(jsonWriter, object.passwd());
            }
            jsonWriter.endObject();
        }

        @Override
        public void write(JsonWriter jsonWriter, Object object) throws IOException {
            NameValuePair v = (NameValuePair) object;
            this.writeCredentials(jsonWriter, v);
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            return this.readCredentials(jsonReader);
        }
    }
}
