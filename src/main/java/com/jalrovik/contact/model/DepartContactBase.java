/*
 * Immutable CallLog value pairing a contact id with a department id, plus a type and an optional
 * order; both ids are required. equals accepts any CallLog and compares all four values through
 * its getters. hashCode mixes them in the same order with the multiply-and-XOR scheme.
 */
package com.jalrovik.contact.model;

abstract class DepartContactBase extends CallLog {
  DepartContactBase(String contactId, String departId, long type, Long orderKey) {
    if (contactId == null) {
      throw new NullPointerException("Null contact_id");
    }
    this.contactId = contactId;
    if (departId == null) {
      throw new NullPointerException("Null depart_id");
    }
    this.departId = departId;
    this.type = type;
    this.orderKey = orderKey;
  }

  private final String contactId;
  private final String departId;
  private final long type;
  private final Long orderKey;

  @Override public String getContactId() {
    return contactId;
  }

  @Override public String getDepartId() {
    return departId;
  }

  @Override public long getType() {
    return type;
  }

  @Override public Long getOrder() {
    return orderKey;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallLog) {
      CallLog that = (CallLog) o;
      // The ids need no null guard because the constructor rejects null; only orderKey, a Long, is
      // compared null-safely.
      return (this.contactId.equals(that.getContactId()))
           && (this.departId.equals(that.getDepartId()))
           && (this.type == that.getType())
           && (this.orderKey == null ? that.getOrder() == null : this.orderKey.equals(that.getOrder()));
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= contactId.hashCode();
    h *= 1000003;
    h ^= departId.hashCode();
    h *= 1000003;
    // The long type is folded high half into low half, as Long.hashCode does.
    h ^= (type >>> 32) ^ type;
    h *= 1000003;
    h ^= (orderKey == null) ? 0 : orderKey.hashCode();
    return h;
  }

  @Override public String toString() {
    return "DepartContact{"
        + "contact_id=" + contactId + ", "
        + "depart_id=" + departId + ", "
        + "type=" + type + ", "
        + "orderKey=" + orderKey
        + "}";
  }
}
