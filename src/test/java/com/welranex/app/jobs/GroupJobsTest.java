/*
 * Drives photo-group features end to end, from the login screen through GroupDetailActivity,
 * against the in-process server that JobBase starts for each test. Static helpers post groups made
 * of real PNG files, add comments through PhotoGroupApi, and advance the main looper while drawing
 * the window so that animated views such as the comment scroller move. open clears the stored
 * user, logs in through loginQQ and taps a cell of the first feed card. Because as() sets the
 * caller id used by later api calls, each test posts as the owner and then switches user before
 * commenting or opening. Assertions cover both the screens and the server's balances, incomes and
 * stored comment points.
 */
package com.welranex.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.fentefen.RankListDetailData;
import com.welranex.app.R;
import com.welranex.app.activity.ChatActivity;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.MyZanActivity;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.activity.RechargeActivity;
import com.welranex.app.adapter.PhotoCommentAdapter;
import com.welranex.app.adapter.PicDetailPagerAdapter;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.DiscoverRefreshBean;
import com.welranex.app.bean.MsgBean;
import com.welranex.app.bean.PhotoCommentBean;
import com.welranex.app.db.BaseDao;
import com.welranex.app.db.DiscoverCacheDao;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.dialog.base.RechargeDialog;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.view.AutoScrollView;
import com.welranex.app.view.TouchLayout;
import com.welranex.app.view.refreshview.MyPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo groups (view, comment, like, gift, kiss, save) from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends JobBase {
    /**
     * The MainActivity reached by the last open, kept so tests can still read the feed rows after
     * moving into the group screen.
     */
    private MainActivity main;

    /** The caller posts a group of real images, fees marking the paid ones; answers it as the feed gives it. */
    static DiscoveryData.Group post(String desc, Boolean... fees) throws Exception {
        List<PreviewItem> items = new ArrayList<>();
        // Each fee value yields one blank 400x300 PNG; true marks that photo as paid in its
        // PreviewItem.
        for (boolean fee : fees) {
            File f = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);
            items.add(new PreviewItem(fee, f.getPath()));
        }
        Got<String> up = new Got<>();
        UserApi.uploadPhotos(desc, items, up);
        assertTrue(done(up).isSuccess());
        Got<DiscoveryData> feed = new Got<>();
        // Refreshes from the top with no cursors and returns the first group, so callers rely on
        // their own post being the newest on the server.
        PhotoGroupApi.refreshFeed(null, null, PhotoGroupApi.RefreshDirection.TOP_UPDATE, feed);
        return done(feed).data.groups.get(0);
    }

    @SuppressWarnings("unchecked")
    static void comment(DiscoveryData.Group g, String text) {
        Got<Object> got = new Got<>();
        // Comments on the group's first photo. The raw ResponseHandler cast lets a Got<Object>
        // accept whatever result type addComment answers with.
        PhotoGroupApi.addComment("0", "" + g.photos.get(0).id, null, null, text, (ResponseHandler) got);
        assertTrue(done(got).isSuccess());
    }

    /** Lets ms of screen time pass, drawing each frame as the display would (the comments scroll while drawn). */
    static void run(Activity a, long ms) {
        // Frames are 320x480 and 20 ms apart, so run(a, 100) idles the looper five times and draws
        // five frames.
        Canvas c = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 20) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(c);
        }
    }

    /** Logs in with QQ and opens the group of the first feed card at its photo i. */
    GroupDetailActivity open(int i) {
        // Without a stored user LogoActivity shows its login buttons instead of forwarding
        // straight to MainActivity, so loginQQ can click one.
        UserPrefs.clearUser(null);
        main = loginQQ();
        // Waits until the first gv_picture_list found in the window has more than i cells, so
        // child i exists before it is clicked.
        await(() -> cells(main).getChildCount() > i);
        cells(main).getChildAt(i).performClick();
        GroupDetailActivity d = next(main, GroupDetailActivity.class);
        // The photo's touch layout exists only after the pager has built the current page.
        await(() -> d.getCurrentTouchLayout() != null);
        return d;
    }

    static ViewGroup cells(Activity a) {
        return a.findViewById(R.id.gv_picture_list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Texts of every view with the id, e.g. the comment counts of all feed rows. */
    static List<String> all(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id) {
            // Casts without checking, so every view carrying the id must be a TextView.
            out.add(((TextView) v).getText().toString());
        }
        // Depth-first with the parent's own text added before its children, which keeps results in
        // layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point share the down time t and are 50 ms apart, a short tap
        // rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void openGroupFromFeedPagesPhotosAndComments() throws Exception {
        as("1", "owner");
        DiscoveryData.Group g = post("海边", false, false, false);
        as("1", "fan");
        // Twenty-five comments: the scroller first holds 20 of them, and holds all 25 after it has
        // run for a while.
        for (int i = 0; i < 25; i++) {
            comment(g, "c" + i);
        }
        // Opening at photo index 1 of three makes the page indicator read "2/3".
        GroupDetailActivity d = open(1);
        assertEquals(Arrays.asList("owner", "2/3", "海边"), Arrays.asList(text(d, R.id.tv_pic_user_name), text(d, R.id.tv_pic_index), text(d, R.id.tv_pic_name)));
        await(() -> texts(d).contains("fan:c0"));
        assertEquals("25", text(d, R.id.tv_comment_num));
        AutoScrollView<?> comments = d.findViewById(R.id.auto_scroll_view);
        assertEquals(20, comments.getAdapter().getCount());
        int pad = 0, shown = 0; // the scroller steps a row's height at a time and counts the rows in view
        // Samples 30 times, 100 ms apart, keeping the largest top padding and shown-row count seen
        // over those 3 s.
        for (int t = 0; t < 30; t++) {
            run(d, 100);
            pad = Math.max(pad, comments.getPaddingTop());
            shown = Math.max(shown, comments.getCurrentShowCount());
        }
        // A padding larger than one row's height shows the scroller has moved at least one full
        // row.
        assertTrue(pad > comments.getChildAt(1).getHeight() && shown > 0);
        // After eight more seconds the first comment has left the visible rows, and the adapter
        // now holds all 25 comments.
        run(d, 8000);
        assertFalse(texts(d).contains("fan:c0"));
        assertEquals(25, comments.getAdapter().getCount());
        ((ViewPager) d.findViewById(R.id.vg)).setCurrentItem(2);
        // Switching the pager to index 2 must update the indicator to "3/3".
        assertEquals("3/3", text(d, R.id.tv_pic_index));

        PhotoCommentBean.pcs gift = new PhotoCommentBean.pcs(); // a gift comment may come without text
        gift.setUname("fan");
        gift.setCtype(3);
        PhotoCommentAdapter rows = new PhotoCommentAdapter(0);
        rows.add(gift);
        // A gift comment that has no text still renders as the user name followed by a colon.
        assertEquals("fan:", ((TextView) rows.getView(0, null, comments).findViewById(R.id.tv_comment)).getText().toString());
        TouchLayout photo = d.getCurrentTouchLayout();
        int[] near = {-1};
        // A point is placed at (60, 60). The touch at (65, 62) lies 5 and 2 pixels from it, and
        // the listener reports 0, the index of that point.
        photo.addPoint(60, 60);
        photo.setPositionListener(p -> near[0] = p);
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 65, 62, 0));
        assertEquals(0, near[0]);
    }

    @Test
    public void commentPinnedWithEmojiAndReplyReachOwner() throws Exception {
        String owner = as("1", "owner");
        DiscoveryData.Group g = post("海边", false, false);
        as("1", "fan");
        comment(g, "好看");
        GroupDetailActivity d = open(0);
        // The owner's page is opened here so that its comment counter can be checked again after
        // more comments are sent.
        d.findViewById(R.id.iv_pic_user_icon).performClick();
        PictureOwnerActivity page = next(d, PictureOwnerActivity.class);
        ListView groups = ((MyPullToRefreshListView) page.findViewById(R.id.recyclerView_appp)).getRefreshableView();
        await(() -> groups.getAdapter().getCount() > 3);
        groups.setSelection(1); // scrolled past the owner's header
        // The single visible tv_kiss on the owner's page reads "1", matching the one comment made
        // so far.
        await(() -> all(page.getWindow().getDecorView(), R.id.tv_kiss).equals(Arrays.asList("1")));
        await(() -> texts(d).contains("fan:好看"));

        d.findViewById(R.id.et_comment).performClick();
        Dialog c = dialog();
        c.findViewById(R.id.btn_send_comment).performClick();
        // Sending with an empty text box only shows a toast; the server's comment list confirms
        // nothing was posted.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.iv_comment_position).performClick();
        // A tap on the photo at (160, 120) chooses the pin; the server later stores it as the
        // point 199,76.
        d.getCurrentTouchLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 120, 0));
        d.findViewById(R.id.btn_choose_point_finished).performClick();
        run(d, 200);
        // Once a point is chosen the comment dialog shows the 图片位置 label; after a send it shows
        // the choose prompt again.
        assertTrue(texts(c.getWindow().getDecorView()).contains("图片位置"));
        c.findViewById(R.id.iv_emoji).performClick();
        run(d, 200);
        ViewGroup emoji = (ViewGroup) ((ViewPager) c.findViewById(R.id.vg_emoji)).getChildAt(0);
        // Three taps on the first emoji page; of these only the token [!1] ends up in the sent
        // text seen in the owner's messages.
        emoji.getChildAt(1).performClick();
        emoji.getChildAt(20).performClick();
        emoji.getChildAt(0).performClick();
        ((EditText) c.findViewById(R.id.et_send_comment)).append("真美");
        c.findViewById(R.id.btn_send_comment).performClick();
        await(() -> "2".equals(text(d, R.id.tv_comment_num)));
        assertEquals(Arrays.asList("null,null", "199,76"), server.commentPoints()); // the empty one was not sent
        ViewGroup scroller = d.findViewById(R.id.auto_scroll_view);
        // Clicking the row that holds the first comment sets the dialog up as a reply, and its
        // target then reads "@fan:".
        for (int i = 0; i < scroller.getChildCount(); i++) {
            if (texts(scroller.getChildAt(i)).contains("fan:好看")) {
                scroller.getChildAt(i).performClick();
            }
        }
        assertEquals("@fan:", ((TextView) c.findViewById(R.id.tv_comment_to)).getText().toString());
        ((EditText) c.findViewById(R.id.et_send_comment)).append("谢谢");
        c.findViewById(R.id.btn_send_comment).performClick();
        await(() -> "3".equals(text(d, R.id.tv_comment_num)));
        Got<PhotoCommentBean> pcs = new Got<>();
        PhotoGroupApi.photoComment("" + g.id, null, null, null, pcs);
        // The third stored comment, at index 2, is the reply, and it names the user it answered.
        assertEquals("fan", done(pcs).data.getPcs().get(2).getReplyUname());
        run(d, 100);
        // The feed row in MainActivity and the owner's page both show the new count of 3.
        assertTrue(all(main.getWindow().getDecorView(), R.id.tv_kiss).contains("3"));
        assertEquals(Arrays.asList("3"), all(page.getWindow().getDecorView(), R.id.tv_kiss));
        run(d, 400); // the chosen point is let go after a send
        d.findViewById(R.id.et_comment).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("选择图片位置"));
        ((EditText) dialog().findViewById(R.id.et_send_comment)).append("再看");
        dialog().findViewById(R.id.btn_send_comment).performClick();
        await(() -> "4".equals(text(d, R.id.tv_comment_num)));
        // The two later sends carry no point, so the chosen point applied only to the send right
        // after it was picked.
        assertEquals(Arrays.asList("null,null", "199,76", "null,null", "null,null"), server.commentPoints());

        // Switches to the owner to read their history. Messages come newest first, and comments
        // sent from the app appear under the logged-in user's name.
        UserPrefs.setUserId(owner);
        Got<MsgBean> msgs = new Got<>();
        UserApi.getHistoryMessages(null, null, msgs);
        List<String> got = new ArrayList<>();
        done(msgs).data.getList().forEach(m -> got.add(m.getFromUserName() + ":" + m.getContent()));
        assertEquals(Arrays.asList("QQ user:再看", "QQ user:谢谢", "QQ user:[!1]真美", "fan:好看"), got);
    }

    @Test
    public void likeCountsOnceInFeedAndListsGroupInMyLikes() throws Exception {
        as("1", "owner");
        post("点赞", false);
        GroupDetailActivity d = open(0);
        assertEquals(Arrays.asList("0"), all(main.getWindow().getDecorView(), R.id.tv_like));
        d.findViewById(R.id.iv_like).performClick();
        // One like raises the feed row's count from 0 to 1.
        await(() -> all(main.getWindow().getDecorView(), R.id.tv_like).equals(Arrays.asList("1")));
        d.findViewById(R.id.iv_like).performClick();
        // A second like is refused with a toast, and after more frames the count is still 1.
        await(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        run(main, 100);
        assertEquals(Arrays.asList("1"), all(main.getWindow().getDecorView(), R.id.tv_like));
        // From the Me tab, the liked-groups screen lists the group by its description.
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        main.findViewById(R.id.tv_my_supered).performClick();
        MyZanActivity liked = next(main, MyZanActivity.class);
        await(() -> texts(liked).contains("点赞"));
    }

    @Test
    public void giftRefusedOnShortBalanceThenTakenFromIt() throws Exception {
        String owner = as("1", "owner");
        post("花", false, false);
        GroupDetailActivity d = open(0);
        // The caller is now the user that open logged in, not the owner who posted.
        String me = UserPrefs.getUserId();
        d.findViewById(R.id.iv_give_flower_btn).performClick();
        await(() -> d.findViewById(R.id.all_gift_view).getVisibility() == View.VISIBLE);
        GridView gifts = d.findViewById(R.id.gift_grid_list);
        assertEquals(8, gifts.getAdapter().getCount());
        // Sending a gift with a zero balance opens a RechargeDialog; confirming it leads to
        // RechargeActivity, which shows 0.
        d.findViewById(R.id.gift_send_bt).performClick();
        await(() -> dialog() instanceof RechargeDialog);
        dialog().findViewById(R.id.tv_confirm).performClick();
        RechargeActivity r = next(d, RechargeActivity.class);
        await(() -> "0".equals(text(r, R.id.tv_meidou_num)));
        // With PayTask.setPaid(true) the recharge succeeds, and the server credits this user 330.
        PayTask.setPaid(true);
        r.findViewById(R.id.btn_rechage_now).performClick();
        await(() -> server.balance(me) == 330);

        run(d, 100);
        // Selects the first gift. Its price is 1: the giver's balance falls from 330 to 329 and
        // the owner's income becomes 1.
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        d.findViewById(R.id.gift_send_bt).performClick();
        await(() -> server.balance(me) == 329);
        assertEquals(1, server.income(owner));
        await(() -> texts(d).contains("QQ user:给图主送鲜花"));
        Got<RankListDetailData> rank = new Got<>();
        UserApi.getRankListDetail(owner, 0, rank);
        RankListDetailData.Item top = done(rank).data.list.get(0);
        // The owner's rank list puts the giver first, named "QQ user", with value 1.
        assertEquals("QQ user=1", top.name + "=" + top.value);
    }

    @Test
    public void kissUnlocksPaidPhotosHereInFeedAndCache() throws Exception {
        String owner = as("1", "owner");
        // One free photo and two paid ones; open(1) lands on the first paid photo.
        post("私照", false, true, true);
        GroupDetailActivity d = open(1);
        String me = UserPrefs.getUserId();
        DiscoverCacheDao cache = new DiscoverCacheDao(d);
        // Waits until the feed cache holds this one group, so the check of the cached photos below
        // sees it.
        await(() -> cache.queryPage(0, 10).size() == 1);
        ViewFlipper flipper = d.findViewById(R.id.viewFillper_group_detail);
        PicDetailPagerAdapter pager = (PicDetailPagerAdapter) ((ViewPager) d.findViewById(R.id.vg)).getAdapter();
        // A locked photo shows the give-kiss view, and the pager's URL for index 1 contains
        // "locked".
        assertTrue(flipper.getCurrentView().getId() == R.id.textView_givekiss && pager.getItems().get(1).contains("locked"));
        flipper.getCurrentView().performClick();
        assertEquals("10美豆(2张私照)", text(d, R.id.tv_give_kiss_tips2));
        // The kiss costs 10 for the two paid photos. With no balance the RechargeDialog appears
        // and is dismissed without paying.
        d.findViewById(R.id.btn_actual_give_kiss).performClick();
        await(() -> dialog() instanceof RechargeDialog && dialog().isShowing());
        dialog().dismiss();

        PayTask.setPaid(true);
        Got<Object> paid = new Got<>();
        // Pays directly through PayApi; after the kiss the balance is 50, which is this payment's
        // 60 minus the kiss's 10 that goes to the owner.
        PayApi.payWithAlipay(d, "1", paid);
        assertTrue(done(paid).isSuccess());
        d.findViewById(R.id.btn_actual_give_kiss).performClick();
        // After unlocking, the flipper replaces the kiss button with the chat button.
        await(() -> flipper.getCurrentView().getId() == R.id.tv_pic_chat_bt);
        assertEquals(50, server.balance(me));
        assertEquals(10, server.income(owner));
        // Gathers nine URLs: three from the pager, three from the feed cells' content
        // descriptions, and three cached photos written as "fee url".
        List<String> urls = new ArrayList<>(pager.getItems());
        run(main, 100);
        for (int i = 0; i < 3; i++) {
            urls.add(cells(main).getChildAt(i).getContentDescription().toString());
        }
        for (DiscoverRefreshBean.photos p : new BaseDao<>(d, DiscoverRefreshBean.photos.class).queryAll()) {
            urls.add(p.fee + " " + p.url);
        }
        assertEquals(9, urls.size());
        for (String u : urls) {
            // After unlocking, no URL may still contain "locked", and no cached photo may still
            // carry fee 1.
            assertFalse(u, u.contains("locked") || u.startsWith("1 "));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the saved file
    public void longPressSavesPhoto() throws Exception {
        as("1", "owner");
        post("存图", false);
        GroupDetailActivity d = open(0);
        // The long press must wait until the image has loaded, since the save works from the shown
        // picture.
        View photo = d.getCurrentTouchLayout().findViewById(R.id.iv);
        await(() -> ((ImageView) photo).getDrawable() != null);
        photo.performLongClick();
        dialog().findViewById(R.id.tv_save_pic).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The save writes exactly one non-empty file into the external "beauty" folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "beauty").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void tapTogglesBarsAvatarOpensOwnerChatOpensLetters() throws Exception {
        String owner = as("1", "owner");
        post("海边", false);
        GroupDetailActivity d = open(0);
        View photo = d.getCurrentTouchLayout().findViewById(R.id.iv);
        // A tap starts hiding the bars; 1000 ms of frames lets them end up INVISIBLE, and a second
        // tap brings them back.
        tap(photo);
        run(d, 1000);
        assertEquals(View.INVISIBLE, d.findViewById(R.id.ll_bottom_bar).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.top_owner_region).getVisibility());
        tap(photo);
        run(d, 1000);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_bottom_bar).getVisibility());

        // The avatar opens the owner's page, which shows the owner's name once it has loaded.
        d.findViewById(R.id.iv_pic_user_icon).performClick();
        PictureOwnerActivity p = next(d, PictureOwnerActivity.class);
        await(() -> texts(p).contains("owner"));
        d.findViewById(R.id.tv_pic_chat_bt).performClick();
        ChatActivity chat = next(d, ChatActivity.class);
        // The chat screen gets the owner's id as the int extra "contact_id", so the id must be
        // numeric.
        assertEquals(owner, "" + chat.getIntent().getIntExtra("contact_id", 0));
        assertTrue(texts(chat).contains("owner"));
    }
}
