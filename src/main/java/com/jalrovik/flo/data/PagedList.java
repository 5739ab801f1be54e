/*
 * Pairs one page of contacts with a flag telling whether more pages follow; of is a shorthand for
 * the constructor.
 */
package com.jalrovik.flo.data;

import java.util.List;

public class PagedList {

    public final List<ContactInfo> items;
    public final boolean hasMore;

    public PagedList(List<ContactInfo> items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }

    public static PagedList of(List<ContactInfo> items, boolean hasMore) {
        return new PagedList(items, hasMore);
    }
}
