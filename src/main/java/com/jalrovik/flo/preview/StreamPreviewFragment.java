/*
 * Requests a stream by posting message 6006 with the chosen RequestStream on start, and 6006 with
 * REQUEST_CLEAR on stop, and shows it in a USBPreviewCell.
 */
package com.jalrovik.flo.preview;

import android.view.View;

import com.valvirex.message.Message2;
import com.valvirex.module.call.data.RequestStream;
import com.valvirex.module.call.video.hard.USBPreviewCell;

public class StreamPreviewFragment extends PreviewFragment {

    private RequestStream requestStream = RequestStream.REQUEST_720P;

    @Override
    void startPreview() {
        callSession.post(Message2.obtain(6006, requestStream));
    }

    @Override
    void stopPreview() {
        callSession.post(Message2.obtain(6006, RequestStream.REQUEST_CLEAR));
    }

    @Override
    View createVideoView() {
        return new USBPreviewCell(getActivity());
    }

    @Override
    public void setRequestStream(RequestStream requestStream) {
        // The new value is only posted at the next startPreview, that is on the next resume.
        this.requestStream = requestStream;
    }
}
