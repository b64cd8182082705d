/*
 * Sends user-search requests: a keyword search, a hot-search user list and a log call for one
 * hot-search user id. Each method builds a CacheableRequest and wraps it in a LoaderHandle that it
 * does not return.
 */
package com.welranex.app.api;

import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.bean.HotSearchBean;
import com.welranex.app.bean.SearchUserBean;
import com.welranex.app.http.RequestParams;

public class SearchApi {

    public static void searchUsers(String keyword, ResponseHandler<SearchUserBean> loadCallback) {
        RequestParams params = new RequestParams();
        params.putString("key", keyword);
        // The token is the current time in milliseconds, so two searches for the same keyword
        // still send different parameters.
        params.putString("token", System.currentTimeMillis()+"");
        CacheableRequest request = new CacheableRequest("/m/searchuser", params, SearchUserBean.class);
        new LoaderHandle(request, loadCallback);
    }

    public static void getHotSearchUsers(ResponseHandler<HotSearchBean> loadCallback) {
        RequestParams params = new RequestParams();
        CacheableRequest request = new CacheableRequest("/m/hsuser", params, HotSearchBean.class);
        new LoaderHandle(request, loadCallback);
    }

    public static void logHotSearchUser(String fuid, ResponseHandler loadCallback){
        RequestParams params = new RequestParams();
        params.putString("fuid",fuid);
        // No bean class is given, so this request has no typed response body.
        CacheableRequest request = new CacheableRequest("/m/hsuserlog",params);
        new LoaderHandle(request,loadCallback);
    }
}
