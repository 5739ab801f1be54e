package com.jalrovik.contact.model;

import com.a.a.f_2;
import com.a.a.v;

public abstract class ContactItem {

  public abstract String getLabel();

  public abstract int getPriority();

  public abstract boolean isEnabled();

  /**
   * Returns an adapter for ContactItem built on the given gson instance.
   */
  public static v<ContactItem> wrap(f_2 gson) {
    return new ContactItemImpl.ContactSource(gson);
  }
}
