package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout's OnLoadmoreListener: told when
 * the end of the list is pulled up far enough and let go.
 */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshLayout);
}
