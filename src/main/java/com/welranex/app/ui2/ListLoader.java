/*
 * LoadingView that drives a pull-to-refresh list and its footer status view during a page load.
 * show records whether the list already had data, puts up a loading message when it had none, and
 * sets the empty view state. hide then reports the page to the LoadMoreListener through refresh
 * and writes the footer text. With a delay set, the refresh waits on a DelayedAction started in
 * show, and hide only triggers it.
 */
package com.welranex.app.ui2;

import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.divider.AdapterUtils;
import com.welranex.app.fragment.base.BaseListFragment;
import com.welranex.app.ui.LoadMoreListener;
import com.welranex.app.util.DelayedAction;
import com.welranex.app.view.refreshview.MyPullToRefreshListView;

/**
 * 统一列表控件加载器加载效果
 */
public class ListLoader implements LoadingView {

	private final com.welranex.app.view.LoadingView statusView;
	private final MyPullToRefreshListView listView;
	private LoadMoreListener pageLoader;
	private int pageNum = -1;
	private int pageSize = -1;
	/**
	 * Captured in show; footer text is written only when the list was empty at that point.
	 */
	private boolean hasData;
	private long delay = 0;
	DelayedAction timer;

	private ListLoader(LoadMoreListener listener, MyPullToRefreshListView listView,
					   com.welranex.app.view.LoadingView statusView) {
		this.statusView = statusView;
		this.listView = listView;
		this.pageLoader = listener;
	}
	public ListLoader setDelay(long millis){
		delay = millis;
		return this;
	}
	/**
	 * Kept for the refresh that hide runs once the response has been handled.
	 */
	public ListLoader setPageSize(int pageSize){
		this.pageSize = pageSize;
		return this;
	}

	public ListLoader(MyListActivity activity) {
		this(activity, activity.getPullToRefreshView(), activity.getFooterView());
	}

	public ListLoader(BaseListFragment fragment) {
		this(fragment, fragment.getRefreshListView(), fragment.getFooterView());
	}


	@Override
	public void show() {
		if(delay > 0){
			timer = new DelayedAction(delay, new DelayedAction.ElapsedCallback() {
				@Override
				public void onElapsed() {
					refresh();
					// Clearing delay makes later show and hide calls run refresh directly.
					delay = 0;
				}
			});
			timer.restart();
		}
		hasData = listView.hasData();
		if (statusView != null && !hasData) {
			statusView.showMessage("载入中,请稍候...");
		}
		if (AdapterUtils.unwrap(listView.getRefreshableView().getAdapter()).getCount() == 0) {
			listView.setEmptyViewState(0);
		}
	}

	@Override
	public void hide() {
		if(delay > 0){
			// Relies on show having run first, since timer is created there.
			timer.trigger();
		}else{
			refresh();
		}
	}
	public void refresh(){
		pageLoader.onPageLoaded(pageNum, pageSize);
		// 如果没有本地数据, 则在列表中显示状态
		if (statusView != null && !hasData) {
			if (pageLoader != null) {
				if (pageLoader.isAllLoaded()) {
					statusView.showText("全部加载完毕");
				} else {
					statusView.showText("继续向上拉加载");
				}
			} else {
				statusView.showText("继续向上拉加载");
			}
		}
		AdapterUtils.unwrap(listView.getRefreshableView().getAdapter()).getCount();
		listView.setEmptyViewState(1);
	}
}
