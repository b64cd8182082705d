/*
 * Asks the server whether payment should be on and stores the answer in AppConfig. iosRoundLogin
 * builds a request whose parse step turns the numeric response message into a Boolean. autoLogin
 * runs that request synchronously on a background thread, only for a logged-in user, and passes
 * the Boolean to AppConfig.setPayOn.
 */
package com.welranex.app.api;

import com.welranex.app.AppConfig;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.ui2.SilentResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.util.Logger;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.http.RequestParams;

public class IosLoginApi {

    public static LoaderHandle iosRoundLogin(ResponseHandler<Boolean> loadCallback) {
        RequestParams params = new RequestParams().putString("platform", "android");
        CacheableRequest request = new CacheableRequest("/m/iosroundlogin", params, null) {
            @Override
            public LoadResult parse(String json) {
                LoadResult loadResult = super.parse(json);
                // The message of the parsed result carries a numeric code: "0" gives data true and
                // any other number, such as "3", gives false. A message that is not a decimal
                // integer makes parseInt throw NumberFormatException.
                int code = Integer.parseInt(loadResult.getMessage());
                loadResult.data = code == 0;
                Logger.debug("msg payon:" + loadResult.data + "," + loadResult.getMessage());
                return loadResult;
            }
        };

        LoaderHandle handle = new LoaderHandle(request, loadCallback, false);

        return handle;

    }

    public static void autoLogin() {
        if (!AppConfig.isLoggedIn()) {
            return;
        }
        ThreadUtils.postToBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadNow runs on the background thread. Any exception is only printed, so
                    // autoLogin never throws to its caller. The server's answer becomes the pay switch.
                    AppConfig.setPayOn((Boolean) IosLoginApi.iosRoundLogin(new SilentResponseHandler()).loadNow().data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
