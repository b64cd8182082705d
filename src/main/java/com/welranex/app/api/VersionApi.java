/*
 * Asks /m/appupgrade whether an update exists, sending this app's package name, integer version
 * code and channel name, and delivers the reply, parsed as VersionUpdateBean, to loadCallback.
 */
package com.welranex.app.api;

import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.bean.VersionUpdateBean;
import com.welranex.app.util.AppUtils;
import com.welranex.app.http.RequestParams;

public class VersionApi {

    public static void getVersionUpdate(ResponseHandler<VersionUpdateBean> loadCallback){

        RequestParams params = new RequestParams();

        params.putString("pname", AppUtils.getPackageName());
        params.putInt("version", AppUtils.getVersionCode());
        params.putString("channel", AppUtils.getChannelName());

        CacheableRequest request = new CacheableRequest("/m/appupgrade",params,VersionUpdateBean.class);
        new LoaderHandle(request,loadCallback);
    }
}
