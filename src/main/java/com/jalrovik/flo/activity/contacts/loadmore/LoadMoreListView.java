/*
 * ListView that asks a LoadMoreListener for another page when scrolling nears the end, guarded by
 * the loading, ended and hasMore flags. It installs its own scroll listener on the superclass and
 * forwards every event to any listener a caller sets, so callers cannot replace the trigger.
 * Callers report each finished load through setLoadState, which clears the loading flag and
 * updates the flags and footer. Until the first such call, ended is true and no load is triggered.
 */
package com.jalrovik.flo.activity.contacts.loadmore;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
    private LoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;

    private boolean loading = false;
    private boolean blocked = false;
    private boolean ended = true;
    private boolean hasMore = false;
    private LoadMoreView loadMoreView;
    private View footerView;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            int scrollState = -1;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // Triggers once the last visible row reaches the second-to-last item or beyond.
                // For example, with 20 items, first visible 12 and 7 visible, 12 + 7 = 19 >= 19,
                // so tryLoadMore runs. The count includes header and footer rows.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen >= totalItemCount - 1)) {
                    tryLoadMore();
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }

                this.scrollState = scrollState;
            }

        });
    }

    /**
     * At most one request runs at a time: loading stays true until setLoadState, so repeated
     * scroll callbacks while a page is in flight return early.
     */
    private void tryLoadMore() {
        if (blocked) {
            return;
        }

        if (loading || ended || !this.hasMore) {
            return;
        }

        loading = true;
        if (loadMoreView != null) {
            loadMoreView.startLoading();
        }

        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void addFooter() {
        LoadMoreFooterView footerView = new LoadMoreFooterView(getContext());
        this.addFooterView(footerView, null, false);
        this.footerView = footerView;
        setLoadMoreView(footerView);
    }

    /**
     * When no more data remains, the footer is removed from the list before the load view is told,
     * so the list no longer shows that row.
     */
    public final void setLoadState(boolean ended, boolean hasMore) {
        loading = false;
        blocked = false;
        this.ended = ended;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            if (!hasMore && footerView != null) {
                removeFooterView(footerView);
            }
            loadMoreView.finishLoading(ended, hasMore);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The selection is read before the superclass call, which can change it, and is then
        // restored at its previous top offset. If that row is off screen, getChildAt returns null
        // and the offset falls back to 0.
        int selected = getSelectedItemPosition();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            View view = getChildAt(selected - getFirstVisiblePosition());
            int top = view == null ? 0 : view.getTop();
            setSelectionFromTop(selected, top);
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing the internal one, which forwards each
        // event to it.
        scrollListener = l;
    }

    /**
     * Same as addFooter, under the name DepartmentActivity uses.
     */
    public void initLoadMore() {
        addFooter();
    }

    /**
     * Same as setLoadState, under the name DepartmentActivity uses.
     */
    public void onLoadFinished(boolean ended, boolean hasMore) {
        setLoadState(ended, hasMore);
    }
}
