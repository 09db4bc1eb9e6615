// Stand-in for the SmartRefreshLayout 1.x OnRefreshListener that the app's screens implement;
// not the real library.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
