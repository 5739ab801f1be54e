/*
 * Immutable snapshot of one external stream's session, display name, source id, view id and active
 * flag, with a readable toString for logs.
 */
package com.valvirex.module.call.data;

/**
 * exstream state change info
 *
 */
public class ExStreamState {

  public final int sessionId;
  public final String displayName;
  public final String sourceId;
  public final int viewId;
  public final boolean active;
  /**
   * Shared placeholder with session -1, null names and active false.
   */
  public static final ExStreamState EMPTY = new ExStreamState(-1, null, null, 0, false);

  public ExStreamState(int sessionId, String displayName, String sourceId, int viewId,
      boolean active) {
    this.sessionId = sessionId;
    this.displayName = displayName;
    this.sourceId = sourceId;
    this.viewId = viewId;
    this.active = active;
  }

  @Override
  public String toString() {
    return String.format("ExStreamState{session: %d, displayName: %s, sourceId: %s, viewId: %d, active: %b}", sessionId, displayName, sourceId, viewId, active);
  }
}
