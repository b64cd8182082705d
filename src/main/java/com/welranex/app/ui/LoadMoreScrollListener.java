/*
 * Watches a list's scrolling and asks a LoadMoreListener for the next page when scrolling stops
 * with the last item on screen. onScroll records the latest visible range, and
 * onScrollStateChanged checks that range on SCROLL_STATE_IDLE. Both methods first forward to an
 * optional delegate, so another scroll listener still sees every event.
 */
package com.welranex.app.ui;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private int firstVisibleItem;

    private int visibleItemCount;

    private int totalItemCount;

    LoadMoreListener loadCallback;

    private AbsListView.OnScrollListener delegate;

    public void setDelegate(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    public LoadMoreScrollListener(LoadMoreListener loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        //代理通知
        if(delegate != null){
            delegate.onScrollStateChanged(view,scrollState);
        }

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Bottom test, for example first 15 plus visible 5 equals total 20. Before any
                // onScroll all three fields are 0, so 0 + 0 == 0 also counts as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Skipped while a load is running or once all pages are in, so a repeated idle
                    // event cannot start a second request.
                    if (!loadCallback.isAllLoaded() && !loadCallback.isLoadingMore()) {
                        ListAdapter adapter = view.getAdapter();
                        ListAdapter realAdapter = adapter;
                        // Header and footer views wrap the list's adapter in a
                        // HeaderViewListAdapter; unwrapping gives the callback the adapter that
                        // holds the data.
                        if (adapter instanceof HeaderViewListAdapter) {
                            realAdapter = ((HeaderViewListAdapter) adapter)
                                    .getWrappedAdapter();
                        }
                        // The view is cast to ListView, so this listener is meant for ListViews
                        // only.
                        loadCallback.onReachBottom((ListView) view, realAdapter);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        //代理通知
        if(delegate != null){
            delegate.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
        }
        // These values are stored after the delegate call and are read only by the next idle
        // check.
        this.firstVisibleItem = firstVisibleItem;
        this.totalItemCount = totalItemCount;
        this.visibleItemCount = visibleItemCount;
    }

}
