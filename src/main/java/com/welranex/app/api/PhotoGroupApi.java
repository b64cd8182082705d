/*
 * Wraps the server endpoints for photo groups: feed refresh, a user's photo groups, photo
 * comments, comments, likes, deletion and gifts. Each method packs its arguments into
 * RequestParams, builds a CacheableRequest for one /m/ path, with a bean class when the response
 * has a body to parse, and wraps it in a LoaderHandle with the caller's handler. photoComment,
 * getAllGifts and giftGiven return that handle; the other methods drop it. The two enums supply
 * the numeric op values sent to the server.
 */
package com.welranex.app.api;

import android.text.TextUtils;

import com.fentefen.DiscoveryData;
import com.fentefen.GiftData;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.bean.CommentBean;
import com.welranex.app.bean.PhotoCommentBean;
import com.welranex.app.http.RequestParams;

public class PhotoGroupApi {

    public static void refreshFeed(String refreshtime, String pgid, RefreshDirection dir, ResponseHandler<DiscoveryData> responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("refreshtime", refreshtime);
        params.putString("groupId", pgid);
        // The direction goes in as the enum object through putObject, not as an int;
        // RefreshDirection's toString is what renders it as a number.
        params.putObject("op", dir);
        new LoaderHandle(new CacheableRequest("/m/refresh", params, DiscoveryData.class), responseHandler);
    }

    public static LoaderHandle photoComment(String pgid, String cid, Integer x, Integer y, ResponseHandler<PhotoCommentBean> responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("pgid", pgid);
        params.putString("cid", cid);
        //x,y
        params.putObject("x", x);
        // x and y are boxed Integers, so they go through putObject rather than putInt; addComment
        // sends the same pair.
        params.putObject("y", y);
        CacheableRequest ccr = new CacheableRequest("/m/photocomment", params, PhotoCommentBean.class);

        return new LoaderHandle(ccr, responseHandler);
    }

    public static void getUserPhotoGroup(String fuid, String time, int start, UserPhotoTab tab, ResponseHandler<DiscoveryData> responseHandler) {
        RequestParams params = new RequestParams();
        params.putInt("start", start);
        params.putString("time", time);
        params.putString("fuid", fuid);
        // The tab is sent as its int value: 0 for DEFAULT, 1 for MY_ZAN, 2 for MY_GIFT.
        params.putInt("op", tab.value);

        CacheableRequest request = new CacheableRequest("/m/getuserphotogroup", params, DiscoveryData.class);
        new LoaderHandle(request, responseHandler);
    }

    public static void deletePhotoGroup(String pgid, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("pgid", pgid);
        CacheableRequest ccr = new CacheableRequest("/m/delphotogroup", params);

        new LoaderHandle(ccr, responseHandler);
    }

    public static void likePhotoGroup(String pgid, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("pgid", pgid);
        CacheableRequest ccr = new CacheableRequest("/m/likephotogroup", params);

        new LoaderHandle(ccr, responseHandler);
    }

    /**
     * 写评论
     */
    public static void addComment(String rcid, String pid, Integer x, Integer y, String content, ResponseHandler<CommentBean> responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("rcid", rcid);
        params.putString("pid", pid);
        params.putObject("x", x);
        params.putObject("y", y);
        params.putString("content", content);

        CacheableRequest ccr = new CacheableRequest("/m/addcomment", params, CommentBean.class);

        new LoaderHandle(ccr, responseHandler);

    }

    public static LoaderHandle getAllGifts(ResponseHandler<GiftData> responseHandler) {
        // The request carries no parameters, and the reply is parsed as GiftData.
        CacheableRequest ccr = new CacheableRequest("/m/allgift", new RequestParams(), GiftData.class);

        return new LoaderHandle(ccr, responseHandler);
    }

    public static LoaderHandle giftGiven(String fuid, String giftId, String pid, String number, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.putString("num", number);
        params.putString("fuid", fuid);
        params.putString("id", giftId);
        // pid is added only when non-empty, so both null and "" leave it out of the request.
        if (!TextUtils.isEmpty(pid)) {
            params.putString("pid", pid);
        }
        CacheableRequest ccr = new CacheableRequest("/m/giftgiven", params);

        return new LoaderHandle(ccr, responseHandler);
    }

    /**
     * The values 0 and 1 are the op codes refreshFeed sends for the two refresh directions.
     */
    public static enum RefreshDirection {
        TOP_UPDATE(0), BOTTOM_UPDATE(1);

        int value;

        RefreshDirection(int value){
            this.value = value;
        }

        @Override
        public String toString() {
            // The enum's default toString would give the constant name; this gives the number as
            // text instead, for example "1" for BOTTOM_UPDATE.
            return value + "";
        }
    }

    /**
     * Each tab's value is sent by getUserPhotoGroup as the op parameter.
     */
    public static enum UserPhotoTab {
        DEFAULT(0), MY_ZAN(1), MY_GIFT(2);

        int value;

        UserPhotoTab(int v) {
            this.value = v;
        }
    }


}
