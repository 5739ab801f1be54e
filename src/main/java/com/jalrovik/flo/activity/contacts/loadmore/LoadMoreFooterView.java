/*
 * Footer row for LoadMoreListView that shows an animated spinner while a page loads and a message
 * once nothing is left to load. startLoading makes the footer visible, hides the message and
 * starts the spinner. finishLoading makes the footer invisible; when hasMore is false it also
 * stops the spinner and shows the message.
 */
package com.jalrovik.flo.activity.contacts.loadmore;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovik.flo.R;

public class LoadMoreFooterView extends LinearLayout implements View.OnClickListener, LoadMoreView {
    private View loadingView;
    private TextView messageView;

    public LoadMoreFooterView(Context context) {
        super(context);
        inflate(context, R.layout.layout_loadmore, this);
        messageView = (TextView) findViewById(R.id.message);
        loadingView = findViewById(R.id.loading);
        // Registering itself as listener makes the footer clickable, and because the handler body
        // is empty a tap does nothing.
        this.setOnClickListener(this);
    }

    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(loadingView.getContext(), R.anim.animator_loading);
        loadingView.startAnimation(animation);
    }

    /**
     * The running animation is cleared before the view is hidden, so the next showLoading starts a
     * fresh animation.
     */
    private void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void startLoading() {
        this.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        showLoading();
    }

    @Override
    public void finishLoading(boolean ended, final boolean hasMore) {
        if (!hasMore) {
            this.setVisibility(View.INVISIBLE);
            hideLoading();
            messageView.setVisibility(VISIBLE);
        } else {
            // With more data pending, only the footer itself is hidden; the spinner keeps its
            // state until the next startLoading.
            this.setVisibility(INVISIBLE);
        }
    }
}
