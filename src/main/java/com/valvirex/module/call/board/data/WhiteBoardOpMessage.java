/*
 * Type-0 message carrying url, media and a WIDTHxHEIGHT prop; BoardManager sends one in onOpen and
 * reads url and prop from incoming ones.
 */
package com.valvirex.module.call.board.data;

import android.support.annotation.Keep;

public class WhiteBoardOpMessage extends SharingMessage {
    public static final WhiteBoardOpMessage EMPTY = new WhiteBoardOpMessage();
    @Keep
    private String url;
    @Keep
    private int media;
    @Keep
    private String prop;

    private WhiteBoardOpMessage() {
        super(0);
    }

    public WhiteBoardOpMessage(String url, int media, String prop) {
        this();
        this.url = url;
        this.media = media;
        this.prop = prop;
    }

    public String getUrl() {
        return url;
    }

    public String getProp() {
        return prop;
    }
}
