package com.welranex.app.ui2;

import android.widget.Toast;

import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoadStatus;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each LoadResult to onSuccess, showError or handleFailure according to its status.
 */
public class ResponseHandler<T> {

	List<LoadingView> loadingViews;

	public ResponseHandler() {
	}

	public ResponseHandler(LoadingView loadingView) {
		addListener(loadingView);
	}

	/**
	 * Views are kept in insertion order. A view added twice is shown and hidden twice.
	 */
	public final ResponseHandler<T> addListener(LoadingView l) {
		if (loadingViews == null) {
			this.loadingViews = new ArrayList<>();
		}
		loadingViews.add(l);
		return this;
	}

	/**
	 * 当操作成功时被回调 <br/> 状态<classcode>{@link com.welranex.app.data.load.LoadStatus}</classcode>
	 *
	 * @see LoadStatus 状态
	 */
	public void onSuccess(LoadResult<T> loadResult) {
	}

	public void showError(LoadResult<T> loadResult) {
		if (loadResult.getMessage() != null) {
			Toast.makeText(AppUtils.getContext(), loadResult.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(AppUtils.getContext(), "接口返回失败信息", Toast.LENGTH_SHORT).show();
		}
	}

	public void showLoading() {
		if (loadingViews != null) {
			for (LoadingView listener : loadingViews) {
				listener.show();
			}
		}
	}

	private int status;

	public int getStatus() {
		return status;
	}

	/**
	 * Sets where the loader takes the result from, in the bits that the checks below read.
	 */
	public ResponseHandler<T> setStatus(int status) {
		this.status = status;
		return this;
	}

	public boolean isCacheHit() {
		// The low four bits hold the source: 1 cache, 2 network, 8 local. Bit value 16 marks
		// preload, so status 17 is both a cache hit and a preload.
		return (getStatus() & 0xf) == 1;
	}

	/**
	 * 预加载
	 */
	public boolean isPreload() {
		return (getStatus() & 0xf0) == 16;
	}

	public boolean isNetwork() {
		return (getStatus() & 0xf) == 2;
	}

	public boolean isLocal() {
		return (getStatus() & 0xf) == 8;
	}

	public boolean hasStatus() {
		return status != 0;
	}

	public void dispatchResult(LoadResult<T> loadResult) {
		// A success status whose result reports isSuccess false still goes to showError.
		if (loadResult.isSuccess()) {
			onSuccess(loadResult);
		} else {
			showError(loadResult);
		}
	}

	public void handleFailure(LoadResult<T> loadResult) {
		// The first four statuses fall through into the FAIL_LOCAL log, so they log two lines.
		// Only NETWORK_UNAVAILABLE shows a toast.
		switch (loadResult.getStatus()) {
			case FAILURE:
			case NULL_OR_BLANK:
			case WRONG_DATA_FROMAT:
			case SERVER_NOT_REACHABLE:
				Logger.debug("SERVER_NOT_REACHABLE," + loadResult.getMessage());
			case FAIL_LOCAL:
				Logger.debug("interface error:" + loadResult.getStatus().toString() + ":" + loadResult.getRequest());
				break;
			case NETWORK_UNAVAILABLE:
				Toast.makeText(AppUtils.getContext(), loadResult.getStatus().toString(), Toast.LENGTH_SHORT).show();
				break;
		}
		// A failure status whose result still reports isSuccess true reaches onSuccess.
		if (loadResult.isSuccess()) {
			onSuccess(loadResult);
		}
	}

	public void onResponse(LoadResult<T> loadResult) {
		switch (loadResult.getStatus()) {
			case SUCCESS_FROM_NET:
			case SUCCESS_FROM_CACHE:
			case SUCCESS_LOCAL://成功 本地.
			case SUCCESS://成功
				dispatchResult(loadResult);
				break;
			// 成功 -预加载数据.
			case SUCCESS_PRELOAD_CACHE:
				// A preload result that is not a success is dropped with no error shown.
				if (loadResult.isSuccess()) {
					onSuccess(loadResult);
				}
				break;
			// 数据为空， 错误
			case NULL_OR_BLANK:
			case WRONG_DATA_FROMAT: //数据类型错误
			case FAILURE://错误
			case SERVER_NOT_REACHABLE://请求服务器户失败
			case FAIL_LOCAL://失败 本地.
			case NETWORK_UNAVAILABLE:
				handleFailure(loadResult);
				break;
		}
		// Hidden once the result is handled, so a ListLoader reports the page size its handler set.
		// Preloaded cache results leave loading views up until a later result hides them.
		if (LoadStatus.SUCCESS_PRELOAD_CACHE != loadResult.getStatus()) {
			if (loadingViews != null) {
				for (LoadingView listener : loadingViews) {
					listener.hide();
				}
			}
		}

	}

}
