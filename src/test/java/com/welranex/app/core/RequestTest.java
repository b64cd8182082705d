/*
 * Exercises the app's request layer under Robolectric. It checks how LoadResult.parseClass reads a
 * three-element JSON array of code, message and payload string into a typed result, and that
 * CacheableRequest keeps absolute URLs unchanged. It also checks that feed list beans serialize,
 * follows a UserApi call through a local HttpServer whose posted d2 field is decoded and
 * inspected, and fills a small FileCache. ApiConfig.baseUrl is a static, so each test that depends
 * on it assigns it itself instead of relying on an earlier test.
 */
package com.welranex.app.core;

import com.fentefen.DiscoveryData;
import com.fentefen.MessageListData;
import com.fentefen.RecommendUserListData;
import com.sun.net.httpserver.HttpServer;
import com.welranex.app.MyApplication;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.UserBean;
import com.welranex.app.config.ApiConfig;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.http.RequestParams;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.FileCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void successDecodesPayload() {
        // The payload is itself a JSON string inside the array. Code 1 counts as success and the
        // payload is decoded into UserBean, whose numeric id 7 comes back from getId as the string
        // "7".
        LoadResult<UserBean> r = LoadResult.parseClass("[1,\"ok\",\"{\\\"id\\\":7,\\\"name\\\":\\\"amy\\\"}\"]", UserBean.class);
        assertTrue(r.isSuccess());
        assertEquals("ok", r.getMessage());
        assertEquals("7", r.data.getId());
        assertEquals("amy", r.data.getName());
    }

    @Test
    public void failureCodeKeepsMessageOnly() {
        // With code 0 the message is still kept, but the payload is not decoded even though it is
        // well formed, so data stays null.
        LoadResult<UserBean> r = LoadResult.parseClass("[0,\"余额不足\",\"{\\\"id\\\":7}\"]", UserBean.class);
        assertFalse(r.isSuccess());
        assertEquals("余额不足", r.getMessage());
        assertNull(r.data);
    }

    @Test
    public void nonJsonIsNoSuccess() {
        // Text that is not a JSON array yields a failed result with no data instead of an
        // exception, and the raw text survives unchanged in rawJson.
        LoadResult<UserBean> r = LoadResult.parseClass("<html>", UserBean.class);
        assertFalse(r.isSuccess());
        assertNull(r.data);
        assertEquals("<html>", r.rawJson);
    }

    @Test
    public void absoluteHttpsAddressIsKept() {
        // A base address is configured so that prepending it would be visible; an address that
        // already carries its own scheme must come back from getConfig exactly as given.
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        CacheableRequest<UserBean> r = new CacheableRequest<>("https://img.example/m/x", new RequestParams(), UserBean.class);
        assertEquals("https://img.example/m/x", r.getConfig().getUrl());
    }

    @Test
    public void messageAndRecommendListsSerialize() throws Exception {
        MessageListData.MessageDataCommentInfo c = new MessageListData.MessageDataCommentInfo();
        c.commentGroup = new MessageListData.CommentGroup();
        c.commentGroup.group = new DiscoveryData.Group();
        MessageListData msgs = new MessageListData();
        msgs.list.add(c);
        RecommendUserListData users = new RecommendUserListData();
        users.list.add(new RecommendUserListData.RecommendUserInfo());
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(msgs);
        out.writeObject(users);
    }

    @Test
    public void callPostsCommonAndOwnFieldsInD2() throws Exception {
        // Slot 0 records the request path and slot 1 the raw body; an array is used because the
        // handler lambda can only capture effectively final locals.
        final String[] seen = new String[2];
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestURI().getPath();
            seen[1] = new String(readAll(ex.getRequestBody()), "UTF-8");
            byte[] out = "[1,\"ok\",\"{\\\"name\\\":\\\"amy\\\"}\"]".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The uid field checked below comes from this stored user id, not from the call's
        // arguments.
        UserPrefs.setUserId("42");
        final UserBean[] got = new UserBean[1];
        UserApi.getUserInfo("7", new ResponseHandler<UserBean>() {
            @Override
            public void onSuccess(LoadResult<UserBean> r) {
                got[0] = r.data;
            }
        });
        // Polls at most 250 times with 20 ms sleeps, about 5 s, idling the main looper each round
        // so a callback posted to it can run and fill got[0].
        for (int i = 0; i < 250 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        server.stop(0);

        // If the loop ran out of rounds, got[0] is still null and this line fails with a
        // NullPointerException.
        assertEquals("amy", got[0].getName());
        assertEquals("/m/userinfo", seen[0]);
        // The body is "d2=" followed by URL-encoded Base64 of a JSON object. substring(3) drops
        // the prefix, then it is URL-decoded, Base64-decoded and parsed. fuid is the requested
        // user "7", uid the stored caller "42", and the remaining keys are fields the app adds to
        // every call.
        assertTrue(seen[1].startsWith("d2="));
        JSONObject f = new JSONObject(new String(Base64.getDecoder().decode(
                URLDecoder.decode(seen[1].substring(3), "UTF-8")), "UTF-8"));
        assertEquals("7", f.getString("fuid"));
        assertEquals("42", f.getString("uid"));
        assertEquals("2", f.getString("cv"));
        assertEquals("android-kookong", f.getString("s"));
        assertEquals(MyApplication.getAppKey(), f.getString("secret"));
        assertEquals("com.welranex.app", f.getString("pkg"));
        assertEquals("android", f.getString("platform"));
        assertEquals("meinvlang", f.getString("channel"));
        assertEquals("local", f.getString("android_channel"));
        assertEquals("0", f.getString("sdk_vcode"));
        assertTrue(f.has("imei") && f.has("model") && f.has("sdk") && f.has("version"));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read stops returning a positive count, which happens at
        // end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The response cache's file store, small enough to fill. */
    @Test
    public void fileCacheKeepsValuesAndCountsWithinItsSize() throws Exception {
        // A new directory named with nanoTime keeps files from earlier runs out of the count. With
        // the limit of 10 the puts below fill it: a "123456" (6) plus c "1234" (4) reaches 10, so
        // adding d "12345" (5) forces an eviction.
        FileCache cache = FileCache.getInstance(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c" + System.nanoTime()), 10, Integer.MAX_VALUE);
        Thread.sleep(100); // it counts the folder's files on its own thread
        // The cache calls run on a separate daemon thread inside a FutureTask, so a put that
        // blocks cannot hang the test runner; assertion failures inside surface through run.get as
        // an ExecutionException.
        FutureTask<Void> run = new FutureTask<>(() -> {
            assertNull(cache.get("none"));
            Thread.sleep(5);
            cache.put("a", "12\n34");
            assertEquals("12\n34", cache.get("a"));
            cache.put("a", "123456");
            cache.put("b", "1234");
            // Removing b must release its 4 characters from the counted total, otherwise adding c
            // would evict a and the check that a still holds "123456" would fail.
            cache.remove("b");
            cache.put("c", "1234");
            assertEquals("123456", cache.get("a"));
            cache.put("d", "12345"); // the oldest files make room
            assertEquals("12345", cache.get("d"));
            return null;
        });
        Thread t = new Thread(run);
        t.setDaemon(true);
        t.start();
        run.get(10, TimeUnit.SECONDS); // a put that never ends fails here
    }
}
