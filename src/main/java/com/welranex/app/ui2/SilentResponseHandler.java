/*
 * ResponseHandler that stays quiet on failure: no toast and no log, and failure statuses never
 * reach onSuccess.
 */
package com.welranex.app.ui2;

import com.welranex.app.data.load.LoadResult;

public class SilentResponseHandler<T> extends ResponseHandler<T> {

	@Override
	public void showError(LoadResult loadResult) {
	}

	@Override
	public void handleFailure(LoadResult loadResult) {
	}
}
