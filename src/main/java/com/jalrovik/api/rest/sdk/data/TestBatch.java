/*
 * Converts a JSON object with integers sequence and type and an array test of CheckData elements
 * into a TestBatch value and back, through a Gson TypeAdapter. Reading accepts any key order,
 * skips unknown keys, and uses 0 for absent integers and null for an absent array. Writing emits
 * sequence, type and test in that order. The array is delegated to a Gson adapter built for
 * ArrayList of CheckData, so each element goes through Gson's adapter for CheckData. Both cached
 * adapters are fetched lazily from the constructor's Gson instance.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

final class TestBatch extends AutoValue_TopologyCheckData {
    /**
     * Arguments arrive in the order sequence, type, test. The two ints share a type, so swapping
     * them at the call in readTestBatch would still compile but would exchange the values.
     */
    TestBatch(int sequence, int type, ArrayList<CheckData> test) {
        super(sequence, type, test);
    }

    public static final class TestBatchAdapter extends TypeAdapter {
        private final Gson gson;
        /**
         * Shared by sequence and type in both directions; whichever use comes first fills it.
         */
        private volatile TypeAdapter<Integer> integerAdapter;
        /**
         * Holds an adapter for the parameterized type ArrayList<CheckData> rather than a plain
         * List, so reading produces the ArrayList the constructor expects.
         */
        private volatile TypeAdapter<ArrayList<CheckData>> testListAdapter;

        public TestBatchAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * Example: {"type":2,"test":[]} gives sequence 0, type 2 and an empty list. {"sequence":1}
         * gives type 0 and a null test. A top-level JSON null returns null.
         */
        public CheckDataPage readTestBatch(
                JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            int sequence = 0;
            int type = 0;
            ArrayList<CheckData> test = null;

            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // An explicit null is consumed without assignment, so {"type":null} leaves type at
                // 0, exactly as if the key were absent.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }

                switch (_name) {
                    case "sequence": {
                        TypeAdapter<Integer> integerAdapter = this.integerAdapter;
                        if (integerAdapter == null) {
                            integerAdapter = this.gson.getAdapter(Integer.class);
                            this.integerAdapter = integerAdapter;
                        }

                        sequence = integerAdapter.read(jsonReader);
                        continue;
                    }
                    case "type": {
                        TypeAdapter<Integer> integerAdapter = this.integerAdapter;
                        if (integerAdapter == null) {
                            integerAdapter = this.gson.getAdapter(Integer.class);
                            this.integerAdapter = integerAdapter;
                        }

                        type = integerAdapter.read(jsonReader);
                        continue;
                    }
                    case "test": {
                        TypeAdapter<ArrayList<CheckData>> listAdapter = this.testListAdapter;
                        if (listAdapter == null) {
                            // getParameterized builds the runtime type ArrayList<CheckData> so
                            // Gson can pick the element adapter. getAdapter returns a
                            // wildcard-typed adapter, hence the cast.
                            listAdapter = (TypeAdapter<ArrayList<CheckData>>) this.gson.getAdapter(
                                    TypeToken.getParameterized(ArrayList.class,
                                            CheckData.class)
                            );
                            this.testListAdapter = listAdapter;
                        }

                        test = listAdapter.read(jsonReader);
                        continue;
                    }
                    default: {
                    }
                }
                // Reached only from the default branch, so it discards the value of any key other
                // than sequence, type and test.
                jsonReader.skipValue();
            }
            jsonReader.endObject();
            return new TestBatch(sequence, type, test);
        }

        public void writeTestBatch(
                JsonWriter jsonWriter, CheckDataPage object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.beginObject();
            jsonWriter.name("sequence");
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
                integerAdapter = this.gson.getAdapter(Integer.class);
                this.integerAdapter = integerAdapter;
            }

            // sequence and type are written without a null check, so a TestBatch read from {} goes
            // back out with both as 0.
            integerAdapter.write(jsonWriter, object.sequence());
            jsonWriter.name("type");
            TypeAdapter<Integer> integerAdapter0 = this.integerAdapter;

            if (integerAdapter0 == null) {
                integerAdapter0 = this.gson.getAdapter(Integer.class);
                this.integerAdapter = integerAdapter0;
            }

            integerAdapter0.write(jsonWriter, object.type());
            jsonWriter.name("test");
            // Only test can be null at this point. Its name is written first and then handed to
            // nullValue, whose handling depends on the writer's null-serialization setting.
            if (object.test() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<ArrayList<CheckData>> listAdapter = this.testListAdapter;
                if (listAdapter == null) {
                    listAdapter = (TypeAdapter<ArrayList<CheckData>>) this.gson.getAdapter(
                            TypeToken.getParameterized(ArrayList.class,
                                    CheckData.class)
                    );
                    this.testListAdapter = listAdapter;
                }

                // An empty list is written as [], which reads back as an empty list rather than
                // null.
                listAdapter.write(jsonWriter, object.test());
            }
            jsonWriter.endObject();
        }

        @Override
        public void write(JsonWriter jsonWriter, Object object) throws IOException {
            // Only a CheckDataPage passes this cast; any other argument throws ClassCastException
            // before anything is written.
            CheckDataPage v = (CheckDataPage) object;
            this.writeTestBatch(jsonWriter, v);
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            return this.readTestBatch(jsonReader);
        }
    }
}
