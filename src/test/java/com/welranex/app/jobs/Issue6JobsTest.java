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
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.db.DiscoverCacheDao;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.http.RequestParams;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.ui2.ResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        MainActivity main = loginQQ();
        com.welranex.app.fragment.base.BaseListFragment ff = (com.welranex.app.fragment.base.BaseListFragment) tab(main, 0);
        ListView lv = ff.getListView();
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

    // ---- helpers ----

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
