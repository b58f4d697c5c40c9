/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): not served. Own code with the members the
 * app calls: a layout around one scrolling view that runs refresh and load-more listeners.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
