package com.valvirex.module.call.board.data;

import android.support.annotation.Keep;

import java.util.List;

// Field names are the JSON keys of the sharing protocol.
public class PageListMessage extends SharingMessage {
    // Current page index
    @Keep
    private int c;
    // Pages
    @Keep
    private List<Page> p;

    /**
     * Throws if p is null. Any out-of-range c yields false.
     */
    public boolean hasCurrentPage() {
        return c >= 0 && c < p.size();
    }

    public Page getCurrentPage() {
        return p.get(c);
    }

    protected PageListMessage() {
        super(0);
    }

    public static class Page {
        @Keep
        String media;
        @Keep
        public String prop;
        @Keep
        String url;
    }
}
