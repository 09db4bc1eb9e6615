// Stand-in for the SmartRefreshLayout 1.x RefreshLayout interface, with only the two calls the app
// makes on it (finishRefresh/finishLoadMore with a delay); not the real library. The work is done
// by the 2.x kernel through com.scwang.smartrefresh.layout.SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Closes the refresh header after {@code delayed} ms. */
    RefreshLayout finishRefresh(int delayed);

    /** Closes the load-more footer after {@code delayed} ms. */
    RefreshLayout finishLoadMore(int delayed);
}
