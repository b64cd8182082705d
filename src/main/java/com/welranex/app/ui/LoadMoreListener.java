/*
 * Callbacks a load-more list uses to report its paging state and to be told when the list has been
 * scrolled to its end.
 */
package com.welranex.app.ui;

import android.widget.ListAdapter;
import android.widget.ListView;

public interface LoadMoreListener {
    void onPageLoaded(int limit, int pageSize);

    void onReachBottom(ListView listView, ListAdapter listAdapter);

    boolean isLoadingMore();

    boolean isAllLoaded();
}
