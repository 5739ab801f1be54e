/*
 * Immutable MeetingRoom value with eight string fields, of which only id must be non-null. equals
 * compares all eight against any MeetingRoom through its getters. hashCode mixes them in
 * declaration order by multiplying by 1000003 and XORing each hash, and toString lists them.
 */
package com.jalrovik.contact.model;

abstract class MeetingRoomBase extends MeetingRoom {
  MeetingRoomBase(String id, String meetingNumber, String displayName, String deptId,
      String deptName, String namePinyin, String nameInitials, String nameCode) {
    // Only id is validated. meetingNumber, displayName, both department fields, namePinyin,
    // nameInitials and nameCode may all be null.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.meetingNumber = meetingNumber;
    this.displayName = displayName;
    this.deptId = deptId;
    this.deptName = deptName;
    this.namePinyin = namePinyin;
    this.nameInitials = nameInitials;
    this.nameCode = nameCode;
  }

  private final String id;
  private final String meetingNumber;
  private final String displayName;
  private final String deptId;
  private final String deptName;
  private final String namePinyin;
  private final String nameInitials;
  private final String nameCode;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getMeetingNumber() {
    return meetingNumber;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getDeptId() {
    return deptId;
  }

  @Override
  public String getDeptName() {
    return deptName;
  }

  @Override
  public String getNamePinyin() {
    return namePinyin;
  }

  @Override
  public String getNameInitials() {
    return nameInitials;
  }

  @Override
  public String getNameCode() {
    return nameCode;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MeetingRoom) {
      MeetingRoom that = (MeetingRoom) o;
      // Because the match is against the MeetingRoom type, a room of another subclass compares
      // equal when all its getters return equal values. Fields match when both are null or both
      // are equal, so a nameCode that is null on one side and set on the other makes two otherwise
      // identical rooms unequal.
      return (this.id.equals(that.getId()))
        && (this.meetingNumber == null ? that.getMeetingNumber() == null
            : this.meetingNumber.equals(that.getMeetingNumber()))
        && (this.displayName == null ? that.getDisplayName() == null
            : this.displayName.equals(that.getDisplayName()))
        && (this.deptId == null ? that.getDeptId() == null
            : this.deptId.equals(that.getDeptId()))
        && (this.deptName == null ? that.getDeptName() == null
            : this.deptName.equals(that.getDeptName()))
        && (this.namePinyin == null ? that.getNamePinyin() == null
            : this.namePinyin.equals(that.getNamePinyin()))
        && (this.nameInitials == null ? that.getNameInitials() == null
            : this.nameInitials.equals(that.getNameInitials()))
        && (this.nameCode == null ? that.getNameCode() == null
            : this.nameCode.equals(that.getNameCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: with id "r" (hash 114) and every other field null, h = 1000003 ^ 114 = 999985.
    // Seven more rounds then multiply by 1000003 and XOR 0, wrapping on int overflow.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= (meetingNumber == null) ? 0 : meetingNumber.hashCode();
    h *= 1000003;
    h ^= (displayName == null) ? 0 : displayName.hashCode();
    h *= 1000003;
    h ^= (deptId == null) ? 0 : deptId.hashCode();
    h *= 1000003;
    h ^= (deptName == null) ? 0 : deptName.hashCode();
    h *= 1000003;
    h ^= (namePinyin == null) ? 0 : namePinyin.hashCode();
    h *= 1000003;
    h ^= (nameInitials == null) ? 0 : nameInitials.hashCode();
    h *= 1000003;
    h ^= (nameCode == null) ? 0 : nameCode.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // Null fields print as "null", so the output cannot tell a missing value from the text "null".
    return "MeetingRoom{"
      + "id=" + id + ", "
      + "meetingNumber=" + meetingNumber + ", "
      + "displayName=" + displayName + ", "
      + "deptId=" + deptId + ", "
      + "deptName=" + deptName + ", "
      + "namePinyin=" + namePinyin + ", "
      + "nameInitials=" + nameInitials + ", "
      + "nameCode=" + nameCode
      + "}";
  }
}
