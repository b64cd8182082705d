package com.welranex.app.jobs;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fentefen.PrivateLetterDetailData;
import com.welranex.app.R;
import com.welranex.app.activity.ChatActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter.ChatAdapter;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.LoginBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.dialog.base.RechargeDialog;
import com.welranex.app.http.RequestParams;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.ui2.ResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.*;

/** Issue 9: chats, conversations, the message centre and unread counts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class Issue9JobsTest extends JobBase {

    static class Got<T> extends ResponseHandler<T> {
        volatile LoadResult<T> r;

        @Override
        public void onResponse(LoadResult<T> result) {
            r = result;
        }
    }

    @After
    public void resetAccount() {
        Platform.account = null;
    }

    static <T> LoadResult<T> done(final Got<T> got) {
        await(() -> got.r != null);
        return got.r;
    }

    /** Signs a user in with QQ through /m/exlogin and makes it the caller; the avatar is a path on the server. */
    static String as(String openid) {
        RequestParams p = new RequestParams().putString("source", "3").putString("openid", openid)
                .putString("name", openid).putString("thumbUrl", "/img/" + openid + ".jpg");
        LoadResult<LoginBean> r = new LoaderHandle<LoginBean>(new CacheableRequest("/m/exlogin", p, LoginBean.class),
                new ResponseHandler<LoginBean>(), false).loadNow();
        UserPrefs.setUserId(r.data.getId());
        return r.data.getId();
    }

    /** Logs in from the start screen with QQ, the platform reporting this account. */
    static MainActivity loginAs(String openid) {
        UserPrefs.clearUser(org.robolectric.RuntimeEnvironment.getApplication());
        Platform.account = new HashMap<>();
        Platform.account.put("openid", openid);
        Platform.account.put("name", openid);
        return loginQQ();
    }

    static void letter(String to, String text) {
        Got<String> got = new Got<>();
        UserApi.postPrivateLetter(-1, text, Integer.parseInt(to), false, got);
        assertTrue(done(got).isSuccess());
    }

    static void post(String desc) throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Got<String> got = new Got<>();
        UserApi.uploadPhotos(desc, Collections.singletonList(new PreviewItem(false, photo.getPath())), got);
        assertTrue(done(got).isSuccess());
    }

    static List<ChatAdapter.ChatMessage> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_list);
        List<ChatAdapter.ChatMessage> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((ChatAdapter.ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    static String last(ChatActivity chat) {
        List<ChatAdapter.ChatMessage> r = rows(chat);
        return r.isEmpty() ? null : r.get(r.size() - 1).data.content;
    }

    @Test
    public void chatWithAUserFromTheirPage() throws Exception {
        String me = as("me"), b = as("b");
        post("b's photos");
        for (int i = 0; i < 22; i++) {
            UserPrefs.setUserId(i % 2 == 0 ? b : me);
            letter(i % 2 == 0 ? me : b, "L" + i);
        }
        MainActivity main = loginAs("me");
        View feed = main.findViewById(R.id.lv_discover);
        await(() -> feed.findViewById(R.id.iv_user_icon) != null);
        feed.findViewById(R.id.iv_user_icon).performClick();
        PictureOwnerActivity owner = next(main, PictureOwnerActivity.class);
        owner.findViewById(R.id.ll_bottom_chat).performClick();
        final ChatActivity chat = next(owner, ChatActivity.class);

        // The newest page of earlier letters, oldest first, with the other user's and my avatars.
        await(() -> rows(chat).size() == 20);
        List<ChatAdapter.ChatMessage> shown = rows(chat);
        for (int i = 0; i < 20; i++) {
            assertEquals("L" + (i + 2), shown.get(i).data.content);
            assertTrue(shown.get(i).avatar, shown.get(i).avatar.endsWith(i % 2 == 0 ? "/img/b.jpg" : "/img/me.jpg"));
        }

        // An empty text is not sent; a text is, and reaches the other user.
        chat.findViewById(R.id.chat_send_bt).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("hello b");
        chat.findViewById(R.id.chat_send_bt).performClick();
        await(() -> "hello b".equals(last(chat)));
        UserPrefs.setUserId(b);
        Got<PrivateLetterDetailData> got = new Got<>();
        UserApi.getPrivateLetterDetailByTime(0, Integer.parseInt(me), 0, System.currentTimeMillis(), got);
        PrivateLetterDetailData.PrivateLetterData seen = done(got).data.list.get(0);
        assertEquals("hello b", seen.content);
        assertTrue(seen.toMe);

        // A letter of the other user's comes in by the periodic poll.
        letter(me, "from b");
        UserPrefs.setUserId(me);
        await(() -> "from b".equals(last(chat)));

        // Pulling down puts the older letters on top.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(chat.findViewById(R.id.chat_swipe_refresh_layout))).onRefresh();
        await(() -> rows(chat).size() == 24 && "L0".equals(rows(chat).get(0).data.content));
        assertEquals("L1", rows(chat).get(1).data.content);

        // A gift with no balance opens the recharge dialog; with a balance its price is paid.
        chat.findViewById(R.id.chat_all_gift).performClick();
        GridView gifts = chat.findViewById(R.id.chat_gift_grid);
        await(() -> gifts.getAdapter().getCount() == 8 && chat.findViewById(R.id.chat_gift_send_bt).isEnabled());
        chat.findViewById(R.id.chat_gift_send_bt).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("去充值"));
        dialog.dismiss();
        assertEquals(0, server.balance(me));

        com.alipay.sdk.app.PayTask.setPaid(true);
        Got<Object> paid = new Got<>();
        PayApi.payWithAlipay(chat, "1", paid);
        assertTrue(done(paid).isSuccess());
        gifts.performItemClick(null, 0, 0);
        chat.findViewById(R.id.chat_gift_send_bt).performClick();
        await(() -> rows(chat).get(rows(chat).size() - 1).data.giftId == 1);
        assertEquals(59, server.balance(me));
    }
}
