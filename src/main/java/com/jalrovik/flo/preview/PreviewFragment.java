/*
 * Base fragment for video previews. Subclasses supply the video view and the start and stop
 * actions, and the base class places that view full size inside the fragment_preview layout. The
 * preview starts in onResume and stops in onPause, so each start is matched by a stop. Injected
 * fields are package-private so PreviewFragmentInjector can fill them.
 */
package com.jalrovik.flo.preview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvirex.message.EventBus;
import com.valvirex.module.call.camera.CameraControl;
import com.valvirex.module.call.data.RequestStream;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;

public abstract class PreviewFragment extends Fragment  {

    CameraControl videoController;

    EventBus callSession;

    AppConfig config;

    abstract View createVideoView();

    abstract void startPreview();

    abstract void stopPreview();

    /**
     * Does nothing here; only subclasses that override it use the value.
     */
    public void setRequestStream(RequestStream requestStream) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloApplication.getComponent(getActivity()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is cast to ViewGroup, so fragment_preview must have a ViewGroup root;
        // -1, -1 makes the child MATCH_PARENT.
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_preview, container, false);
        View childView = createVideoView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        parent.addView(childView, layoutParams);
        return parent;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPreview();
    }

}
