/*
 * Declares an abstract item with a label, priority and enabled flag, and gets its Gson type
 * adapter from SyncInfo.SyncInfoAdapter.
 */
package com.jalrovik.contact.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class ContactItem {

  public abstract String getLabel();

  public abstract int getPriority();

  public abstract boolean isEnabled();

  public static TypeAdapter<ContactItem> wrap(Gson gson) {
    return new SyncInfo.SyncInfoAdapter(gson);
  }
}
