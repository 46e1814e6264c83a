package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshListener, under the names the code calls: told when
 * the list is pulled down far enough and let go.
 */
public interface c_2 {
    void a_(h refreshLayout);
}
