/*
 * Covers login through each of the three login buttons, logout, and the three main tabs (discover
 * feed, recommended users, me), starting from LogoActivity against the in-process server. Fixture
 * users are signed in directly through /m/exlogin. Content is posted by switching the stored user
 * id with as(uid, Runnable), which restores the previous caller afterwards, while the user logged
 * into the app takes its data from Platform.account as set by account. Unlike JobBase.await,
 * waitFor advances the main looper's clock 100 ms per round, so delayed work posted there also
 * runs. Static state (stored user, pay switch, platform account) is reset before and after each
 * test.
 */
package com.welranex.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.*;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welranex.app.AppConfig;
import com.welranex.app.LogoActivity;
import com.welranex.app.R;
import com.welranex.app.activity.*;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.*;
import com.welranex.app.bean.*;
import com.welranex.app.data.load.*;
import com.welranex.app.db.*;
import com.welranex.app.fragment.base.BaseListFragment;
import com.welranex.app.http.RequestParams;
import com.welranex.app.request.CacheableRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, logout and the three main tabs, from LogoActivity on. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest extends JobBase {

    /** The preference store and platform account outlive a test (app statics): start logged out, pay on. */
    @Before
    @After
    public void cleanState() throws Exception {
        // Runs both before and after each test because these values are statics that would
        // otherwise carry over into the next test.
        UserPrefs.clearUser(null);
        AppConfig.setPayOn(true);
        Platform.account = null;
    }

    @Test
    public void startShowsLoginsThenSkipsToMainWithStoredUser() {
        // The start screen shows all three login labels. Once a user is stored, starting it again
        // finishes at once and forwards to MainActivity.
        assertTrue(texts(start(LogoActivity.class, null)).containsAll(Arrays.asList("微博登录", "QQ登录", "微信登录")));
        loginQQ();
        LogoActivity again = start(LogoActivity.class, null);
        assertTrue(again.isFinishing());
        assertNotNull(next(again, MainActivity.class));
    }

    @Test
    public void logsInWithWeiboQQAndWechat() {
        account(null, "nobody", null); // no account id: refused, the app stays on the start screen
        LogoActivity logo = start(LogoActivity.class, null);
        logo.findViewById(R.id.btn_login_qq).performClick();
        // A login without an openid is refused with a toast; nothing is stored and the start
        // screen stays open.
        waitFor(() -> "登录信息不全".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPrefs.isLoggedIn());
        assertFalse(logo.isFinishing());

        int[] buttons = {R.id.btn_login_sina, R.id.btn_login_qq, R.id.btn_login_wechat};
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Each round uses a different openid, so the three logins must produce three distinct
            // user ids.
            account("open" + i, "name" + i, "http://avatars.test/" + i + ".png");
            assertNotNull(login(buttons[i]));
            assertTrue(server.balance(UserPrefs.getUserId()) >= 0); // the server knows the user
            assertEquals(Arrays.asList("name" + i, "http://avatars.test/" + i + ".png"), Arrays.asList(UserPrefs.getUserName(), UserPrefs.getUserIcon()));
            ids.add(UserPrefs.getUserId());
            // Clearing the user makes the next start show the login buttons again instead of
            // forwarding.
            UserPrefs.clearUser(null);
        }
        assertEquals(3, ids.size());
    }

    @Test
    public void logsOutFromSettings() {
        MainActivity main = loginQQ();
        tab(main, 2);
        main.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.tv_exit).performClick();
        // Confirming the exit dialog must clear the stored id, name and icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(UserPrefs.getUserId(), UserPrefs.getUserName(), UserPrefs.getUserIcon()));
        Activity logo = next(settings, LogoActivity.class);
        // Settings also starts a MainActivity intent after LogoActivity. With no stored user the
        // logo screen does not finish and shows its login buttons.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(logo.isFinishing());
        assertTrue(texts(logo).contains("QQ登录"));
    }

    @Test
    public void discoverFeedPagesRefreshesAndCaches() throws Exception {
        String a = user("Ann", "杭州"), b = user("Bea", "广州");
        // Eleven groups posted alternately by Ann and Bea; the first page holds 10, newest first,
        // so g10 and then g9.
        for (int i = 0; i <= 10; i++) {
            post(i % 2 == 0 ? a : b, "g" + i, false);
        }
        MainActivity main = loginQQ();
        ListView lv = feed(main);
        waitFor(() -> groups(lv).size() == 10);
        assertEquals(Arrays.asList("g10", "g9"), Arrays.asList(groups(lv).get(0).desc, groups(lv).get(1).desc));
        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(texts(row).containsAll(Arrays.asList("Ann", "杭州", "g10")));
        // Each group from post has two photos, so the row's grid has two cells.
        assertEquals(2, ((GridView) row.findViewById(R.id.gv_picture_list)).getAdapter().getCount());
        assertFalse(((TextView) row.findViewById(R.id.tv_post_time)).getText().toString().isEmpty());

        // Reaching the end loads the next page, which holds only the oldest group g0.
        scrollToEnd(lv);
        waitFor(() -> groups(lv).size() == 11);
        assertEquals("g0", groups(lv).get(10).desc);

        // A new post plus a red-dot event, then a pull from the top, puts "fresh" first, brings
        // the rows to 12 and hides the dot.
        post(b, "fresh", false);
        EventBus.getDefault().post(new MainActivity.RedDotEvent(true));
        lv.setSelection(0);
        settle();
        pull(lv);
        waitFor(() -> groups(lv).size() == 12);
        assertEquals("fresh", groups(lv).get(0).desc);
        assertEquals(View.GONE, main.findViewById(R.id.v_main_red_dot).getVisibility());
        // A pull with nothing newer keeps the rows.
        EventBus.getDefault().post(new MainActivity.RedDotEvent(true));
        pull(lv);
        waitFor(() -> main.findViewById(R.id.v_main_red_dot).getVisibility() == View.GONE);
        // A second pull with nothing newer still hides the dot and keeps all 12 rows.
        assertEquals(12, groups(lv).size());
        DiscoverCacheDao cache = new DiscoverCacheDao(main);
        String freshId = "" + groups(lv).get(0).id;
        // the write adds the fresh group first and then trims the oldest
        waitFor(() -> freshId.equals(cache.queryPage(0, 20).get(0).getId()) && cache.queryPage(0, 20).size() <= 10);
        // Twelve rows in the list, but the cache keeps 10 of them.
        assertEquals(10, cache.queryPage(0, 20).size());
    }

    @Test
    public void feedEmptyAtStartStillPagesToTheOldestGroup() throws Exception {
        // Logging in before anything is posted leaves the feed empty; later posts only appear
        // after a pull.
        MainActivity main = loginQQ();
        ListView lv = feed(main);
        String a = user("Ann", "杭州");
        for (int i = 0; i <= 10; i++) {
            post(a, "g" + i, false);
        }
        pull(lv);
        waitFor(() -> groups(lv).size() == 10);
        scrollToEnd(lv);
        // Waits for at least 11 and settles before checking for exactly 11, so a duplicated page
        // load would show up as extra rows.
        waitFor(() -> groups(lv).size() >= 11);
        settle();
        assertEquals(11, groups(lv).size());
        assertEquals("g0", groups(lv).get(10).desc);
    }

    @Test
    public void paySwitchShowsOrHidesPayEntriesAndPaidGroups() throws Exception {
        String a = user("Ann", "杭州");
        post(a, "free", false);
        post(a, "paid", true);
        MainActivity main = loginQQ();
        ListView lv = feed(main);
        waitFor(() -> groups(lv).size() == 2);
        tab(main, 2);
        // With pay on, the recharge and income entries on the Me tab are both visible.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), payEntries(main));

        // With the server's pay switch off, a restart goes through LogoActivity, forwards to
        // MainActivity because a user is stored, and the app then reports pay off.
        server.setPayOn(false);
        LogoActivity logo = start(LogoActivity.class, null);
        MainActivity again = next(logo, MainActivity.class);
        waitFor(() -> !AppConfig.isPayOn());
        ListView lv2 = feed(again);
        post(a, "paid2", true);
        post(a, "free2", false);
        pull(lv2);
        waitFor(() -> "free2".equals(groups(lv2).get(0).desc));
        // After the switch, the paid group posted next never shows in the feed, while the free one
        // does.
        groups(lv2).forEach(g -> assertNotEquals("paid2", g.desc));
        tab(again, 2);
        waitFor(() -> Arrays.asList(View.GONE, View.GONE).equals(payEntries(again)));
    }

    @Test
    public void recommendedUsersTwoPerRowOpenTheirPage() {
        String a = user("Ann", "杭州"), b = user("Bea", "广州"), c = user("Cat", "深圳");
        post(a, "a1", false);
        post(b, "b1", false);
        post(c, "c1", false);
        post(a, "a2", false);
        MainActivity main = loginQQ();
        tab(main, 1);
        RecyclerView rv = main.findViewById(R.id.recyclerView_girls);
        // Three posters give three rows, although Ann posted twice; the grid places two per row.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.addAll(texts(rv.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(Arrays.asList("Ann", "Cat", "Bea"), names);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity page = next(main, PictureOwnerActivity.class);
        // Position 1 holds Cat, so the owner page is opened with Cat's id as "fuid".
        assertEquals(c, page.getIntent().getStringExtra("fuid"));
        waitFor(() -> texts(page).contains("Cat"));
    }

    @Test
    public void meShowsMyDataAndOpensEachRow() throws Exception {
        String[] fans = {user("Ann", "杭州"), user("Bea", "广州"), user("Cat", "深圳"), user("Dan", "宁波")};
        // The app user logged in next takes the name Mia and the city 杭州 from this account.
        account("mia", "Mia", null);
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        // Acting as Mia: set a banner and an avatar, set the label "hello", recharge 60 and follow
        // Ann and Bea, which gives the concern count 2.
        as(me, () -> {
            ok(g -> UserApi.uploadUserBgImg(image(), g));
            ok(g -> UserApi.uploadUserAvatar(image(), g));
            ok(g -> UserApi.updateUser(null, null, "hello", null, g));
            recharge();
            ok(g -> UserApi.operateUser(fans[0], UserApi.UserOp.CONCERN, g));
            ok(g -> UserApi.operateUser(fans[1], UserApi.UserOp.CONCERN, g));
        });
        for (int i = 0; i < 4; i++) { // gifts of 40, 30, 20 and 10 coins; the first three follow me
            String n = "" + (40 - 10 * i);
            boolean follows = i < 3;
            as(fans[i], () -> {
                ok(g -> UserApi.uploadUserAvatar(image(), g));
                recharge();
                ok(g -> PhotoGroupApi.giftGiven(me, "1", null, n, g));
                if (follows) {
                    ok(g -> UserApi.operateUser(me, UserApi.UserOp.CONCERN, g));
                }
            });
        }
        tab(main, 2);
        waitFor(() -> "Mia".equals(text(main, R.id.tv_username)) && shown(main.findViewById(R.id.iv_me_banner)) != null);
        // Fans are 3 (the first three follow back), recharge is 60, and income is 100 = 40 + 30 +
        // 20 + 10.
        assertEquals(Arrays.asList("杭州", "hello", "2", "3", "60", "100"), Arrays.asList(text(main, R.id.tv_address),
                text(main, R.id.tv_label), text(main, R.id.tv_concern_num), text(main, R.id.tv_fan_num),
                text(main, R.id.tv_chongzhi), text(main, R.id.tv_shouyi)));
        // The avatar and banner the screen shows must be the very URLs the server returns for Mia.
        assertEquals(info(me).getImg(), shown(main.findViewById(R.id.iv_user_icon)));
        assertEquals(info(me).getBgImg(), shown(main.findViewById(R.id.iv_me_banner)));
        ViewGroup top = main.findViewById(R.id.ll_contri_ivs);
        // The top-contributor row shows Ann, Bea and Cat in that order, matching gifts of 40, 30
        // and 20; Dan's 10 falls outside the three slots.
        for (int i = 0; i < 3; i++) {
            String want = info(fans[i]).getImg();
            ImageView iv = (ImageView) top.getChildAt(i);
            waitFor(() -> want.equals(shown(iv)));
        }

        String[] r = ("ll_fan MyFan ll_concern MyConcern rl_contribute Contribute ll_msg MyMessage ll_chat MyChat tv_my_post MyPost "
                + "tv_my_supered MyZan tv_my_gifted MyGifted rl_my_zichan MyCoin ll_chongzhi Recharge ll_shouyi Benefit "
                + "tv_settings Setting iv_user_icon UserProfile").split(" "); // row id, screen
        // Walks the pairs two at a time: resolves the row id by name and checks that clicking it
        // starts com.welranex.app.activity.<screen>Activity.
        for (int i = 0; i < r.length; i += 2) {
            main.findViewById(main.getResources().getIdentifier(r[i], "id", main.getPackageName())).performClick();
            // next both pops the started intent and checks its class, so every row must start
            // exactly the named screen.
            assertNotNull(next(main, (Class<Activity>) Class.forName("com.welranex.app.activity." + r[i + 1] + "Activity")));
        }
    }

    @Test
    public void bannerPickedFromAlbumIsUploadedShownAndServed() throws Exception {
        MainActivity main = loginQQ();
        tab(main, 2);
        // The banner click opens a popup sheet; its row 1 starts an ACTION_PICK request.
        main.findViewById(R.id.iv_me_banner).performClick();
        ListView sheet = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        sheet.getAdapter().getView(1, null, sheet).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"); // a gallery file
        picked.getParentFile().mkdirs();
        Files.copy(image().toPath(), picked.toPath(), REPLACE_EXISTING);
        // Hands the picked gallery file back as the pick's result, which makes the app start a
        // crop request.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent; // the cropper writes its output file
        // Writes the crop result to the file named by the crop intent's "output" extra, as the
        // cropper would.
        Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), REPLACE_EXISTING);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView banner = main.findViewById(R.id.iv_me_banner);
        waitFor(() -> "更新背景成功".equals(ShadowToast.getTextOfLatestToast()) && shown(banner) != null
                && shown(banner).startsWith("file://"));
        try (java.io.InputStream served = new URL(info(UserPrefs.getUserId()).getBgImg()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(shown(banner).substring(7)).toPath()), served.readAllBytes());
        }
    }

    // ---- helpers ----

    private static List<Integer> payEntries(Activity a) {
        // Recharge entry first, then income entry.
        return Arrays.asList(a.findViewById(R.id.ll_chongzhi).getVisibility(), a.findViewById(R.id.ll_shouyi).getVisibility());
    }

    private static ListView feed(MainActivity main) {
        // Index 0 is the discover tab; its fragment exposes the feed's ListView.
        return ((BaseListFragment) tab(main, 0)).getListView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static UserBean info(String uid) {
        // ok returns a raw LoadResult, so data needs a cast to UserBean.
        return (UserBean) ok(g -> UserApi.getUserInfo(uid, g)).data;
    }

    /** Buys 60 coins for the caller, billing answering paid by this test's own call. */
    private static void recharge() {
        // Payment is switched on only for this one call and off again, so later calls do not pay
        // unasked.
        PayTask.setPaid(true);
        ok(g -> PayApi.payWithAlipay(null, "1", g));
        PayTask.setPaid(false);
    }

    private static android.support.v4.app.Fragment tab(MainActivity main, int index) {
        // Index 0, 1 or 2 picks the tab button; the fragment is found by the tag "" + index.
        main.findViewById(new int[]{R.id.tv_tab_discover, R.id.tv_tab_girls, R.id.tv_tab_me}[index]).performClick();
        settle();
        return main.getSupportFragmentManager().findFragmentByTag("" + index);
    }

    private static List<DiscoveryData.Group> groups(ListView lv) {
        List<DiscoveryData.Group> out = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        // A null adapter gives an empty list; items that are not groups are skipped.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof DiscoveryData.Group) {
                out.add((DiscoveryData.Group) ad.getItem(i));
            }
        }
        return out;
    }

    /** Scrolls to the last row, and the list reports the scroll came to rest, as a fling's end does. */
    private static void scrollToEnd(ListView lv) throws Exception {
        lv.setSelection(lv.getCount() - 1);
        settle();
        // The scroll listener is a private field of AbsListView, read by reflection; calling it
        // with SCROLL_STATE_IDLE is what triggers the page load.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Like await, but lets the app's delayed work (timers on the main looper) come due too. */
    private static void waitFor(Callable<Boolean> c) {
        try {
            // At most 150 rounds, each advancing looper time 100 ms and sleeping 20 ms real time
            // for background threads.
            for (int i = 0; i < 150; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                if (Boolean.TRUE.equals(c.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    private static void account(String openid, String name, String icon) {
        // A fresh map each time. A null openid is stored as given, which is the refused case; city
        // is always 杭州.
        Platform.account = new HashMap<>();
        Platform.account.put("openid", openid);
        Platform.account.put("name", name);
        Platform.account.put("icon", icon);
        Platform.account.put("city", "杭州");
    }

    /** Makes a call through the app's api with a handler and waits for its success. */
    private static LoadResult ok(java.util.function.Consumer<Got> call) {
        Got got = new Got();
        call.accept(got);
        waitFor(() -> got.r != null);
        // A failed call fails the test with the server's message.
        assertTrue(got.r.getMessage(), got.r.isSuccess());
        return got.r;
    }

    /** Another user, signed in through /m/exlogin as the app sends it. */
    private static String user(String name, String city) {
        // Source "1", with the name used as both openid and display name, so names must differ
        // within a test to give distinct users.
        RequestParams p = new RequestParams().putString("source", "1").putString("openid", name)
                .putString("name", name).putString("city", city);
        return ((LoginBean) ok(g -> new LoaderHandle(new CacheableRequest("/m/exlogin", p, LoginBean.class), g)).data).getId();
    }

    /** Runs r with the app acting as the given user (none for null), then switches back. */
    private static void as(String uid, Runnable r) {
        // Restores the previous caller even when it was null, in which case setUser clears the
        // user.
        String was = UserPrefs.getUserId();
        setUser(uid);
        r.run();
        setUser(was);
    }

    private static void setUser(String uid) {
        if (uid == null) {
            UserPrefs.clearUser(null);
        } else {
            UserPrefs.setUserId(uid);
        }
    }

    /** A small real PNG file. */
    private static File image() {
        try {
            File f = File.createTempFile("pic", ".png");
            // Image type 1 is BufferedImage.TYPE_INT_RGB; the result is a 4x4 black PNG.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", f);
            return f;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A group of two photos, the first paid when asked. */
    private static void post(String uid, String desc, boolean paid) {
        // The second photo is always free, so every posted group has two photos.
        as(uid, () -> ok(g -> UserApi.uploadPhotos(desc, Arrays.asList(new PreviewItem(paid, image().getPath()),
                new PreviewItem(false, image().getPath())), g)));
    }

    /** The URL whose loaded image a view shows, found through the image loader's memory cache. */
    private static String shown(ImageView v) {
        // A view with no bitmap yet, or with another drawable type, gives null.
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        // Finds the cached entry whose bitmap is this very object. The memory-cache key is the URL
        // followed by an underscore and a suffix, so cutting at the last underscore leaves the
        // URL.
        MemoryCache c = ImageLoader.getInstance().getMemoryCache();
        for (String k : c.keys()) {
            if (c.get(k) == ((BitmapDrawable) v.getDrawable()).getBitmap()) {
                return k.substring(0, k.lastIndexOf('_'));
            }
        }
        return null;
    }
}
