/*
 * Immutable page of call records: three int counters and a non-null record list, with value-based
 * equality against any ContactPage. Each counter is reported through getters: pageIndex by
 * getTotal and getPageIndex, pageSize by getPage, and totalPage by getSize and getPageCount.
 * equals compares through getTotal, getPage and getSize.
 */
package com.jalrovik.contact.api;

import com.jalrovik.contact.model.CallRecord;

import java.util.List;

abstract class PagedContact extends ContactPage {
    
    private final int pageIndex;

    private final int pageSize;

    private final int totalPage;

    private final List<CallRecord> content;

    PagedContact(
            int pageIndex,
            int pageSize,
            int totalPage,
            List<CallRecord> content) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.totalPage = totalPage;
        // Content is required; a null list throws NullPointerException, which is what a parsed
        // page without a usable "content" member runs into.
        if (content == null) {
            throw new NullPointerException("Null content");
        }
        this.content = content;
    }
    
    @Override
    public int getTotal() {
        return pageIndex;
    }
    
    @Override
    public int getPage() {
        return pageSize;
    }
    
    @Override
    public int getSize() {
        return totalPage;
    }
    
    @Override
    public List<CallRecord> getContacts() {
        return content;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The other page's getTotal, getPage and getSize here return pageIndex, pageSize and
        // totalPage, so two instances with equal fields compare equal.
        if (o instanceof ContactPage) {
            ContactPage that = (ContactPage) o;
            return (this.pageIndex == that.getTotal())
                    && (this.pageSize == that.getPage())
                    && (this.totalPage == that.getSize())
                    && (this.content.equals(that.getContacts()));
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field; for example, all counters 0
        // and an empty list (hash 1) give 1000003 to the fourth power, wrapped to int, XOR 1.
        int h = 1;
        h *= 1000003;
        h ^= pageIndex;
        h *= 1000003;
        h ^= pageSize;
        h *= 1000003;
        h ^= totalPage;
        h *= 1000003;
        h ^= content.hashCode();
        return h;
    }
    
    @Override
    public String toString() {
        return "PagedContact{"
                + "pageIndex=" + pageIndex + ", "
                + "pageSize=" + pageSize + ", "
                + "totalPage=" + totalPage + ", "
                + "content=" + content
                + "}";
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public int getPageCount() {
        return totalPage;
    }
}
