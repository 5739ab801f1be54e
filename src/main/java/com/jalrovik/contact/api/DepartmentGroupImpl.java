/*
 * Converts department results between JSON and objects. The adapter reads or writes one JSON
 * object with the keys departments, groups and meetingRooms. It delegates each value to an adapter
 * obtained from the shared Gson instance on first use and cached in a volatile field. For a
 * non-null group, write emits all three keys. Read tolerates missing, null and unknown keys and
 * assembles whatever it found into a DepartmentGroupImpl.
 */
package com.jalrovik.contact.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;

import java.io.IOException;
import java.util.List;

final class DepartmentGroupImpl extends PagedDepartmentGroup {

  DepartmentGroupImpl(final DepartmentNode departments, final List<Participant> groups,
      final List<MeetingRoom> meetingRooms) {
    super(departments, groups, meetingRooms);
  }

  public static final class DepartmentGroupTypeAdapter extends TypeAdapter<DepartmentGroup> {
    private final Gson gson;
    /**
     * The cached delegate adapters start null and are filled lazily. Two racing threads may both
     * call getAdapter, and whichever result is stored last is used afterwards.
     */
    private volatile TypeAdapter<DepartmentNode> departmentAdapter;
    private volatile TypeAdapter<java.util.List<Participant>> groupAdapter;
    private volatile TypeAdapter<java.util.List<MeetingRoom>> meetingRoomAdapter;
    public DepartmentGroupTypeAdapter(Gson gson) {
      this.gson = gson;
    }
    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, DepartmentGroup object) throws IOException {
      // A null group becomes a JSON null literal rather than an empty object.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("departments");
      // A null member is written as an explicit null, so the key appears in the output either way.
      if (object.getDepartments() == null) {
        jsonWriter.nullValue();
      } else {
        // The volatile field is read once into a local, so the null check and the write use the
        // same reference.
        TypeAdapter<DepartmentNode> tmpDepartmentAdapter = this.departmentAdapter;
        if (tmpDepartmentAdapter == null) {
          this.departmentAdapter = tmpDepartmentAdapter = this.gson.getAdapter(DepartmentNode.class);
        }
        tmpDepartmentAdapter.write(jsonWriter, object.getDepartments());
      }
      jsonWriter.name("groups");
      if (object.getGroups() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<java.util.List<Participant>> tmpGroupAdapter = this.groupAdapter;
        if (tmpGroupAdapter == null) {
          // A list of Participant cannot be written as a class literal, so
          // TypeToken.getParameterized builds the generic type; the cast is unchecked, which is
          // why the warning is suppressed.
          this.groupAdapter = tmpGroupAdapter = (TypeAdapter<java.util.List<Participant>>) this.gson.getAdapter(TypeToken.getParameterized(java.util.List.class, Participant.class));
        }
        tmpGroupAdapter.write(jsonWriter, object.getGroups());
      }
      jsonWriter.name("meetingRooms");
      if (object.getMeetingRooms() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<java.util.List<MeetingRoom>> tmpMeetingRoomAdapter = this.meetingRoomAdapter;
        if (tmpMeetingRoomAdapter == null) {
          this.meetingRoomAdapter = tmpMeetingRoomAdapter = (TypeAdapter<java.util.List<MeetingRoom>>) this.gson.getAdapter(TypeToken.getParameterized(java.util.List.class, MeetingRoom.class));
        }
        tmpMeetingRoomAdapter.write(jsonWriter, object.getMeetingRooms());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public DepartmentGroup read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      DepartmentNode departments = null;
      java.util.List<Participant> groups = null;
      java.util.List<MeetingRoom> meetingRooms = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null value is consumed and its key ignored, leaving that local at null, which is the
        // same outcome as an absent key.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
        case "departments":
          TypeAdapter<DepartmentNode> tmpDepartmentAdapter = this.departmentAdapter;
          if (tmpDepartmentAdapter == null) {
            this.departmentAdapter = tmpDepartmentAdapter = this.gson.getAdapter(DepartmentNode.class);
          }
          departments = tmpDepartmentAdapter.read(jsonReader);
          break;
        case "groups":
          TypeAdapter<java.util.List<Participant>> tmpGroupAdapter = this.groupAdapter;
          if (tmpGroupAdapter == null) {
            this.groupAdapter = tmpGroupAdapter = (TypeAdapter<java.util.List<Participant>>) this.gson.getAdapter(TypeToken.getParameterized(java.util.List.class, Participant.class));
          }
          groups = tmpGroupAdapter.read(jsonReader);
          break;
        case "meetingRooms":
          TypeAdapter<java.util.List<MeetingRoom>> tmpMeetingRoomAdapter = this.meetingRoomAdapter;
          if (tmpMeetingRoomAdapter == null) {
            this.meetingRoomAdapter = tmpMeetingRoomAdapter = (TypeAdapter<java.util.List<MeetingRoom>>) this.gson.getAdapter(TypeToken.getParameterized(java.util.List.class, MeetingRoom.class));
          }
          meetingRooms = tmpMeetingRoomAdapter.read(jsonReader);
          break;
        // Keys other than the three known ones are skipped together with their whole nested value,
        // so extra server fields do not break parsing.
        default:
          jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      // Any key never seen is passed as null. For example, {"groups":[]} yields null departments,
      // null meeting rooms and an empty groups list.
      return new DepartmentGroupImpl(departments, groups, meetingRooms);
    }
  }
}
