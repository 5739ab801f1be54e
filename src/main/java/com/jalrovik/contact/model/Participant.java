/*
 * Abstract group record built from database rows or JSON. cursorMapper maps a cursor row through
 * creator into a ParticipantImpl, and typeAdapter supplies the ParticipantImpl Gson adapter;
 * isPublic reads the nullable visible flag.
 */
package com.jalrovik.contact.model;

import android.database.Cursor;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalrovik.database.GroupRecord;

public abstract class Participant implements GroupRecord {

    public abstract String getConfNumber();

    public static final GroupRecord.GroupQueries<Participant> creator = new GroupRecord.GroupQueries<>(new GroupRecord.GroupCreator<Participant>() {
        @Override
        public Participant create(String id, String name, Boolean callable, Boolean visible, String confNumber) {
            return new ParticipantImpl(id, name, callable, visible, confNumber);
        }
    });

    public static final GroupRecord.GroupMapper<Participant> cursorMapper = new GroupRecord.GroupMapper<>(Participant.creator);

    public static TypeAdapter<Participant> typeAdapter(Gson gson) {
        return new ParticipantImpl.ParticipantAdapter(gson);
    }

    public static Participant map(Cursor cursor) {
        return cursorMapper.mapRow(cursor);
    }

    /**
     * A visible group is shown to every member of the enterprise.
     */
    public boolean isPublic() {
        // Boolean.TRUE.equals treats a null visible flag as false, so a group whose visibility is
        // unknown is never public.
        return Boolean.TRUE.equals(getVisible());
    }
}
