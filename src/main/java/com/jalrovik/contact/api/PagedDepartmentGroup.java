/*
 * Immutable holder for a department tree root, a participant list and a meeting room list, any of
 * which may be null. Equality with any DepartmentGroup, hashing and text all handle a null in each
 * of the three fields.
 */
package com.jalrovik.contact.api;

import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;

import java.util.List;

abstract class PagedDepartmentGroup extends DepartmentGroup {
    
    private final DepartmentNode departments;

    private final List<Participant> groups;

    private final List<MeetingRoom> meetingRooms;

    PagedDepartmentGroup(
            DepartmentNode departments,
            List<Participant> groups,
            List<MeetingRoom> meetingRooms) {
        // No field is checked, so callers may leave any part absent; the getters then return null
        // rather than an empty value.
        this.departments = departments;
        this.groups = groups;
        this.meetingRooms = meetingRooms;
    }
    
    @Override
    public DepartmentNode getDepartments() {
        return departments;
    }
    
    @Override
    public List<Participant> getGroups() {
        return groups;
    }
    
    @Override
    public List<MeetingRoom> getMeetingRooms() {
        return meetingRooms;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DepartmentGroup) {
            DepartmentGroup that = (DepartmentGroup) o;
            // Two nulls count as equal and a null never equals a non-null; otherwise the values'
            // own equals decides, for each field in turn.
            return (this.departments == null
                    ? that.getDepartments() == null
                    : this.departments.equals(that.getDepartments()))
                    && (this.groups == null
                    ? that.getGroups() == null
                    : this.groups.equals(that.getGroups()))
                    && (this.meetingRooms == null
                    ? that.getMeetingRooms() == null
                    : this.meetingRooms.equals(that.getMeetingRooms()));
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // A null field contributes 0, so when all three are null the result is 1000003 cubed,
        // wrapped to int, because XOR with 0 changes nothing.
        h ^= (departments == null) ? 0 : departments.hashCode();
        h *= 1000003;
        h ^= (groups == null) ? 0 : groups.hashCode();
        h *= 1000003;
        h ^= (meetingRooms == null) ? 0 : meetingRooms.hashCode();
        return h;
    }
    
    @Override
    public String toString() {
        return "PagedDepartmentGroup{"
                + "departments=" + departments + ", "
                + "groups=" + groups + ", "
                + "meetingRooms=" + meetingRooms
                + "}";
    }
}
