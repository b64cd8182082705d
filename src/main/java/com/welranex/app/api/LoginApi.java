/*
 * Signs a user in through a ShareSDK platform (Sina Weibo, WeChat or QQ) and then with the app's
 * own server. Each public login method builds a platform and calls authorize, which shows a
 * loading dialog and starts platform authorization. On success the listener posts to the UI
 * thread, closes that dialog and calls loginWithThirdParty. That method posts the platform profile
 * and token to /m/exlogin, shows its own dialog while loading, saves the returned id, name and
 * icon to UserPrefs on success, and forwards each response to the caller's handler when one is
 * given.
 */
package com.welranex.app.api;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welranex.app.db.UserPrefs;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.bean.LoginBean;
import com.welranex.app.dialog.LoadingDialog;
import com.welranex.app.util.Logger;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.http.RequestParams;

import java.util.HashMap;

public class LoginApi {

    /**
     * Every value is sent as a string, including the numeric source and expiry time. The source is
     * the loginType passed through authorize: 1 for Sina Weibo, 3 for QQ, 4 for WeChat.
     */
    private static void loginWithThirdParty(Context context,
                                            String source,
                                            String openid,
                                            String accessToken,
                                            String tokenSecret,
                                            String expireTime,
                                            String thumbUrl,
                                            String name,
                                            String country,
                                            String province,
                                            String city,
                                            String sex,
                                            final ResponseHandler<LoginBean> responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("source", source);
        params.putString("openid", openid);
        params.putString("accessToken", accessToken);
        params.putString("tokenSecret", tokenSecret);
        params.putString("expireTime", expireTime);
        params.putString("thumbUrl", thumbUrl);
        params.putString("name", name);
        params.putString("city", city);
        params.putString("country", country);
        params.putString("province", province);
        params.putString("sex", sex);

        // The response is expected as a LoginBean, whose id, name and image onSuccess reads from
        // result.data.
        CacheableRequest request = new CacheableRequest("/m/exlogin", params, LoginBean.class);

        // The LoaderHandle is neither stored nor returned, so the caller learns the outcome only
        // through responseHandler.
        new LoaderHandle(request, new ResponseHandler<LoginBean>() {
            // This dialog is separate from the one in authorize, which is dismissed just before
            // this method is called; this one is shown by showLoading and closed in onResponse.
            LoadingDialog dialog = new LoadingDialog(context);

            @Override
            public void showLoading() {
                super.showLoading();
                dialog.show();
            }

            @Override
            public void onResponse(LoadResult<LoginBean> loadResult) {
                // The caller's handler gets the same result after super.onResponse, and the dialog
                // is closed only after that call returns.
                super.onResponse(loadResult);
                if (responseHandler != null) {
                    responseHandler.onResponse(loadResult);
                }

                // isShowing keeps dismiss from being called on a dialog that showLoading never
                // showed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(LoadResult<LoginBean> result) {
                UserPrefs.setUserId(result.data.getId());
                UserPrefs.setUserName(result.data.getName());
                // When the server returns no image, the avatar URL from the third-party platform
                // is kept as the user icon.
                UserPrefs.setUserIcon(result.data.getImg() == null ? thumbUrl : result.data.getImg());

                Logger.debug("uid:" + result.data.getId());
            }

        });
    }

    /**
     * The platform gets the application context, while the original context goes on to authorize
     * for the loading dialogs.
     */
    public static void loginSina(Context context, ResponseHandler<LoginBean> responseHandler) {
        Platform platform = new SinaWeibo(context.getApplicationContext());
        authorize(context, platform, 1, responseHandler);
    }

    /**
     * WeChat sign-in, sent to the server as source 4.
     */
    public static void loginWechat(Context context, ResponseHandler<LoginBean> responseHandler) {
        Platform platform = new Wechat(context.getApplicationContext());
        authorize(context, platform, 4, responseHandler);
    }

    /**
     * QQ sign-in, sent to the server as source 3.
     */
    public static void loginQQ(Context context, ResponseHandler<LoginBean> responseHandler) {
        Platform platform = new QQ(context.getApplicationContext());
        authorize(context, platform, 3, responseHandler);
    }

    /**
     * The dialog shown here stays up until one of the three listener callbacks closes it. Each
     * callback does its dialog work through ThreadUtils.postToUi, so the dialog is touched on the
     * UI thread whichever thread the callback arrives on.
     */
    private static void authorize(final Context context, Platform platform, final int loginType, final ResponseHandler<LoginBean> responseHandler) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Logger.debug("onComplete");
                Logger.debug(res != null ? res.toString() : "null map");
                Logger.debug("id:" + platform.getId());
                // Only whether a token exists is logged, not the token itself.
                Logger.debug("token:" + (platform.getDb().getToken() != null ? "***" : "null"));
                Logger.debug("username:" + platform.getDb().getUserName());
                Logger.debug("userid:" + platform.getDb().getUserId());
                Logger.debug("icon:" + platform.getDb().getUserIcon());

                // The PlatformDb is captured so the posted runnable can read the authorized user's
                // id, token, secret, expiry, icon, name, location and gender when it runs.
                final PlatformDb db = platform.getDb();

                ThreadUtils.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The login type and expiry time become strings by concatenation; country,
                        // province and city come from the PlatformDb's generic key lookup.
                        loginWithThirdParty(context, loginType + "", db.getUserId(),
                                db.getToken(), db.getTokenSecret(), db.getExpiresTime() + "", db.getUserIcon(),
                                db.getUserName(), db.get("country"), db.get("province"), db.get("city"),
                                db.getUserGender(), responseHandler);
                    }
                });

            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // An error ends the flow without calling responseHandler; only the dialog is
                // closed.
                Logger.debug("onError");
                //don't forget to dismiss the dialog
                ThreadUtils.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancel, like an error, closes the dialog and does not call responseHandler.
                Logger.debug("onCancel");
                //don't forget to dismiss the dialog
                ThreadUtils.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });

        // The listener is set above, before this call, so it is in place to receive the outcome.
        platform.authorize();
    }

}
