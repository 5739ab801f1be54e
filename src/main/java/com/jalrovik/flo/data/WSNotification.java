/*
 * Holds a notification made of an int subType and a nested content object carrying a request id
 * and a request content string.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

@Keep
public class WSNotification {
    private WSBusinessContent content;
    /**
     * Package-private, unlike content, so classes in this package can read it without the getter.
     */
    int                       subType;

    public WSBusinessContent getContent() {
        return content;
    }

    public int getSubType() {
        return subType;
    }

    public void setContent(WSBusinessContent content) {
        this.content = content;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing WSNotification instance.
     */
    @Keep
    public class WSBusinessContent {
        private String requestContent;
        private String requestId;

        public String getRequestContent() {
            return requestContent;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestContent(String requestContent) {
            this.requestContent = requestContent;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

    }

}
