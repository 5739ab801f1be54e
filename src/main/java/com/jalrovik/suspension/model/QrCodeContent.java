/*
 * An immutable pair of code text and remaining lifetime in seconds; only the text has a getter, so
 * leftTime is visible only through toString.
 */
package com.jalrovik.suspension.model;

/**
 * A share code from the server: the text to encode and the seconds it stays valid.
 */
public class QrCodeContent {
    private final String content;
    private final int leftTime;

    public QrCodeContent(String content, int leftTime) {
        this.content = content;
        this.leftTime = leftTime;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "QrCodeContent{content=" + content + ", leftTime=" + leftTime + "}";
    }
}
