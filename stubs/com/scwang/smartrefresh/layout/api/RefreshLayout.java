package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (scwang90, not served on Maven
 * Central): the layout its listeners are handed.
 */
public interface RefreshLayout {
}
