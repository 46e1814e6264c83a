package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshListener: told when
 * the list is pulled down far enough and let go.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
