/*
 * Abstract result of the department request: a root DepartmentNode, a list of Participant groups
 * and a list of meeting rooms, with typeAdapter supplying Gson's JSON conversion.
 */
package com.jalrovik.contact.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;

import java.util.List;

public abstract class DepartmentGroup {
  public static TypeAdapter<DepartmentGroup> typeAdapter(Gson gson) {
    return new DepartmentGroupImpl.DepartmentGroupTypeAdapter(gson);
  }

  public abstract DepartmentNode getDepartments();
  public abstract List<Participant> getGroups();
  public abstract List<MeetingRoom> getMeetingRooms();
}
