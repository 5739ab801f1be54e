/*
 * Abstract meeting room record plugged into the database layer. FACTORY wraps a creator that
 * builds MeetingRoom2 instances, CURSOR_MAPPER turns cursor rows into rooms through that factory,
 * and map is a shortcut to the mapper. typeAdapter supplies Gson's JSON conversion.
 */
package com.jalrovik.contact.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalrovik.database.MeetingRoomRecord;

public abstract class MeetingRoom implements MeetingRoomRecord {

  public static final MeetingRoomQueries<MeetingRoom> FACTORY =
      new MeetingRoomQueries<>(new MeetingRoomCreator<MeetingRoom>() {
    @Override public MeetingRoom create(String id, String meetingNumber, String displayName, String deptId, String deptName, String namePinyin, String nameInitials) {
      return createMeetingRoom(id, meetingNumber, displayName, deptId, deptName, namePinyin, nameInitials);
    }

    public MeetingRoom createMeetingRoom(String id, String meetingNumber, String displayName,
                    String deptId, String deptName, String namePinyin, String nameInitials) {
      // Rooms made here pass null as the last argument, because the creator receives only seven
      // values.
      return new MeetingRoom2(id, meetingNumber, displayName, deptId, deptName,
              namePinyin, nameInitials, null);
    }
  });
    
  /**
   * Static fields initialise in declaration order, so this mapper receives the already-built
   * FACTORY.
   */
  public static final MeetingRoomMapper<MeetingRoom> CURSOR_MAPPER = new MeetingRoomMapper<>(FACTORY);

  public static TypeAdapter<MeetingRoom> typeAdapter(Gson gson) {
      return new MeetingRoom2.MeetingRoomAdapter(gson);
  }

  public static MeetingRoom map(Cursor cursor) {
    return MeetingRoom.CURSOR_MAPPER.mapRow(cursor);
  }

  public abstract String getNameCode();
}
