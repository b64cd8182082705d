/*
 * Requests the recommended-user list from /m/recommenduser with empty parameters and returns the
 * LoaderHandle, whose handler receives a GirlsBean.
 */
package com.welranex.app.api;

import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.bean.GirlsBean;
import com.welranex.app.http.RequestParams;

public class RecommendApi  {

    public static LoaderHandle getRecommendUsers(ResponseHandler<GirlsBean> loadCallback) {
        RequestParams params = new RequestParams();
        CacheableRequest loadRequest = new CacheableRequest("/m/recommenduser", params, GirlsBean.class);

        return new LoaderHandle(loadRequest, loadCallback);
    }
}
