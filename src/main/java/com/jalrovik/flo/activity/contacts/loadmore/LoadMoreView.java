package com.jalrovik.flo.activity.contacts.loadmore;

public interface LoadMoreView {
    /**
     * 开始加载中
     */
    void startLoading();

    /**
     * 完成加载
     *
     * @param ended   是否完成全部加载
     * @param hasMore 是否还有待加载数据
     */
    void finishLoading(boolean ended, boolean hasMore);
}
