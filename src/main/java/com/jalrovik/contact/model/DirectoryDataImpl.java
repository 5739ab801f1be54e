/*
 * Converts a directory JSON object with departments, groups and meetingRooms arrays to and from
 * DirectoryData. DirectoryDataAdapter reads each key through a Gson list adapter and collects the
 * results into a DirectoryDataImpl, whose storage lives in DepartmentGroupValue. The three
 * element-list adapters are fetched from the Gson instance on first use and kept in fields shared
 * by read and write, so one adapter instance serves both directions.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.List;

final class DirectoryDataImpl extends DepartmentGroupValue {

    DirectoryDataImpl(List<Department> departments, List<Participant> groups, List<MeetingRoom> meetingRooms) {
        super(departments, groups, meetingRooms);
    }

    public static final class DirectoryDataAdapter extends TypeAdapter<DirectoryData> {

        private final Gson gson;
        /**
         * Cached list adapters start null and are filled lazily; volatile makes a filled value
         * visible to other threads, and two threads racing on a null only fetch the same kind of
         * adapter twice.
         */
        private volatile TypeAdapter<List<Department>> departmentsAdapter;
        private volatile TypeAdapter<List<Participant>> groupsAdapter;
        private volatile TypeAdapter<List<MeetingRoom>> meetingRoomsAdapter;

        public DirectoryDataAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public DirectoryData read(JsonReader jsonReader) throws IOException {
            // A JSON null for the whole object gives null, not an empty DirectoryData.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            List<Department> departmentList = null;
            List<Participant> groupList = null;
            List<MeetingRoom> meetingRoomList = null;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // A key whose value is null is consumed and skipped, so its list stays null
                // exactly as if the key were missing.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // A repeated key is read again and the later array replaces the earlier one.
                switch (name) {
                    case "departments": {
                        TypeAdapter<List<Department>> adapter = departmentsAdapter;
                        if (adapter == null) {
                            // TypeToken.getParameterized builds the List<Department> type at
                            // runtime; the unchecked cast is what lets the result be held as a
                            // typed adapter.
                            adapter = (TypeAdapter<List<Department>>) gson.getAdapter(TypeToken.getParameterized(List.class, Department.class));
                            departmentsAdapter = adapter;
                        }
                        departmentList = adapter.read(jsonReader);
                        break;
                    }
                    case "groups": {
                        TypeAdapter<List<Participant>> adapter = groupsAdapter;
                        if (adapter == null) {
                            adapter = (TypeAdapter<List<Participant>>) gson.getAdapter(TypeToken.getParameterized(List.class, Participant.class));
                            groupsAdapter = adapter;
                        }
                        groupList = adapter.read(jsonReader);
                        break;
                    }
                    case "meetingRooms": {
                        TypeAdapter<List<MeetingRoom>> adapter = meetingRoomsAdapter;
                        if (adapter == null) {
                            adapter = (TypeAdapter<List<MeetingRoom>>) gson.getAdapter(TypeToken.getParameterized(List.class, MeetingRoom.class));
                            meetingRoomsAdapter = adapter;
                        }
                        meetingRoomList = adapter.read(jsonReader);
                        break;
                    }
                    // Unknown keys are skipped whole, nested objects included, so extra fields do
                    // not break parsing.
                    default: {
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
            // Any of the three lists may be null here; for example {"groups":[]} gives null
            // departments, an empty groups list and null meetingRooms.
            return new DirectoryDataImpl(departmentList, groupList, meetingRoomList);
        }

        @Override
        public void write(JsonWriter jsonWriter, DirectoryData directoryData) throws IOException {
            if (directoryData == null) {
                jsonWriter.nullValue();
                return;
            }
            // All three keys are always written, in the order departments, groups, meetingRooms,
            // with an explicit null for a null list; read turns those nulls back into null lists.
            jsonWriter.beginObject();
            jsonWriter.name("departments");
            // getDepartments is called twice, for the null check and for writing, so the value
            // written is whatever the second call returns.
            if (directoryData.getDepartments() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<Department>> adapter = departmentsAdapter;
                if (adapter == null) {
                    adapter = (TypeAdapter<List<Department>>) gson.getAdapter(TypeToken.getParameterized(List.class, Department.class));
                    departmentsAdapter = adapter;
                }
                adapter.write(jsonWriter, directoryData.getDepartments());
            }
            jsonWriter.name("groups");
            if (directoryData.getGroups() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<Participant>> adapter = groupsAdapter;
                if (adapter == null) {
                    adapter = (TypeAdapter<List<Participant>>) gson.getAdapter(TypeToken.getParameterized(List.class, Participant.class));
                    groupsAdapter = adapter;
                }
                adapter.write(jsonWriter, directoryData.getGroups());
            }
            jsonWriter.name("meetingRooms");
            if (directoryData.getMeetingRooms() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<MeetingRoom>> adapter = meetingRoomsAdapter;
                if (adapter == null) {
                    adapter = (TypeAdapter<List<MeetingRoom>>) gson.getAdapter(TypeToken.getParameterized(List.class, MeetingRoom.class));
                    meetingRoomsAdapter = adapter;
                }
                adapter.write(jsonWriter, directoryData.getMeetingRooms());
            }
            jsonWriter.endObject();
        }
    }
}
