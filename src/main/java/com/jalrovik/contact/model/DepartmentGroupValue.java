/*
 * Immutable DirectoryData holding three lists (departments, groups and meeting rooms), any of
 * which may be null. The lists are stored as given, not copied. equals accepts any DirectoryData
 * and matches each list null-safely with List.equals, which compares elements in order. hashCode
 * combines the three list hashes.
 */
package com.jalrovik.contact.model;

import java.util.List;

abstract class DepartmentGroupValue extends DirectoryData {
	private final List<Department> departments;
	private final List<Participant> groups;
	private final List<MeetingRoom> meetingRooms;

	DepartmentGroupValue(List<Department> departments,
			List<Participant> groups, List<MeetingRoom> meetingRooms) {
		// The caller's list references are kept, so later changes to those lists show through the
		// getters and alter equals and hashCode results.
		this.departments = departments;
		this.groups = groups;
		this.meetingRooms = meetingRooms;
	}

	@Override
	public List<Department> getDepartments() {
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
	public String toString() {
		return "DepartmentGroup{" + "departments=" + departments + ", "
				+ "groups=" + groups + ", " + "meetingRooms=" + meetingRooms
				+ "}";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof DirectoryData) {
			DirectoryData that = (DirectoryData) o;
			return (this.departments == null ? that.getDepartments() == null
					: this.departments.equals(that.getDepartments()))
					&& (this.groups == null ? that.getGroups() == null : this.groups
							.equals(that.getGroups()))
					&& (this.meetingRooms == null ? that.getMeetingRooms() == null
							: this.meetingRooms.equals(that.getMeetingRooms()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		h ^= (departments == null) ? 0 : departments.hashCode();
		h *= 1000003;
		h ^= (groups == null) ? 0 : groups.hashCode();
		h *= 1000003;
		h ^= (meetingRooms == null) ? 0 : meetingRooms.hashCode();
		return h;
	}
}
