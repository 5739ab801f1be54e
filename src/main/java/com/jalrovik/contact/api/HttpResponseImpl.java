package com.jalrovik.contact.api;

import com.a.a.d.a_2;
import com.a.a.d.b_2;
import com.a.a.d.c_2;
import com.a.a.f_2;
import com.a.a.v;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class HttpResponseImpl<T>
        extends HttpResponse<T> {
    
    HttpResponseImpl(T data) {
        super(data);
    }
    
    /**
     * Gson adapter for Response; it reads and writes only the "data" field.
     */
    public static final class HttpResponseTypeAdapter<T> extends v {
        
        private final f_2 gson;
        private final Type[] typeArguments;
        /**
         * volatile lets a lazily created adapter be shared between threads; racing threads may
         * each build one, which does no harm.
         */
        private volatile v<T> dataAdapter;
        
        public HttpResponseTypeAdapter(f_2 gson,
                                       com.a.a.c.a_2<? extends Response<T>> typeToken) {
            // The type token must be parameterized, or this cast throws.
            this.typeArguments = ((ParameterizedType) typeToken.b()).getActualTypeArguments();
            this.gson = gson;
        }
        
        public Response<T> readResponse(a_2 reader) throws IOException {
            // A JSON null gives a null response, not an empty one.
            if (reader.f() == b_2.NULL) {
                reader.j();
                return null;
            }
            reader.c();
            T tmpData0 = null;
            while (reader.e()) {
                String nextName = reader.g();
                // A null field value is skipped, so "data": null leaves the data null.
                if (reader.f() == b_2.NULL) {
                    reader.j();
                    continue;
                }
                switch (nextName) {
                    case "data": {
                        v<T> dataAdapter = this.dataAdapter;
                        if (dataAdapter == null) {
                            this.dataAdapter
                                    = dataAdapter
                                    = gson.a((com.a.a.c.a_2<T>) com.a.a.c.a_2.a(typeArguments[0]));
                        }
                        tmpData0 = dataAdapter.b(reader);
                        continue;
                    }
                    // Unknown fields are skipped, so new server fields do not break parsing.
                    default: {
                        reader.n();
                        continue;
                    }
                }
            }
            reader.d();
            return new HttpResponseImpl<T>(tmpData0);
        }
        
        public void writeResponse(c_2 writer, Response<T> value) throws IOException {
            // A null response is written as JSON null.
            if (value == null) {
                writer.f();
                return;
            }
            writer.d();
            writer.a("data");
            if (value.getData() == null) {
                writer.f();
            } else {
                v<T> dataAdapter = this.dataAdapter;
                if (dataAdapter == null) {
                    this.dataAdapter
                            = dataAdapter
                            = gson.a((com.a.a.c.a_2<T>) com.a.a.c.a_2.a(typeArguments[0]));
                }
                dataAdapter.a(writer, value.getData());
            }
            writer.e();
        }

        @Override
        public void a(c_2 writer, Object value) throws IOException {
            writeResponse(writer, (Response) value);
        }

        @Override
        public Object b(a_2 reader) throws IOException {
            return readResponse(reader);
        }
    }
}
