/*
 * Abstract holder for the directory's department, group and meeting room lists; JSON conversion
 * goes through DirectoryDataImpl.DirectoryDataAdapter.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import java.util.List;

public abstract class DirectoryData {
    public abstract List<Department> getDepartments();

    public abstract List<Participant> getGroups();

    public abstract List<MeetingRoom> getMeetingRooms();

    public static TypeAdapter<DirectoryData> typeAdapter(Gson gson) {
        return new DirectoryDataImpl.DirectoryDataAdapter(gson);
    }
}
