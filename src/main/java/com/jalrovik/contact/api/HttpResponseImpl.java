/*
 * Concrete Response plus a Gson adapter that turns a JSON object with a "data" member into an
 * HttpResponseImpl and back. The adapter learns the payload type from the type token it is built
 * with. It fetches the Gson adapter for that type on first use and caches it for both reading and
 * writing. The real work is in readResponse and writeResponse; the raw read and write overrides
 * only cast and forward.
 */
package com.jalrovik.contact.api;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class HttpResponseImpl<T>
        extends HttpResponse<T> {
    
    HttpResponseImpl(T data) {
        super(data);
    }
    
    public static final class HttpResponseTypeAdapter<T> extends TypeAdapter {
        
        private final Gson gson;
        private final Type[] typeArguments;
        /**
         * Looked up on first use and kept for later calls; two threads arriving together may each
         * look it up, and the last write stays.
         */
        private volatile TypeAdapter<T> dataAdapter;
        
        public HttpResponseTypeAdapter(Gson gson,
                                       com.google.gson.reflect.TypeToken<? extends Response<T>> typeToken) {
            // The token must describe a parameterized type, or this cast throws
            // ClassCastException; only the first type argument is used later, as the payload type.
            this.typeArguments = ((ParameterizedType) typeToken.getType()).getActualTypeArguments();
            this.gson = gson;
        }
        
        public Response<T> readResponse(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            reader.beginObject();
            T tmpData0 = null;
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                // An explicit JSON null for any member is consumed and ignored, so data stays null
                // just as if the member were absent.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                switch (nextName) {
                    case "data": {
                        TypeAdapter<T> dataAdapter = this.dataAdapter;
                        if (dataAdapter == null) {
                            this.dataAdapter
                                    = dataAdapter
                                    = gson.getAdapter((com.google.gson.reflect.TypeToken<T>) com.google.gson.reflect.TypeToken.get(typeArguments[0]));
                        }
                        tmpData0 = dataAdapter.read(reader);
                        continue;
                    }
                    default: {
                        // Unknown members are skipped whole, nested values included, so extra
                        // fields in the JSON do not break parsing.
                        reader.skipValue();
                        continue;
                    }
                }
            }
            reader.endObject();
            return new HttpResponseImpl<T>(tmpData0);
        }
        
        public void writeResponse(JsonWriter writer, Response<T> value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.beginObject();
            writer.name("data");
            // A null payload is still written under its key, giving {"data":null} rather than an
            // empty object.
            if (value.getData() == null) {
                writer.nullValue();
            } else {
                TypeAdapter<T> dataAdapter = this.dataAdapter;
                if (dataAdapter == null) {
                    this.dataAdapter
                            = dataAdapter
                            = gson.getAdapter((com.google.gson.reflect.TypeToken<T>) com.google.gson.reflect.TypeToken.get(typeArguments[0]));
                }
                dataAdapter.write(writer, value.getData());
            }
            writer.endObject();
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
            writeResponse(writer, (Response) value);
        }

        @Override
        public Object read(JsonReader reader) throws IOException {
            return readResponse(reader);
        }
    }
}
