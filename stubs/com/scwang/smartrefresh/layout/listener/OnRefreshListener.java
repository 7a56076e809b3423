/*
 * Stand-in for SmartRefreshLayout's OnRefreshListener (com.scwang.smartrefresh 1.x, not served by any
 * registry here): told when the user pulls the layout down far enough to refresh.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
