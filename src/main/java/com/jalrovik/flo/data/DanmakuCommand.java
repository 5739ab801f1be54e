/*
 * Holds one command to display a danmaku: an action, the text, where it appears and an int scroll
 * setting, each with a getter and setter, plus a bracketed toString.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

/**
 * 显示弹幕指令
 * 
 */
@Keep
public class DanmakuCommand {
    private String  action, content, location;
    private int     scroll;
    
    /**
     * @param content 显示弹幕
     * @param location 弹幕位置
     */
    public DanmakuCommand(String action, String content, String location, int scroll) {
        // Calls Object's constructor explicitly, which has the same effect as the implicit call.
        super();
        this.action = action;
        this.content = content;
        this.location = location;
        this.scroll = scroll;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public int getScroll() {
        return scroll;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
    }

    /**
     * Prints every field, with nulls shown as "null", in the form DanmakuCommand [action=...,
     * content=..., location=..., scroll=...].
     */
    @Override
    public String toString() {
        return "DanmakuCommand [action=" + action + ", content=" + content + ", location=" + location + ", scroll="
                + scroll + "]";
    }

   
}
