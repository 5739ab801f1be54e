/*
 * Converts meeting room JSON objects with eight string fields to and from MeetingRoom values.
 * MeetingRoomAdapter.read walks the object's keys, fills one local per known key and builds a
 * MeetingRoom2, whose state lives in MeetingRoomBase; write emits the same eight keys from the
 * MeetingRoom getters. Both directions share one lazily fetched Gson String adapter.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class MeetingRoom2 extends MeetingRoomBase {

    /**
     * Arguments go to MeetingRoomBase in the same order, so callers must keep the meetingNumber,
     * displayName, deptId, deptName order that read uses.
     */
    MeetingRoom2(String id, String meetingNumber, String displayName, String deptId, String deptName, String namePinyin, String nameInitials, String nameCode) {
        super(id, meetingNumber, displayName, deptId, deptName, namePinyin, nameInitials, nameCode);
    }

    /**
     * Typed on MeetingRoom, so write accepts any MeetingRoom implementation while read always
     * produces MeetingRoom2.
     */
    public static final class MeetingRoomAdapter extends TypeAdapter<MeetingRoom> {

        private final Gson gson;
        /**
         * One String adapter serves every field in both directions; it starts null, is fetched
         * from gson on first use and stored in a volatile field so other threads see it, and a
         * race only repeats the fetch.
         */
        private volatile TypeAdapter<String> stringAdapter;

        public MeetingRoomAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public MeetingRoom read(JsonReader jsonReader) throws IOException {
            // A top-level null yields a null MeetingRoom rather than an object with all fields
            // null.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            // beginObject throws if the value is an array or primitive, so only a JSON object or
            // null is accepted.
            jsonReader.beginObject();
            // Each field starts null and stays null if its key is absent or holds null.
            String id = null;
            String meetingNumber = null;
            String displayName = null;
            String deptId = null;
            String deptName = null;
            String namePinyin = null;
            String nameInitials = null;
            String nameCode = null;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Null values are consumed before the switch so the String adapter is never asked
                // to read a null token.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Keys match case-sensitively; "ID" or "deptid" fall to the default branch and are
                // skipped.
                switch (name) {
                    case "id": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        // A repeated "id" key overwrites the earlier value, so the last occurrence
                        // wins.
                        id = adapter.read(jsonReader);
                        break;
                    }
                    case "meetingNumber": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        // meetingNumber is kept as text exactly as read; no numeric parsing
                        // happens here.
                        meetingNumber = adapter.read(jsonReader);
                        break;
                    }
                    case "displayName": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        displayName = adapter.read(jsonReader);
                        break;
                    }
                    case "deptId": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        // deptId and deptName are read independently; nothing here checks that
                        // they describe the same department.
                        deptId = adapter.read(jsonReader);
                        break;
                    }
                    case "deptName": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        deptName = adapter.read(jsonReader);
                        break;
                    }
                    case "namePinyin": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        // The three name forms are stored as given; none is derived from
                        // displayName when missing.
                        namePinyin = adapter.read(jsonReader);
                        break;
                    }
                    case "nameInitials": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        nameInitials = adapter.read(jsonReader);
                        break;
                    }
                    case "nameCode": {
                        TypeAdapter<String> adapter = stringAdapter;
                        if (adapter == null) {
                            adapter = gson.getAdapter(String.class);
                            stringAdapter = adapter;
                        }
                        nameCode = adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        // skipValue consumes the whole value, nested arrays or objects included,
                        // so the reader stays positioned on the next key.
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            // Example: {"id":"r1","deptId":null,"floor":3} gives id "r1", floor skipped and every
            // other field null.
            return new MeetingRoom2(id, meetingNumber, displayName, deptId, deptName, namePinyin, nameInitials, nameCode);
        }

        @Override
        public void write(JsonWriter jsonWriter, MeetingRoom meetingRoom) throws IOException {
            if (meetingRoom == null) {
                jsonWriter.nullValue();
                return;
            }
            // All eight keys are always written in a fixed order, with an explicit JSON null for a
            // null getter, so the output object always has the same shape.
            jsonWriter.beginObject();
            jsonWriter.name("id");
            // Each getter is called twice, for the null check and for the write, and the written
            // value is whatever the second call returns.
            if (meetingRoom.getId() == null) {
                jsonWriter.nullValue();
            } else {
                // The adapter may still be null on write if read never ran on this instance, so
                // write repeats the lazy fetch.
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getId());
            }
            jsonWriter.name("meetingNumber");
            if (meetingRoom.getMeetingNumber() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getMeetingNumber());
            }
            jsonWriter.name("displayName");
            if (meetingRoom.getDisplayName() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getDisplayName());
            }
            jsonWriter.name("deptId");
            if (meetingRoom.getDeptId() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getDeptId());
            }
            jsonWriter.name("deptName");
            if (meetingRoom.getDeptName() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getDeptName());
            }
            jsonWriter.name("namePinyin");
            if (meetingRoom.getNamePinyin() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getNamePinyin());
            }
            jsonWriter.name("nameInitials");
            if (meetingRoom.getNameInitials() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getNameInitials());
            }
            jsonWriter.name("nameCode");
            if (meetingRoom.getNameCode() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> adapter = stringAdapter;
                if (adapter == null) {
                    adapter = gson.getAdapter(String.class);
                    stringAdapter = adapter;
                }
                adapter.write(jsonWriter, meetingRoom.getNameCode());
            }
            // Because read treats a null value like a missing key, writing and reading back a room
            // keeps all eight fields, null ones included.
            jsonWriter.endObject();
        }
    }
}
