/*
 * Converts group JSON objects with id, name, callable, visible and confNumber keys to and from
 * Participant values. ParticipantAdapter.read collects the known keys into locals and builds a
 * ParticipantImpl, whose state lives in GroupBase; write emits the same five keys from the
 * Participant getters. A String adapter and a Boolean adapter are fetched from Gson on first use
 * and cached for both directions.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class ParticipantImpl extends GroupBase {

    /**
     * The two flags are boxed Booleans so that a missing or null value is kept as null rather than
     * forced to false.
     */
    ParticipantImpl(String id, String name, Boolean callable, Boolean visible, String confNumber) {
        super(id, name, callable, visible, confNumber);
    }

    public static final class ParticipantAdapter extends TypeAdapter<Participant> {

        private final Gson gson;
        /**
         * Each cached adapter starts null; volatile publishes it once fetched, and two threads
         * racing on null merely fetch it twice.
         */
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<Boolean> booleanAdapter;

        public ParticipantAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Participant read(JsonReader jsonReader) throws IOException {
            // A top-level JSON null gives a null Participant.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String id = null;
            String name = null;
            // Unlike primitive fields, callable and visible stay null when their keys are missing,
            // which isPublic later treats as false.
            Boolean callable = null;
            Boolean visible = null;
            String confNumber = null;
            while (jsonReader.hasNext()) {
                // name1 holds the JSON key, leaving name free for the group's name field.
                String name1 = jsonReader.nextName();
                // Null values are consumed here so the typed adapters never see a null token,
                // which is how a null flag ends up as a null Boolean.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (name1) {
                    case "id": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        id = adapter.read(jsonReader);
                        break;
                    }
                    case "name": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        name = adapter.read(jsonReader);
                        break;
                    }
                    // callable and visible share the Boolean adapter; a repeated key overwrites
                    // the earlier value.
                    case "callable": {
                        TypeAdapter<Boolean> adapter = booleanAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(Boolean.class);
                            booleanAdapter = adapter;
                        }
                        callable = adapter.read(jsonReader);
                        break;
                    }
                    case "visible": {
                        TypeAdapter<Boolean> adapter = booleanAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(Boolean.class);
                            booleanAdapter = adapter;
                        }
                        visible = adapter.read(jsonReader);
                        break;
                    }
                    case "confNumber": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        confNumber = adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        // Unrecognized keys are skipped with their whole value, so added fields do
                        // not break reading.
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            // Example: {"id":"g1","visible":true} gives id "g1", visible TRUE and null name,
            // callable and confNumber.
            return new ParticipantImpl(id, name, callable, visible, confNumber);
        }

        @Override
        public void write(JsonWriter jsonWriter, Participant participant) throws IOException {
            if (participant == null) {
                jsonWriter.nullValue();
                return;
            }
            // All five keys are written every time, in a fixed order, with explicit nulls; reading
            // such output back restores the same nulls because null values are treated as absent.
            jsonWriter.beginObject();
            jsonWriter.name("id");
            if (participant.getId() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, participant.getId());
            }
            jsonWriter.name("name");
            if (participant.getName() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, participant.getName());
            }
            // A null callable is written as JSON null rather than false, so the difference between
            // unknown and false survives a round trip.
            jsonWriter.name("callable");
            if (participant.getCallable() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<Boolean> adapter = booleanAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(Boolean.class);
                    booleanAdapter = adapter;
                }
                adapter.write(jsonWriter, participant.getCallable());
            }
            jsonWriter.name("visible");
            if (participant.getVisible() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<Boolean> adapter = booleanAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(Boolean.class);
                    booleanAdapter = adapter;
                }
                adapter.write(jsonWriter, participant.getVisible());
            }
            jsonWriter.name("confNumber");
            // confNumber is written as a string exactly as held; nothing here checks its format.
            if (participant.getConfNumber() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, participant.getConfNumber());
            }
            jsonWriter.endObject();
        }
    }
}
