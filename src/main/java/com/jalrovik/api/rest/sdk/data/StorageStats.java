/*
 * Converts a JSON object with available (a boolean) and total and used (both long) into a
 * StorageStats value and back, through a Gson TypeAdapter. Reading scans the members in any order,
 * skips unknown keys, and leaves false or 0 for any key that is missing or null. Writing emits all
 * three keys in the order available, total, used. Boolean and Long adapters are fetched from the
 * supplied Gson instance on first use and cached in volatile fields shared by reading and writing.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Value holder for the storage figures read from and written to JSON; all state is passed straight
 * to RecordingSpaceResultValue.
 */
final class StorageStats extends RecordingSpaceResultValue {
    StorageStats(boolean available, long total, long used) {
        super(available, total, used);
    }

    public static final class StorageStatsAdapter extends TypeAdapter {
        private final Gson gson;
        private volatile TypeAdapter<Boolean> booleanAdapter;
        /**
         * Shared by total and used, so whichever of those keys is handled first fills the field
         * for both.
         */
        private volatile TypeAdapter<Long> longAdapter;

        public StorageStatsAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * Example: {"used":40,"total":100,"note":"x"} gives available false, total 100 and used
         * 40; note is skipped. Nothing here checks that used stays within total.
         */
        public ActiveSession readStorageStats(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // These primitive defaults stand in for missing or null keys, since a primitive cannot
            // hold null.
            boolean available = false;
            long total = 0L;
            long used = 0L;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (_name) {
                    case "available": {
                        TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
                        if (booleanAdapter == null) {
                            booleanAdapter = this.gson.getAdapter(Boolean.class);
                            this.booleanAdapter = booleanAdapter;
                        }

                        // The Boolean result is unboxed here. A JSON null cannot reach this line
                        // because null members are consumed before the switch.
                        available = booleanAdapter.read(jsonReader);
                        continue;
                    }
                    case "total": {
                        TypeAdapter<Long> longAdapter = this.longAdapter;
                        if (longAdapter == null) {
                            longAdapter = this.gson.getAdapter(Long.class);
                            this.longAdapter = longAdapter;
                        }

                        // Read as a long, so a value beyond the int range, such as 5000000000,
                        // fits without overflow.
                        total = longAdapter.read(jsonReader);
                        continue;
                    }
                    case "used": {
                        TypeAdapter<Long> longAdapter = this.longAdapter;
                        if (longAdapter == null) {
                            longAdapter = this.gson.getAdapter(Long.class);
                            this.longAdapter = longAdapter;
                        }

                        used = longAdapter.read(jsonReader);
                        continue;
                    }
                    default: {
                    }
                }
                // Only unrecognized keys reach this call; it discards their entire value, whether
                // that value is a scalar, an object or an array.
                jsonReader.skipValue();
            }
            jsonReader.endObject();
            return new StorageStats(available, total, used);
        }

        public void writeStorageStats(JsonWriter jsonWriter,
                                      ActiveSession object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            // All three keys are written unconditionally because primitive values have no null
            // case. A value read from {} therefore comes back out as
            // {"available":false,"total":0,"used":0}.
            jsonWriter.name("available");
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
                booleanAdapter = this.gson.getAdapter(Boolean.class);
                this.booleanAdapter = booleanAdapter;
            }

            booleanAdapter.write(jsonWriter, object.available());
            jsonWriter.name("total");
            TypeAdapter<Long> longAdapter = this.longAdapter;
            if (longAdapter == null) {
                longAdapter = this.gson.getAdapter(Long.class);
                this.longAdapter = longAdapter;
            }

            longAdapter.write(jsonWriter, object.total());
            jsonWriter.name("used");
            // A fresh local rereads the shared field, so the check and the write use one adapter
            // instance even if another thread sets the field between the two.
            TypeAdapter<Long> longAdapter0 = this.longAdapter;
            if (longAdapter0 == null) {
                longAdapter0 = this.gson.getAdapter(Long.class);
                this.longAdapter = longAdapter0;
            }

            longAdapter0.write(jsonWriter, object.used());
            jsonWriter.endObject();
        }

        @Override
        public void write(JsonWriter jsonWriter,
                          Object object) throws IOException {
            // Only an ActiveSession passes this cast; any other argument throws ClassCastException
            // before anything is written.
            ActiveSession v = (ActiveSession) object;
            this.writeStorageStats(jsonWriter, v);
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            return this.readStorageStats(jsonReader);
        }
    }
}
