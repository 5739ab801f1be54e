/*
 * Immutable Department value with a required id and parent id pid, a nullable name, and primitive
 * level and order. equals compares against any Department through its getters, using == for the
 * two longs. hashCode mixes the five values with the same multiply-and-XOR scheme as the other
 * model values.
 */
package com.jalrovik.contact.model;

import com.google.gson.annotations.SerializedName;

abstract class DepartmentBase extends Department {
  @Override
  public String getId() {
    return id;
  }

  /**
   * id and pid must be non-null, so equals and hashCode dereference them directly; name alone may
   * be null.
   */
  DepartmentBase(String id, long level, String name, String pid, long orderKey) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.level = level;
    this.name = name;
    if (pid == null) {
      throw new NullPointerException("Null pid");
    }
    this.pid = pid;
    this.orderKey = orderKey;
  }

  private final String id;
  private final long level;
  private final String name;
  private final String pid;
  private final long orderKey;

  @Override
  public long getLevel() {
    return level;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPid() {
    return pid;
  }

  /**
   * Returns orderKey; the annotation gives it the serialized name "order".
   */
  @Override
  @SerializedName("order")
  public long getOrder() {
    return orderKey;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Department) {
      Department that = (Department) o;
      return (this.id.equals(that.getId()))
          && (this.level == that.getLevel())
          && (this.name == null ? that.getName() == null : this.name.equals(that.getName()))
          && (this.pid.equals(that.getPid()))
          && (this.orderKey == that.getOrder());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= (level >>> 32) ^ level;
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= pid.hashCode();
    h *= 1000003;
    // For example, orderKey 5 folds to 0 ^ 5 = 5 before the XOR.
    h ^= (orderKey >>> 32) ^ orderKey;
    return h;
  }

  @Override
  public String toString() {
    return "Department{" + "id=" + id + ", " + "level=" + level + ", " + "name=" + name + ", "
        + "pid=" + pid + ", " + "orderKey=" + orderKey + "}";
  }
}
