/*
 * Local camera preview. It requests the camera before posting message 6001, releases it before
 * posting 6002, and picks a hardware or software preview cell from the config's hardware-encode
 * setting.
 */
package com.jalrovik.flo.preview;

import android.view.View;

import com.valvirex.message.Message2;
import com.valvirex.module.call.video.hard.HardPreviewCell;
import com.valvirex.module.call.video.soft.SoftPreviewCell;

public class AdaptivePreviewFragment extends PreviewFragment {

    @Override
    void startPreview() {
        videoController.requestCamera();
        callSession.post(Message2.obtain(6001));
    }

    @Override
    void stopPreview() {
        videoController.releaseCamera();
        callSession.post(Message2.obtain(6002));
    }

    @Override
    View createVideoView() {
        View cell;
        // config is injected in PreviewFragment.onCreate, which runs before onCreateView calls
        // this method.
        if (config.isHardwareEncode()) {
            cell = new HardPreviewCell(getActivity());
        } else {
            cell = new SoftPreviewCell(getActivity());
        }
        return cell;
    }
}
