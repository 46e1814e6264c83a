package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for SmartRefreshLayout's OnLoadmoreListener, under the names the code calls: told when
 * the end of the list is pulled up far enough and let go.
 */
public interface a_2 {
    void a(h refreshLayout);
}
