/*
 * Declares the abstract ViewGroup contract for a video cell that shows a preview drawable, video
 * and audio mute states, layout data, a TextureView, name size and face info, and that must be
 * released when done; subclasses supply all of the rendering.
 */
package com.valvirex.module.call.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.view.ViewGroup;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.video.layout.CellData;

public abstract class BaseVideoCell extends ViewGroup{

    public BaseVideoCell(Context context) {
        super(context);
    }

    /**
     * 背景预览图
     */
    public abstract void setPreview(Drawable previews, String joinName);

    /**
     * A no-op by default, so a subclass that does not override it ignores pause state entirely.
     */
    protected void setPausedState(boolean pause, String pauseText){
        // default implementation
    }

    public abstract void setVideoMuted(boolean videoMuted);

    public abstract void setAudioMuted(boolean micMuted);

    public abstract void setLayoutData(CellData layoutData);

    public abstract CellData getLayoutData();

    public abstract TextureView getVideoView();

    public abstract void setDisplayNameSize(int displayModel);

    public abstract void setSourceId(String source);

    public abstract void setAiFaceInfo(AiFacesInfo info);

    public abstract void release();

}
