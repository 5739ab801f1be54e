/*
 * Mutable holder for one caption line in a call: who spoke, the recognized speech text, its
 * translation, and flags for whether the utterance has ended and whether this speaker is the
 * latest one. The getters and setters only read and write the public fields.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class AiCaptionInfo {

    public int pid; // 发言者对应的人
    public String src; // 语音的转化内容
    public String target; // 源语言的翻译内容
    /**
     * Both flags start false, so a new caption counts as still in progress and not from the latest
     * speaker until a setter changes them.
     */
    public boolean isEnd = false; // 说话是否结束
    public boolean isActive = false; // 是否最新说话的人

    public int getPid() {
        return pid;
    }

    public String getSrc() {
        return src;
    }

    public String getTarget() {
        return target;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // Debug text only; unset strings print as null inside the quotes.
        return "AiCaptionInfo{" +
                "pid=" + pid +
                ", src='" + src + '\'' +
                ", target='" + target + '\'' +
                ", isEnd=" + isEnd +
                ", isActive=" + isActive +
                '}';
    }
}
