/*
 * Abstract read-only view of one page of call records together with its paging totals; typeAdapter
 * hands Gson the adapter that builds concrete instances when a Response body is parsed.
 */
package com.jalrovik.contact.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalrovik.contact.model.CallRecord;

import java.util.List;

public abstract class ContactPage {
  public static TypeAdapter<ContactPage> typeAdapter(Gson gson) {
    return new PagedContactImpl.PagedContactTypeAdapter(gson);
  }

  public abstract int getTotal();
  public abstract int getPage();
  public abstract int getSize();
  public abstract List<CallRecord> getContacts();

  /**
   * Zero-based index of this page.
   */
  public abstract int getPageIndex();

  /**
   * Number of pages the whole listing has.
   */
  public abstract int getPageCount();
}
