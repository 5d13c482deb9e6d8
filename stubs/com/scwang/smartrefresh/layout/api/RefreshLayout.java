package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout (the library is not served): what the listeners are handed.
 */
public interface RefreshLayout {

    void finishRefresh();

    void finishLoadMore();
}
