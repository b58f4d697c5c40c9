/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): not served. Own code with the members the
 * app calls: a layout around one scrolling view that runs refresh and load-more listeners.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A pull-to-refresh / pull-to-load-more container. */
public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Starts a refresh as if the user had pulled down. */
    void autoRefresh();

    void finishRefresh();

    void finishLoadMore();

    /** Ends the load-more and stops further ones until setNoMoreData(false). */
    void finishLoadMoreWithNoMoreData();

    void setNoMoreData(boolean noMoreData);
}
