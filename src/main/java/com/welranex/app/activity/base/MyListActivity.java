/*
 * Base list screen that sets up a list (plain or pull-to-refresh) and drives paging through
 * requestData, loadMore and onPageLoaded, sharing page state in a PageCounter. onCreate chooses
 * the subclass's layout or the default one; setting it runs initViews, which finds the list, then
 * bindListeners and the final loadData, which asks for the first page. Pull-to-refresh asks again
 * with pulled set to true, and reaching the bottom shows the footer as loading and calls loadMore;
 * the subclass reports each page back through onPageLoaded.
 */
package com.welranex.app.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public abstract class MyListActivity extends BaseActivity implements
		LoadMoreListener {
	private LoadingView footerView;
	ListAdapter adapter;
	ListView listView;
	int listViewId = R.id.lv;
	ListLoader listLoader;
	PageCounter pager = new PageCounter();
	BaseRefreshListener refreshListener;
	private LoadMoreScrollListener scrollListener;
	MyPullToRefreshListView pullToRefreshView;

	private boolean autoLoad = true;

	private boolean resetOnRefresh = true;

	public PageCounter getPager() {
		return pager;
	}

	/**
	 * Fixed at 0 so BaseActivity.onCreate sets no content; onCreate here picks the layout instead.
	 */
	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getListLayoutId() > 0) {
			// getToolbarId reaches setContentViewToolbar as the toolbar id. Above 0, the
			// layout is used unwrapped and the toolbar found by that id; 0 wraps the layout in the
			// base layout.
			setupLayout(getListLayoutId(), getListViewId(), getToolbarId());
		} else {
			useDefaultLayout();
		}
	}

	protected abstract void bindExtraListeners();

	public abstract void loadMore();

	private void bindPullList(MyPullToRefreshListView pullToRefreshListView) {
		this.pullToRefreshView = pullToRefreshListView;
		this.refreshListener = new BaseRefreshListener() {
			@Override
			public void onRefresh() {
				// The pager is reset before the reload only while resetOnRefresh is true.
				if (resetOnRefresh) {
					pager.reset();
				}
				MyListActivity.this.requestData(true);
			}
		};
		pullToRefreshView.setOnRefreshListener(refreshListener);
		listView = pullToRefreshView.getRefreshableView();
	}

	public final void useDefaultLayout() {
		setupLayout(R.layout.activity_list_stlib, 0, 0);
	}

	public final void setupLayout(int layoutId, int listViewId, int toolbarId) {
		// The id is stored before the layout is set, because setting it runs initViews at once,
		// which looks the list up by this id; 0 or less means R.id.lv.
		if (listViewId <= 0) {
			listViewId = R.id.lv;
		}
		this.listViewId = listViewId;
		setContentViewFromLayout(layoutId, toolbarId);
	}

	public ListView getListView() {
		return listView;
	}

	public ListLoader getListLoader() {
		if (listLoader == null) {
			listLoader = new ListLoader(this);
		}
		return listLoader;
	}

	public abstract void requestData(boolean pulled);

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClick(adapterView, view, position, id);
	}

	protected abstract void onViewsInitialized();

	public int getToolbarId() {
		return 0;
	}

	public int getListViewId() {
		return 0;
	}

	public int getListLayoutId() {
		return 0;
	}

	@Override
	protected void initViews(View contentView) {
		View view = findViewById(listViewId);
		if (view != null) {
			// A pull-to-refresh view supplies its inner ListView; a plain ListView is used as it
			// is.
			if ((view instanceof MyPullToRefreshListView)) {
				bindPullList((MyPullToRefreshListView) view);
			} else if ((view instanceof ListView)) {
				listView = (ListView) view;
			}
			listView.setSelector(R.drawable.selector_btn_back_tran_grey_stlib);
		}
		onViewsInitialized();
	}

	@Override
	protected void bindListeners() {
		listView.setOnItemClickListener(this);
		bindExtraListeners();
	}

	public final void setListAdapter(ListAdapter listAdapter) {
		this.adapter = listAdapter;
		listView.setAdapter(listAdapter);
	}

	@Override
	public final void onPageLoaded(int limit, int numLoaded) {
		// Requires the pull-to-refresh view; it is called on every page, pulled or not.
		pullToRefreshView.finishRefresh();
		// A limit of -1 keeps the current page size; the loaded count then advances the pager, and
		// the footer text depends on whether it is exhausted.
		if (-1 != limit) {
			pager.setLimit(limit);
		}
		pager.advance(numLoaded);
		if (footerView != null) {
			footerView.showText(pager.isExhausted() ? "全部加载完毕" : "继续向上拉加载");
		}
		autoLoad = false;
	}

	public LoadingView getFooterView() {
		return footerView;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		// Ignored until setPagingAdapter has created the scroll listener; afterwards the given
		// listener is handed to it as a delegate.
		if (scrollListener != null) {
			scrollListener.setDelegate(onScrollListener);
		}
	}

	public void setPagingAdapter(BaseListAdapter baseListAdapter) {
		footerView = new LoadingView(this);
		scrollListener = new LoadMoreScrollListener(this);
		listView.setOnScrollListener(scrollListener);
		// The footer is added before the adapter is set, the order older ListView versions
		// require.
		listView.addFooterView(footerView);
		setListAdapter(baseListAdapter);
	}

	@Override
	protected final void loadData() {
        requestData(false);
    }

    @Override
    public final void onReachBottom(ListView listView, ListAdapter listAdapter) { //reach the bottom and now load next page
        if (footerView != null) {
            footerView.showLoading();
        }
        loadMore();
    }

    @Override
    public boolean isLoadingMore() {
        return footerView.isLoading();
    }

    @Override
    public boolean isAllLoaded() {
        return pager.isExhausted();
    }

	public MyPullToRefreshListView getPullToRefreshView() {
		return pullToRefreshView;
	}
}
