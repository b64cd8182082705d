package com.welranex.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welranex.app.LogoActivity;
import com.welranex.app.R;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.bean.DiscoverRefreshBean;
import com.welranex.app.bean.LoginBean;
import com.welranex.app.config.ApiConfig;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.db.BaseDao;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.http.RequestParams;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.PreferenceStore;
import com.welranex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's jobs from its start against the backend stand-in: the server runs in-process and
 * the app is pointed at it through its own host setting, as the console's sethost does.
 */
public abstract class JobBase {
    protected StubServer server;

    @Before
    public void startServer() {
        // the app's preferences outlive one test's application; each test starts logged out
        UserPrefs.clearUser(null);
        server = StubServer.start(0);
        ApiConfig.baseUrl = server.baseUrl();
        PreferenceStore.getInstance().putString("host_url", server.baseUrl());
        dropFeedCache();
    }

    @After
    public void stopServer() {
        dropFeedCache();
        PayTask.setPaid(false);
        server.stop();
    }

    /** The feed cache is one database for the whole run: each test starts and leaves it empty. */
    private static void dropFeedCache() {
        new BaseDao<>(RuntimeEnvironment.getApplication(), DiscoverRefreshBean.class).deleteAll();
        new BaseDao<>(RuntimeEnvironment.getApplication(), DiscoverRefreshBean.photos.class).deleteAll();
    }

    /** Keeps the answer of an api call. */
    public static class Got<T> extends ResponseHandler<T> {
        volatile LoadResult<T> r;

        @Override
        public void onResponse(LoadResult<T> result) {
            r = result;
        }
    }

    public static <T> LoadResult<T> done(Got<T> got) {
        await(() -> got.r != null);
        return got.r;
    }

    /** Signs another user in with QQ through /m/exlogin and makes it the caller. */
    public static String as(String openid) {
        return as("3", openid);
    }

    /** The same with the given login source; more: further fields, name and value in turn. */
    public static String as(String source, String openid, String... more) {
        RequestParams p = new RequestParams().putString("source", source).putString("openid", openid).putString("name", openid);
        for (int i = 0; i < more.length; i += 2) {
            p.putString(more[i], more[i + 1]);
        }
        LoadResult<LoginBean> r = new LoaderHandle<LoginBean>(new CacheableRequest("/m/exlogin", p, LoginBean.class),
                new ResponseHandler<LoginBean>(), false).loadNow();
        assertTrue("/m/exlogin: " + r.getMessage(), r.isSuccess());
        UserPrefs.setUserId(r.data.getId());
        return r.data.getId();
    }

    /** Idles the main looper until the condition holds; background loads run on real threads. */
    public static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        c.setup();
        settle();
        return c.get();
    }

    /** Starts the activity the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return start(cls, intent);
    }

    /** Logs in from the start screen with one of its three login buttons and opens MainActivity. */
    public static MainActivity login(int buttonId) {
        final LogoActivity logo = start(LogoActivity.class, null);
        logo.findViewById(buttonId).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return logo.isFinishing();
            }
        });
        return next(logo, MainActivity.class);
    }

    public static MainActivity loginQQ() {
        return login(R.id.btn_login_qq);
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Pull-to-refresh: the layout's listener is told as when the pull's animation ends (no drawing here). */
    public static void pull(ListView lv) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(lv.getParent().getParent())).onRefresh();
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
