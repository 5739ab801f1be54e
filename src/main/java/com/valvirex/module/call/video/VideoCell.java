/*
 * Contract that NoVideoCell and RemoteVideoCell implement: bind overlay state, attach a stream by
 * view id, set and read layout data, set the name size, pass face info and participant id, expose
 * the cell's View, and release resources.
 */
package com.valvirex.module.call.video;

import android.view.View;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.video.model.CellViewState;
import com.valvirex.module.call.video.layout.CellData;

public interface VideoCell {

    public void release();

    public void bind(CellViewState state, boolean playstateChanged);

    public int getViewId();

    public void setViewId(int id);

    View getCellLayout();

    public void setLayoutData(CellData layoutData);

    public CellData getLayoutData();

    public void setDisplayNameSize(int displayModel);

    public void setAiFaceInfo(AiFacesInfo info);

    public void setParticipantId(int participantId);
}
