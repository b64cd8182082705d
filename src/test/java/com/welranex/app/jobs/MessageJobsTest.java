package com.welranex.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.fentefen.PrivateLetterDetailData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welranex.app.R;
import com.welranex.app.activity.ChatActivity;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.MyChatActivity;
import com.welranex.app.activity.MyMessageActivity;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter.ChatAdapter;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.CommentBean;
import com.welranex.app.bean.MsgBean;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.dialog.CommentDialog;
import com.welranex.app.dialog.base.RechargeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chats, conversations, the message centre and unread counts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobBase {
    final List<ChatActivity> chats = new ArrayList<>();

    /** The chats' poll timers and the platform account would outlive the test. */
    @After
    public void reset() {
        for (ChatActivity c : chats) {
            getInstrumentation().callActivityOnStop(c); // its poll timer would outlive the test
        }
        Platform.account = null;
    }

    /** Signs a user in with QQ through /m/exlogin and makes it the caller; the avatar is a path on the server. */
    public static String as(String openid) {
        return as("3", openid, "thumbUrl", "/img/" + openid + ".jpg");
    }

    /** Logs in from the start screen with QQ, the platform reporting this account. */
    static MainActivity loginAs(String openid) {
        UserPrefs.clearUser(null);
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

    /** Posts a one-photo group as the caller and returns the photo's id. */
    static String post(String desc) throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Got<String> got = new Got<>();
        UserApi.uploadPhotos(desc, Collections.singletonList(new PreviewItem(false, photo.getPath())), got);
        assertTrue(done(got).isSuccess());
        return "" + new Gson().fromJson(got.r.rawJson, DiscoveryData.Group.class).photos.get(0).id;
    }

    static String comment(String rcid, String pid, String text) {
        Got<CommentBean> got = new Got<>();
        PhotoGroupApi.addComment(rcid, pid, null, null, text, got);
        assertTrue(done(got).isSuccess());
        return new Gson().fromJson(got.r.rawJson, JsonObject.class).get("id").getAsString();
    }

    static void recharge(Activity a, String tier) {
        PayTask.setPaid(true);
        Got<Object> paid = new Got<>();
        PayApi.payWithAlipay(a, tier, paid);
        assertTrue(done(paid).isSuccess());
    }

    /** The row of an adapter position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static MainActivity meTab(String openid) {
        MainActivity main = loginAs(openid);
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        return main;
    }

    ChatActivity chat(Activity from) {
        chats.add(next(from, ChatActivity.class));
        return chats.get(chats.size() - 1);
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
        ChatActivity chat = chat(owner);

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
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, server.balance(me));

        recharge(chat, "1");
        gifts.performItemClick(null, 0, 0);
        chat.findViewById(R.id.chat_gift_send_bt).performClick();
        await(() -> rows(chat).get(rows(chat).size() - 1).data.giftId == 1);
        assertEquals(59, server.balance(me));
    }

    @Test
    public void conversationListShowsOneRowPerUserAndOpensTheChat() throws Exception {
        String me = as("me"), b = as("b"), c = as("c");
        UserPrefs.setUserId(me);
        letter(c, "hi c");
        UserPrefs.setUserId(b);
        letter(me, "b1");
        letter(me, "b2");
        MainActivity main = meTab("me");
        main.findViewById(R.id.ll_chat).performClick();
        MyChatActivity list = next(main, MyChatActivity.class);
        await(() -> list.getListView().getAdapter().getCount() >= 2 && list.getListView().getChildCount() >= 2);

        // Latest first: unread count, time, name, last letter; no count where all is read.
        List<String> rowB = texts(list.getListView().getChildAt(0)), rowC = texts(list.getListView().getChildAt(1));
        assertTrue(rowB.remove(1).matches("\\d\\d:\\d\\d") && rowC.remove(0).matches("\\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("2", "b", "b2"), rowB);
        assertEquals(Arrays.asList("c", "hi c"), rowC);

        list.getListView().getChildAt(0).findViewById(R.id.chat_list_view).performClick();
        ChatActivity chat = chat(list);
        await(() -> rows(chat).size() == 2);
        assertEquals("b1", rows(chat).get(0).data.content);
        assertEquals("b2", last(chat));
    }

    @Test
    public void messageCentreListsCommentsRepliesAndGiftsNewestFirstInPages() throws Exception {
        String me = as("me");
        String pid = post("my photos");
        String mine = comment("0", pid, "mine");
        as("b");
        for (int i = 0; i < 20; i++) {
            comment("0", pid, "c" + i);
        }
        recharge(null, "1");
        Got<Object> gift = new Got<>();
        PhotoGroupApi.giftGiven(me, "1", pid, "1", gift);
        assertTrue(done(gift).isSuccess());
        comment(mine, pid, "re mine");

        MainActivity main = meTab("me");
        main.findViewById(R.id.ll_msg).performClick();
        MyMessageActivity centre = next(main, MyMessageActivity.class);
        ListView list = centre.getListView();
        await(() -> list.getAdapter().getCount() > 20);
        assertEquals(Arrays.asList("re mine", "给图主送鲜花", "c19"), contents(list, 0, 3));
        assertEquals(20, contents(list, 0, 99).size());
        assertNotNull(((TextView) row(list, 1).findViewById(R.id.tv_msg_content)).getCompoundDrawables()[2]);

        // Scrolling to the bottom asks for the next page, by the time of the last row.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> contents(list, 0, 99).size() == 22);
        assertEquals(Arrays.asList("c1", "c0"), contents(list, 20, 2));

        row(list, 0).performClick();
        next(centre, GroupDetailActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog reply = ShadowDialog.getLatestDialog();
        assertTrue(reply instanceof CommentDialog && reply.isShowing());
        assertTrue(texts(reply.getWindow().getDecorView()).contains("re mine"));
    }

    /** The screen on top is left and MainActivity comes back. */
    static void backTo(Activity a) {
        getInstrumentation().callActivityOnPause(a);
        getInstrumentation().callActivityOnResume(a);
    }

    static List<String> contents(ListView list, int from, int n) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < Math.min(from + n, list.getAdapter().getCount()); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MsgBean.list) {
                out.add(((MsgBean.list) item).getContent());
            }
        }
        return out;
    }

    @Test
    public void unreadCountsShowOnMeAndGoOnceRead() throws Exception {
        String me = as("me");
        String pid = post("my photos");
        as("b");
        comment("0", pid, "nice");
        letter(me, "x");
        letter(me, "y");
        MainActivity main = meTab("me");
        TextView msgNum = main.findViewById(R.id.tv_msg_num), chatNum = main.findViewById(R.id.tv_chat_num);
        await(() -> "1".contentEquals(msgNum.getText()) && "2".contentEquals(chatNum.getText()));
        assertTrue(msgNum.isShown() && chatNum.isShown());

        main.findViewById(R.id.ll_msg).performClick();
        MyMessageActivity centre = next(main, MyMessageActivity.class);
        await(() -> centre.getListView().getAdapter().getCount() > 1);
        backTo(main);
        await(() -> msgNum.getVisibility() == View.GONE);
        assertTrue(chatNum.isShown());

        main.findViewById(R.id.ll_chat).performClick();
        MyChatActivity convs = next(main, MyChatActivity.class);
        await(() -> convs.getListView().getChildCount() > 0 && texts(convs.getListView()).contains("2"));
        convs.getListView().getChildAt(0).findViewById(R.id.chat_list_view).performClick();
        ChatActivity chat = chat(convs);
        await(() -> rows(chat).size() == 2);
        backTo(main);
        await(() -> chatNum.getVisibility() == View.GONE);
    }

    @Test
    public void chatFromAGroupKeepsTheTextWhileTheOtherUserTakesNoLetters() throws Exception {
        String me = as("me");
        as("b");
        post("b's photos");
        letter(me, "old");
        Got<String> black = new Got<>();
        UserApi.operateUser(me, UserApi.UserOp.BLACK, black);
        assertTrue(done(black).isSuccess());
        MainActivity main = loginAs("me");
        View feed = main.findViewById(R.id.lv_discover);
        await(() -> feed.findViewById(R.id.gv_picture_list) != null && ((GridView) feed.findViewById(R.id.gv_picture_list)).getChildCount() > 0);
        ((GridView) feed.findViewById(R.id.gv_picture_list)).getChildAt(0).performClick();
        GroupDetailActivity group = next(main, GroupDetailActivity.class);
        group.findViewById(R.id.tv_pic_chat_bt).performClick();
        ChatActivity chat = chat(group);

        await(() -> "old".equals(last(chat)));
        View tips = chat.findViewById(R.id.chat_view_tips);
        assertNotEquals(View.VISIBLE, tips.getVisibility());
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("hi b");
        chat.findViewById(R.id.chat_send_bt).performClick();
        settle();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("hi b", ((EditText) chat.findViewById(R.id.chat_edit)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
