/*
 * Callback LoadMoreListView invokes to request the next page when scrolling nears the end.
 */
package com.jalrovik.flo.activity.contacts.loadmore;

public interface LoadMoreListener {

    void onLoadMore();

}
