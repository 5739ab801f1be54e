/*
 * Holds one notification entry: a timestamp, type, content, additional and extend strings, and an
 * int read status, reached only through getters and setters.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

@Keep
public class Notification {
    /**
     * A plain long; no unit is fixed here.
     */
    private long    timestamp;
    private String  type;
    private String  content;
    private String  additional;
    /**
     * Starts at 0 unless set; the other fields start at null or 0, as Java defaults them.
     */
    private int     readStatus    = 0;
    private String  extend;

    public String getAdditional() {
        return additional;
    }

    public String getContent() {
        return content;
    }

    public String getExtend() {
        return extend;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }
    
    public void setAdditional(String additional) {
        this.additional = additional;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setExtend(String extend) {
        this.extend = extend;
    }
    
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
