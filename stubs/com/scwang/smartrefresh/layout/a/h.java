package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (scwang90, not served on Maven
 * Central), under the name the code calls: the layout its listeners are handed.
 */
public interface h {
}
