package com.welranex.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welranex.app.AppConfig;
import com.welranex.app.LogoActivity;
import com.welranex.app.R;
import com.welranex.app.activity.*;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.DiscoverRefreshBean;
import com.welranex.app.bean.LoginBean;
import com.welranex.app.bean.UserBean;
import com.welranex.app.fragment.base.BaseListFragment;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.db.BaseDao;
import com.welranex.app.db.DiscoverCacheDao;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.http.RequestParams;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.ui2.ResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6 (and the start of issue 5): login, logout and the three main tabs, from LogoActivity on. */
@RunWith(RobolectricTestRunner.class)
public class Issue6JobsTest extends JobBase {

    /** The preference store outlives a test (a static of the app), so each test starts logged out, pay on. */
    @Before
    public void loggedOut() {
        UserPrefs.clearUser(null);
        AppConfig.setPayOn(true);
    }

    @After
    public void forgetAccount() {
        Platform.account = null;
    }

    @Test
    public void startShowsLoginsThenSkipsToMainWithStoredUser() {
        assertTrue(texts(start(LogoActivity.class, null)).containsAll(Arrays.asList("微博登录", "QQ登录", "微信登录")));
        loginQQ();
        LogoActivity again = start(LogoActivity.class, null);
        assertTrue(again.isFinishing());
        assertNotNull(next(again, MainActivity.class));
    }

    @Test
    public void logsInWithWeiboQQAndWechat() {
        account("", "nobody", null);
        LogoActivity logo = start(LogoActivity.class, null);
        logo.findViewById(R.id.btn_login_qq).performClick();
        waitFor(() -> "登录信息不全".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPrefs.isLoggedIn());
        assertFalse(logo.isFinishing());

        int[] buttons = {R.id.btn_login_sina, R.id.btn_login_qq, R.id.btn_login_wechat};
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            account("open" + i, "name" + i, "http://avatars.test/" + i + ".png");
            assertNotNull(login(buttons[i]));
            String id = UserPrefs.getUserId();
            assertTrue(server.balance(id) >= 0);
            assertEquals("name" + i, UserPrefs.getUserName());
            assertEquals("http://avatars.test/" + i + ".png", UserPrefs.getUserIcon());
            ids.add(id);
            UserPrefs.clearUser(null);
        }
        assertEquals(3, ids.size());
    }

    @Test
    public void logsOutFromSettings() {
        MainActivity main = loginQQ();
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        main.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(UserPrefs.isLoggedIn());
        Activity logo = next(settings, LogoActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(logo.isFinishing());
        assertTrue(texts(logo).contains("QQ登录"));
    }

    @Test
    public void discoverFeedPagesRefreshesAndCaches() throws Exception {
        String a = user("Ann", "杭州"), b = user("Bea", "广州");
        for (int i = 0; i <= 10; i++) {
            post(i % 2 == 0 ? a : b, "g" + i, false);
        }
        for (Class<?> c : new Class<?>[]{DiscoverRefreshBean.class, DiscoverRefreshBean.photos.class}) {
            new BaseDao(RuntimeEnvironment.getApplication(), c).getDao().deleteBuilder().delete(); // left by earlier tests
        }
        MainActivity main = loginQQ();
        ListView lv = ((BaseListFragment) tab(main, 0)).getListView();
        waitFor(() -> groups(lv).size() == 10);
        assertEquals("g10", groups(lv).get(0).desc);
        assertEquals("g9", groups(lv).get(1).desc);
        View row = lv.getAdapter().getView(0, null, lv);
        List<String> t = texts(row);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Ann", "杭州", "g10")));
        assertEquals(2, ((GridView) row.findViewById(R.id.gv_picture_list)).getAdapter().getCount());
        assertFalse(((android.widget.TextView) row.findViewById(R.id.tv_post_time)).getText().toString().isEmpty());

        lv.setSelection(lv.getCount() - 1);
        settle();
        scrollEnded(lv);
        waitFor(() -> groups(lv).size() == 11);
        assertEquals("g0", groups(lv).get(10).desc);

        post(b, "fresh", false);
        EventBus.getDefault().post(new MainActivity.RedDotEvent(true));
        lv.setSelection(0);
        settle();
        pull(lv);
        waitFor(() -> groups(lv).size() == 12);
        assertEquals("fresh", groups(lv).get(0).desc);
        assertEquals(View.GONE, main.findViewById(R.id.v_main_red_dot).getVisibility());
        DiscoverCacheDao cache = new DiscoverCacheDao(main);
        String freshId = "" + groups(lv).get(0).id;
        waitFor(() -> freshId.equals(cache.queryPage(0, 20).get(0).getId()));
        assertEquals(10, cache.queryPage(0, 20).size());
    }

    @Test
    public void paySwitchShowsOrHidesPayEntriesAndPaidGroups() throws Exception {
        String a = user("Ann", "杭州");
        post(a, "free", false);
        post(a, "paid", true);
        MainActivity main = loginQQ();
        ListView lv = ((BaseListFragment) tab(main, 0)).getListView();
        waitFor(() -> groups(lv).size() == 2);
        tab(main, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_chongzhi).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_shouyi).getVisibility());

        server.setPayOn(false);
        LogoActivity logo = start(LogoActivity.class, null);
        MainActivity again = next(logo, MainActivity.class);
        waitFor(() -> !AppConfig.isPayOn());
        ListView lv2 = ((BaseListFragment) tab(again, 0)).getListView();
        post(a, "paid2", true);
        post(a, "free2", false);
        pull(lv2);
        waitFor(() -> "free2".equals(groups(lv2).get(0).desc));
        for (DiscoveryData.Group g : groups(lv2)) {
            assertNotEquals("paid2", g.desc);
        }
        tab(again, 2);
        waitFor(() -> again.findViewById(R.id.ll_chongzhi).getVisibility() == View.GONE
                && again.findViewById(R.id.ll_shouyi).getVisibility() == View.GONE);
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
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.addAll(texts(rv.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(Arrays.asList("Ann", "Cat", "Bea"), names);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity page = next(main, PictureOwnerActivity.class);
        assertEquals(c, page.getIntent().getStringExtra("fuid"));
        waitFor(() -> texts(page).contains("Cat"));
    }

    @Test
    public void meShowsMyDataAndOpensEachRow() throws Exception {
        String[] fans = {user("Ann", "杭州"), user("Bea", "广州"), user("Cat", "深圳"), user("Dan", "宁波")};
        account("mia", "Mia", null);
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        as(me, () -> {
            done(upload(true));
            done(upload(false));
            Got<String> sign = new Got<>();
            UserApi.updateUser(null, null, "hello", null, sign);
            done(sign);
            recharge("1");
            for (int i = 0; i < 2; i++) {
                Got<String> f = new Got<>();
                UserApi.operateUser(fans[i], UserApi.UserOp.CONCERN, f);
                done(f);
            }
        });
        for (int i = 0; i < 4; i++) {
            String gifts = "" + (40 - 10 * i);
            int k = i;
            as(fans[i], () -> {
                done(upload(false));
                recharge("1");
                Got<Object> g = new Got<>();
                PhotoGroupApi.giftGiven(me, "1", null, gifts, g);
                done(g);
                if (k < 3) {
                    Got<String> f = new Got<>();
                    UserApi.operateUser(me, UserApi.UserOp.CONCERN, f);
                    done(f);
                }
            });
        }
        tab(main, 2);
        waitFor(() -> "Mia".equals(text(main, R.id.tv_username)) && shown(main.findViewById(R.id.iv_me_banner)) != null);
        assertEquals(Arrays.asList("杭州", "hello", "2", "3", "60", "100"), Arrays.asList(text(main, R.id.tv_address),
                text(main, R.id.tv_label), text(main, R.id.tv_concern_num), text(main, R.id.tv_fan_num),
                text(main, R.id.tv_chongzhi), text(main, R.id.tv_shouyi)));
        assertEquals(info(me).getImg(), shown(main.findViewById(R.id.iv_user_icon)));
        assertEquals(info(me).getBgImg(), shown(main.findViewById(R.id.iv_me_banner)));
        ViewGroup top = main.findViewById(R.id.ll_contri_ivs);
        for (int i = 0; i < 3; i++) {
            String want = info(fans[i]).getImg();
            ImageView iv = (ImageView) top.getChildAt(i);
            waitFor(() -> want.equals(shown(iv)));
        }

        Object[][] rows = {{R.id.ll_fan, MyFanActivity.class}, {R.id.ll_concern, MyConcernActivity.class},
                {R.id.rl_contribute, ContributeActivity.class}, {R.id.ll_msg, MyMessageActivity.class},
                {R.id.ll_chat, MyChatActivity.class}, {R.id.tv_my_post, MyPostActivity.class},
                {R.id.tv_my_supered, MyZanActivity.class}, {R.id.tv_my_gifted, MyGiftedActivity.class},
                {R.id.rl_my_zichan, MyCoinActivity.class}, {R.id.ll_chongzhi, RechargeActivity.class},
                {R.id.ll_shouyi, BenefitActivity.class}, {R.id.tv_settings, SettingActivity.class},
                {R.id.iv_user_icon, UserProfileActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertNotNull(next(main, (Class<? extends Activity>) row[1]));
        }
    }

    @Test
    public void bannerPickedFromAlbumIsUploadedShownAndServed() throws Exception {
        MainActivity main = loginQQ();
        tab(main, 2);
        main.findViewById(R.id.iv_me_banner).performClick();
        ListView sheet = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        sheet.getAdapter().getView(1, null, sheet).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/pick.png");
        picked.getParentFile().mkdirs();
        Files.copy(image().toPath(), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        File out = new File(((android.net.Uri) crop.getParcelableExtra("output")).getPath());
        Files.copy(picked.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView banner = main.findViewById(R.id.iv_me_banner);
        waitFor(() -> "更新背景成功".equals(ShadowToast.getTextOfLatestToast()) && shown(banner) != null
                && shown(banner).startsWith("file://"));
        String url = info(UserPrefs.getUserId()).getBgImg();
        assertNotNull(url);
        byte[] served = readAll(new java.net.URL(url).openStream());
        assertArrayEquals(Files.readAllBytes(new File(shown(banner).substring(7)).toPath()), served);
    }

    // ---- helpers ----

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        try (java.io.InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private static UserBean info(String uid) {
        Got<UserBean> got = new Got<>();
        UserApi.getUserInfo(uid, got);
        return done(got).data;
    }

    /** Uploads a picture as the caller's avatar or banner. */
    private static Got<String> upload(boolean banner) {
        Got<String> got = new Got<>();
        if (banner) {
            UserApi.uploadUserBgImg(image(), got);
        } else {
            UserApi.uploadUserAvatar(image(), got);
        }
        return got;
    }

    /** Buys a tier of coins for the caller, billing answering paid by this test's own call. */
    private static void recharge(String tier) {
        PayTask.setPaid(true);
        Got<Object> paid = new Got<>();
        PayApi.payWithAlipay(null, tier, paid);
        done(paid);
        PayTask.setPaid(false);
    }

    private static Fragment tab(MainActivity main, int index) {
        main.selectTab(index);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag("" + index);
    }

    private static List<DiscoveryData.Group> groups(ListView lv) {
        List<DiscoveryData.Group> out = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof DiscoveryData.Group) {
                out.add((DiscoveryData.Group) ad.getItem(i));
            }
        }
        return out;
    }

    /** Pull-to-refresh: the layout's listener is told as when the pull's animation ends (no drawing here). */
    private static void pull(ListView lv) throws Exception {
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(lv.getParent().getParent())).onRefresh();
    }

    /** The list reports that a scroll came to rest where it is, as a fling's end does. */
    private static void scrollEnded(ListView lv) throws Exception {
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Like await, but lets the app's delayed work (timers on the main looper) come due too. */
    private static void waitFor(Callable<Boolean> c) {
        try {
            for (int i = 0; i < 60; i++) {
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
        Platform.account = new HashMap<>();
        Platform.account.put("openid", openid.isEmpty() ? null : openid);
        Platform.account.put("name", name);
        Platform.account.put("icon", icon);
        Platform.account.put("city", "杭州");
    }

    static class Got<T> extends ResponseHandler<T> {
        volatile LoadResult<T> r;

        @Override
        public void onResponse(LoadResult<T> result) {
            r = result;
        }
    }

    private static <T> LoadResult<T> done(Got<T> got) {
        waitFor(() -> got.r != null);
        assertTrue(got.r.getMessage(), got.r.isSuccess());
        return got.r;
    }

    /** Another user, signed in through /m/exlogin as the app sends it; the caller stays who it was. */
    private static String user(String name, String city) {
        RequestParams p = new RequestParams().putString("source", "1").putString("openid", name)
                .putString("name", name).putString("city", city);
        String[] id = new String[1];
        as(null, () -> id[0] = ((LoadResult<LoginBean>) new LoaderHandle<LoginBean>(new CacheableRequest("/m/exlogin", p, LoginBean.class),
                new ResponseHandler<LoginBean>(), false).loadNow()).data.getId());
        return id[0];
    }

    /** Runs r with the app acting as the given user (none for null), then switches back. */
    private static void as(String uid, Runnable r) {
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

    private static File image() {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            File f = File.createTempFile("pic", ".png");
            Files.write(f.toPath(), out.toByteArray());
            return f;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A group of two photos, the first paid when asked. */
    private static void post(String uid, String desc, boolean paid) {
        as(uid, () -> {
            Got<String> got = new Got<>();
            UserApi.uploadPhotos(desc, Arrays.asList(new PreviewItem(paid, image().getPath()), new PreviewItem(false, image().getPath())), got);
            done(got);
        });
    }

    /** The URL whose loaded image a view shows, found through the image loader's memory cache. */
    private static String shown(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        MemoryCache c = ImageLoader.getInstance().getMemoryCache();
        for (String k : c.keys()) {
            if (c.get(k) == ((BitmapDrawable) v.getDrawable()).getBitmap()) {
                return k.substring(0, k.lastIndexOf('_'));
            }
        }
        return null;
    }
}
