/*
 * Static wrappers for the app's user-related server endpoints: profile, uploads, fans and focus
 * lists, rankings, user actions, reports, addresses, income, messages, private letters and cash
 * panels. A request method fills a RequestParams with the call's fields and wraps it in a
 * CacheableRequest together with an endpoint path. Calls that expect a typed result also pass a
 * response class. The method then hands that request and the caller's ResponseHandler to a new
 * LoaderHandle. The two private-letter detail variants instead build their params and delegate to
 * getPrivateLetterDetail, which owns the shared endpoint. No method returns a value or keeps
 * state, so the result is meant for the handler the caller supplies.
 */
package com.welranex.app.api;

import com.fentefen.AddressData;
import com.fentefen.FansListData;
import com.fentefen.FocusListData;
import com.fentefen.MessageListData;
import com.fentefen.PrivateLetterDetailData;
import com.fentefen.PrivateLetterListData;
import com.fentefen.RankListData;
import com.fentefen.RankListDetailData;
import com.fentefen.UserIncomeData;
import com.welranex.app.adapter.PreviewPictureAdapter;
import com.welranex.app.bean.CashInBean;
import com.welranex.app.bean.CashRecordBean;
import com.welranex.app.bean.GetCashBean;
import com.welranex.app.bean.MsgBean;
import com.welranex.app.bean.UserBean;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.http.RequestParams;

import java.io.File;
import java.util.List;

public class UserApi {
    /**
     * Looks up the profile of the user given by fuid; the UserBean class handed to
     * CacheableRequest matches the handler's type.
     */
    public static void getUserInfo(String fuid, ResponseHandler<UserBean> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);

        CacheableRequest<UserBean> request = new CacheableRequest<UserBean>("/m/userinfo", params, UserBean.class);
        // The new LoaderHandle is not kept in any variable; the outcome is meant for the handler
        // passed with it, and the other request methods end the same way.
        new LoaderHandle<UserBean>(request, handler);

    }

    /**
     * Values sent as the "sex" field by updateUser; each constant carries a one-letter label, with
     * Unknow standing for "u".
     */
    public enum Gender {
        Unknow("u"), Man("m"), Woman("f");

        public final String label;

        Gender(String label) {
            this.label = label;
        }

        /**
         * Returns the label instead of the constant name, so turning a Gender into text yields
         * "u", "m" or "f".
         */
        @Override
        public String toString() {
            return label;
        }

    }

    /**
     * Updates name, gender, signature and area in one request; no response class is given, and the
     * handler expects a plain String.
     */
    public static void updateUser(String username, Gender gender, String signature, String areaId, ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();
        params.putString("username", username);
        // The Gender itself is put as an object rather than as a string; its overridden toString
        // gives the one-letter label.
        params.putObject("sex", gender);
        params.putString("signature", signature);
        params.putString("areaId", areaId);

        CacheableRequest request = new CacheableRequest("/m/updateuser", params);
        new LoaderHandle<String>(request, handler);

    }

    /**
     * 上传用户背景图片
     *
     * @param file
     * @param handler
     */
    public static void uploadUserBgImg(File file, ResponseHandler<String> handler) {
        // The single image goes out under the field name "file"; uploadUserAvatar below uses the
        // same field name with a different path.
        RequestParams params = new RequestParams();
        params.putFile("file", file);

        CacheableRequest request = new CacheableRequest("/m/updateuserbgimg", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 上传用户头像
     *
     * @param file
     * @param handler
     */
    public static void uploadUserAvatar(File file, ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();
        params.putFile("file", file);

        CacheableRequest request = new CacheableRequest("/m/updateuseravatar", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 上传图片
     */
    public static void uploadPhotos(String desc, List<PreviewPictureAdapter.PreviewItem> list, ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();
        // fees holds one flag per picture, in the same order as the file0, file1, … parameters, so
        // position i in fees belongs to file i.
        StringBuilder fees = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            PreviewPictureAdapter.PreviewItem item = list.get(i);
            params.putFile("file" + i, new File(item.path));

            // Selected items are marked "1" and the rest "0"; e.g. three pictures that are
            // selected, unselected and selected give file0 to file2 and fees "1,0,1".
            fees.append(item.selected ? "1" : "0");
            // The comma is skipped after the last item so the string has no trailing separator; an
            // empty list sends no files and an empty fees string.
            if (list.size() != i + 1) {
                fees.append(",");
            }
        }
        params.putString("fees", fees.toString());
        params.putString("desc", desc);

        CacheableRequest<?> request = new CacheableRequest("/m/uploadphoto", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 获取粉丝列表
     */
    public static void getFans(String fuid, ResponseHandler<FansListData> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);

        CacheableRequest<FansListData> request = new CacheableRequest<FansListData>("/m/fans", params, FansListData.class);
        new LoaderHandle<FansListData>(request, handler);
    }

    /**
     * 获取关注列表
     *
     * @param fuid
     * @param handler
     */
    public static void getFocusList(String fuid, ResponseHandler<FocusListData> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);

        CacheableRequest<FocusListData> request = new CacheableRequest<FocusListData>("/m/focus", params, FocusListData.class);
        new LoaderHandle<FocusListData>(request, handler);
    }

    /**
     * 获取排行列表
     *
     * @param fuid
     * @param handler
     */
    public static void getRankList(String fuid, ResponseHandler<RankListData> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);

        CacheableRequest<RankListData> request = new CacheableRequest<RankListData>("/m/ranklist", params, RankListData.class);
        new LoaderHandle<RankListData>(request, handler);
    }

    /**
     * 获取排行列表,详细信息
     *
     * @param fuid
     * @param start
     * @param handler
     */
    public static void getRankListDetail(String fuid, int start, ResponseHandler<RankListDetailData> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);
        // start is sent as an int here, while getCashOutHistory sends its start as a String.
        params.putInt("start", start);

        CacheableRequest<RankListDetailData> request = new CacheableRequest<RankListDetailData>("/m/ranklistdetail", params, RankListDetailData.class);
        new LoaderHandle<RankListDetailData>(request, handler);
    }

    /**
     * Actions for operateUser; the explicit value, not the ordinal, is what goes out as "action",
     * so reordering the constants would not change the numbers sent.
     */
    public enum UserOp {
        CACEL_CONCERN(0), CONCERN(1), BLACK(2), CACEL_BLACK(3);
        /**
         * Package-private so operateUser can read it directly.
         */
        int value;

        UserOp(int value) {
            this.value = value;
        }
    }

    /**
     * 对用户执行关注、取消关注、拉黑或取消拉黑操作
     *
     * @param fuid
     * @param handler
     */
    public static void operateUser(String fuid, UserOp userOp, ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);
        // e.g. UserOp.BLACK sends action 2 and UserOp.CACEL_BLACK sends action 3 for the given
        // fuid.
        params.putInt("action", userOp.value);

        CacheableRequest request = new CacheableRequest("/m/userop", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 获取黑名单
     *
     * @param handler
     */
    public static void getBlackList(ResponseHandler<FocusListData> handler) {
        // Takes no parameters and reads the result into FocusListData, the same type getFocusList
        // uses.
        RequestParams params = new RequestParams();

        CacheableRequest<FocusListData> request = new CacheableRequest<FocusListData>("/m/blacklist", params, FocusListData.class);
        new LoaderHandle<FocusListData>(request, handler);
    }

    /**
     * 举报用户
     *
     * @param fuid    被举报人
     * @param types   勾选的举报原因, 以逗号分隔
     * @param content 补充说明
     * @param handler
     */
    public static void reportUser(String fuid, String types, String content, ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();
        params.putString("fuid", fuid);
        params.putString("types", types);
        params.putString("content", content);

        CacheableRequest request = new CacheableRequest("/m/report", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 获取地址列表
     *
     * @param handler
     */
    public static void getAddress(ResponseHandler<AddressData> handler) {
        RequestParams params = new RequestParams();

        CacheableRequest<AddressData> request = new CacheableRequest<AddressData>("/m/address", params, AddressData.class);
        new LoaderHandle<AddressData>(request, handler);
    }

    /**
     * 获取收益
     *
     * @param id
     * @param handler
     */
    public static void getUserIncome(String id, ResponseHandler<UserIncomeData> handler) {
        RequestParams params = new RequestParams();
        params.putString("id", id);

        CacheableRequest<UserIncomeData> request = new CacheableRequest<UserIncomeData>("/m/userincome", params, UserIncomeData.class);
        // The income call sends only the id and reads the reply into UserIncomeData.
        new LoaderHandle<UserIncomeData>(request, handler);
    }

    /**
     * 获取提现记录
     *
     * @param start
     * @param handler
     */
    public static void getCashOutHistory(String start, ResponseHandler<CashRecordBean> handler) {
        RequestParams params = new RequestParams();
        params.putString("start", start);

        CacheableRequest<CashRecordBean> request = new CacheableRequest<CashRecordBean>("/m/cashouthistory", params, CashRecordBean.class);
        new LoaderHandle<CashRecordBean>(request, handler);
    }

    /**
     * 获取消息总数
     *
     * @param handler
     */
    public static void getMessageCount(ResponseHandler<MessageListData> handler) {
        RequestParams params = new RequestParams();

        CacheableRequest<?> request = new CacheableRequest<MessageListData>("/m/messagecount", params);
        new LoaderHandle<MessageListData>(request, handler);
    }

    /**
     * 获取历史消息
     *
     * @param ltime
     * @param mid
     * @param handler
     */
    public static void getHistoryMessages(String ltime, String mid, ResponseHandler<MsgBean> handler) {
        RequestParams params = new RequestParams();
        params.putString("ltime", ltime);
        params.putString("mid", mid);

        CacheableRequest<MsgBean> request = new CacheableRequest<MsgBean>("/m/historymessage", params, MsgBean.class);
        new LoaderHandle<MsgBean>(request, handler);
    }

    /**
     * 获取私信数目
     *
     * @param handler
     */
    public static void getPrivateLetterCount(ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();

        // The count comes back as a plain String, since no response class is given.
        CacheableRequest request = new CacheableRequest("/m/privatelettercount", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 获取私信列表
     *
     * @param plsid
     * @param handler
     */
    public static void getPrivateLetterList(int plsid, ResponseHandler<PrivateLetterListData> handler) {
        RequestParams params = new RequestParams();
        params.putInt("plsid", plsid);

        CacheableRequest<PrivateLetterListData> request = new CacheableRequest<PrivateLetterListData>("/m/privateletterlist", params, PrivateLetterListData.class);
        new LoaderHandle<PrivateLetterListData>(request, handler);
    }

    /**
     * 获取私信详情列表
     *
     * @param handler
     */
    public static void getPrivateLetterDetail(RequestParams params, ResponseHandler<PrivateLetterDetailData> handler) {
        // The caller owns params and decides which fields go with this request; both
        // getPrivateLetterDetailBy… methods below build their params and end here.
        CacheableRequest<PrivateLetterDetailData> request = new CacheableRequest<PrivateLetterDetailData>("/m/privateletterdetail", params, PrivateLetterDetailData.class);
        new LoaderHandle<PrivateLetterDetailData>(request, handler);
    }

    /**
     * 获取私信详情列表
     *
     * @param op
     * @param fuid
     * @param plid
     * @param handler
     */
    public static void getPrivateLetterDetailByOp(int op, int fuid, int plid, ResponseHandler<PrivateLetterDetailData> handler) {
        RequestParams params = new RequestParams();
        params.putInt("op", op);
        params.putInt("fuid", fuid);
        params.putInt("plid", plid);

        // This variant always sends op, fuid and plid, with no time field.
        getPrivateLetterDetail(params, handler);
    }

    /**
     * 获取私信详情列表
     *
     * @param op
     * @param fuid
     * @param plid
     * @param time    仅在 plid 为 0 时提交
     * @param handler
     */
    public static void getPrivateLetterDetailByTime(int op, int fuid, int plid, long time, ResponseHandler<PrivateLetterDetailData> handler) {
        RequestParams params = new RequestParams();
        params.putInt("op", op);
        params.putInt("fuid", fuid);
        params.putInt("plid", plid);
        // time is added only when plid is 0, turned into a decimal string; e.g. plid 0 with time
        // 1500 sends time "1500", while plid 42 sends no time at all.
        if (plid == 0) {
            params.putString("time", time + "");
        }

        getPrivateLetterDetail(params, handler);
    }

    /**
     * 发送私信
     *
     * @param content 内容
     * @param tuid    接受人
     * @param handler
     */
    public static void postPrivateLetter(int gid, String content, int tuid, boolean isGift, ResponseHandler<String> handler) {
        RequestParams params = new RequestParams();
        // Gift and text are exclusive: a gift sends gid and drops content, a text letter sends
        // content and ignores gid; tuid is sent in both cases.
        if (isGift) {
            params.putInt("gid", gid);
        } else {
            params.putString("content", content);
        }
        params.putInt("tuid", tuid);

        CacheableRequest request = new CacheableRequest("m/postprivateletter", params);
        new LoaderHandle<String>(request, handler);
    }

    /**
     * 获取充值面板
     *
     * @param handler
     */
    public static void getCashInPage(ResponseHandler<CashInBean> handler) {
        RequestParams params = new RequestParams();

        // Both payment panels take no parameters; each reads its panel into its own bean class.
        CacheableRequest<CashInBean> request = new CacheableRequest<CashInBean>("/m/cashinpage", params, CashInBean.class);
        new LoaderHandle<CashInBean>(request, handler);
    }

    /**
     * 获取提现面板
     *
     * @param handler
     */
    public static void getCashOutPage(ResponseHandler<GetCashBean> handler) {
        RequestParams params = new RequestParams();

        CacheableRequest<GetCashBean> request = new CacheableRequest<GetCashBean>("/m/cashoutpage", params, GetCashBean.class);
        new LoaderHandle<GetCashBean>(request, handler);
    }

}
