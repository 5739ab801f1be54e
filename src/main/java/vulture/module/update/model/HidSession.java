/*
 * Ties a FrameListener to a name and a channel; matches tells whether a given name and channel
 * pair is this session's.
 */
package vulture.module.update.model;

import android.text.TextUtils;

import vulture.module.update.callback.FrameListener;

public class HidSession {
    private FrameListener listener;
    private String name;
    private int channel;

    public HidSession(FrameListener listener, String name, int channel) {
        this.listener = listener;
        this.name = name;
        this.channel = channel;
    }

    public FrameListener getListener() {
        return listener;
    }

    /**
     * TextUtils.equals counts two null names as equal, while the channel must match exactly.
     */
    public boolean matches(String name, int channel) {
        return TextUtils.equals(name, this.name) && channel == this.channel;
    }

    public String getName() {
        return name;
    }

    public int getChannel() {
        return channel;
    }
}
