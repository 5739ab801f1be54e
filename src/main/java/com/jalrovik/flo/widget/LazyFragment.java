/*
 * Defers a fragment's data loading until its view exists and it is visible to the user, and then
 * loads only once. onViewCreated and setUserVisibleHint each record one condition and call
 * tryLoad, so whichever arrives last starts the load.
 */
package com.jalrovik.flo.widget;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {
    private boolean viewCreated;
    private boolean visible;
    private boolean loaded;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before viewCreated is set, so loadData can rely on views being
        // initialized.
        initView(view);
        viewCreated = true;
        tryLoad();
    }

    protected abstract void loadData();

    protected abstract void initView(View view);

    public void tryLoad() {
        if (viewCreated && visible && !loaded) {
            loadData();
            // loaded is never reset, so hiding and showing again does not reload.
            loaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        tryLoad();
    }
}
