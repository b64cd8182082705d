/*
 * Builds its own content: a FrameLayout holding the ListView and a centered grey empty text,
 * placed as the refresh layout's only child. The list's setAdapter moves a data observer from the
 * old adapter to the new one. Every data change and every new adapter therefore recomputes whether
 * the empty text shows.
 */
package com.welranex.app.view.refreshview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：SwipeRefreshLayout 包着自己创建的 ListView 和空视图。
 * 空视图只在列表一行都没有（含header/footer）时显示，文字由 setEmptyViewState 决定。
 */
public class MyPullToRefreshListView extends SwipeRefreshLayout {
    private final ListView listView;
    private final TextView emptyView;
    private final DataSetObserver emptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    };

    public MyPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout content = new FrameLayout(context);
        // Unregistering must come before super.setAdapter, because afterwards getAdapter no longer
        // returns the old adapter and the observer would stay attached to it.
        listView = new ListView(context) {
            @Override
            public void setAdapter(ListAdapter adapter) {
                if (getAdapter() != null) {
                    getAdapter().unregisterDataSetObserver(emptyObserver);
                }
                super.setAdapter(adapter);
                if (adapter != null) {
                    adapter.registerDataSetObserver(emptyObserver);
                }
                // Setting an adapter fires no onChanged, so visibility is updated here directly.
                updateEmptyView();
            }
        };
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(0xff999999);
        content.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the list, so it is drawn on top of the list when visible.
        content.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts with the loading text, and it is visible because there is no adapter yet.
        setEmptyViewState(0);
    }

    public ListView getRefreshableView() {
        return listView;
    }

    /**
     * The pull gesture starts only when the list is scrolled to its top.
     */
    @Override
    public boolean canChildScrollUp() {
        // Direction -1 means upward. While the list can still scroll up, the swipe stays with the
        // list.
        return listView.canScrollVertically(-1);
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    /**
     * True when the adapter holds items of its own; header and footer views do not count.
     */
    public boolean hasData() {
        ListAdapter adapter = listView.getAdapter();
        return adapter != null && !adapter.isEmpty();
    }

    /**
     * 0 = loading, 1 = loaded.
     */
    public void setEmptyViewState(int state) {
        // Only the text changes; the row count still decides whether it shows.
        emptyView.setText(state == 0 ? "载入中,请稍候..." : "暂无数据");
        updateEmptyView();
    }

    private void updateEmptyView() {
        ListAdapter adapter = listView.getAdapter();
        emptyView.setVisibility(adapter == null || adapter.getCount() == 0 ? VISIBLE : GONE);
    }
}
