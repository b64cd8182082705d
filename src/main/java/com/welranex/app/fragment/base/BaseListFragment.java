/*
 * List fragment built on BaseFragment: initViews finds the view with id lv, wires it as either a
 * pull-to-refresh list or a plain ListView, and then lets the subclass build the rest in
 * initContent. A pull calls requestData(true), the first load calls requestData(false), and
 * onReachBottom shows the footer spinner and calls loadMore. A PageCounter records the limit and
 * the pages loaded; onPageLoaded advances it and updates the footer, and isAllLoaded reads it.
 */
package com.welranex.app.fragment.base;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welranex.app.R;
import com.welranex.app.adapter2.BaseListAdapter;
import com.welranex.app.counter.PageCounter;
import com.welranex.app.ui2.ListLoader;
import com.welranex.app.ui.BaseRefreshListener;
import com.welranex.app.ui.LoadMoreListener;
import com.welranex.app.ui.LoadMoreScrollListener;
import com.welranex.app.view.LoadingView;
import com.welranex.app.view.refreshview.MyPullToRefreshListView;

public abstract class BaseListFragment extends BaseFragment implements LoadMoreListener {

    private ListAdapter adapter;

    ListLoader presenter;

    private PageCounter pager = new PageCounter();
    private boolean awaitingFirstPage = true;

    private MyPullToRefreshListView refreshListView;
    private ListView listView;
    private LoadingView footerView;

    /**
     * When false, a pull keeps the pager's counts as they are and only calls requestData(true).
     */
    private boolean autoReset = true;

    public void setAutoReset(boolean reset) {
        autoReset = reset;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_stlib;
    }

    public PageCounter getPager() {
        return pager;
    }

    protected void initListView(View ptrListView) {
        // A pull-to-refresh wrapper contributes its inner ListView; only in this branch is
        // refreshListView set and the refresh listener attached.
        if (ptrListView instanceof MyPullToRefreshListView) {
            refreshListView = (MyPullToRefreshListView) ptrListView;
            refreshListView.setOnRefreshListener(new BaseRefreshListener() {

                @Override
                public void onRefresh() {
                    if (autoReset) {
                        pager.reset();
                    }
                    requestData(true);
                }
            });
            listView = refreshListView.getRefreshableView();
        } else if (ptrListView instanceof ListView) {
            listView = (ListView) ptrListView;
        }
        listView.setSelector(R.drawable.selector_btn_back_tran_grey_stlib);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void initViews(View layoutView) {
        View ptrListView = layoutView.findViewById(R.id.lv);
        if (null != ptrListView) {
            initListView(ptrListView);
        }
        initContent(layoutView);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(this);
        initAdapter();
    }

    public final void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);

    }

    /**
     * Example: with a pageSize of 20 the pager advances by 20; the footer then shows the finished
     * text if the pager reports it is exhausted, and otherwise the prompt to pull for more.
     */
    @Override
    public final void onPageLoaded(int limit, int pageSize) {
        refreshListView.finishRefresh();
        // A limit of -1 keeps the current limit, while the page size always advances the pager.
        if (-1 != limit) {
            pager.setLimit(limit);
        }
        pager.advance(pageSize);
        if (null != footerView) {
            footerView.showText(pager.isExhausted() ? "全部加载完毕" : "继续向上拉加载");
        }
        awaitingFirstPage = false;
    }

    public MyPullToRefreshListView getRefreshListView() {
        return refreshListView;
    }

    public LoadingView getFooterView() {
        return footerView;
    }

    public void bindAdapter(BaseListAdapter adapter) {
        footerView = new LoadingView(getActivity());
        // The fragment itself is passed to LoadMoreScrollListener as its LoadMoreListener. The
        // footer is added before setAdapter because older ListView versions accept footers only
        // before an adapter is set.
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        listView.addFooterView(footerView);
        setAdapter(adapter);
    }

    @Override
    public final void onReachBottom(ListView listView, ListAdapter adapter) {
        if (null != footerView) {
            footerView.showLoading();
        }
        loadMore();
    }

    @Override
    protected void loadData() {
        requestData(false);
    }


    protected abstract void initContent(View layoutView);

    protected abstract void initAdapter();

    public abstract void loadMore();

    public abstract void requestData(boolean pulled);

    @Override
    public boolean isLoadingMore() {
        return footerView.isLoading();
    }

    @Override
    public boolean isAllLoaded() {
        return pager.isExhausted();
    }

    public ListLoader getPresenter() {
        // Created on first use and then kept, so every request in the fragment shares one
        // ListLoader.
        if (null == presenter) {
            presenter = new ListLoader(this);
        }
        return presenter;
    }

}
