/*
 * Drives the app end to end under Robolectric: each test first seeds server data as other users
 * through direct requests (call, send, follow, give, post), then logs the app in with appLogin and
 * clicks through its activities, waiting on list contents with await and the rows or rowsExactly
 * conditions. call swaps the UserPrefs user id around each request and restores it, but post sets
 * the poster's id and leaves it, relying on appLogin to clear the user before the app logs in.
 * List checks bind fresh row views from each list's adapter, so they read adapter data, header
 * rows included, rather than laid-out views. reset runs before and after every test.
 */
package com.welranex.app.jobs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welranex.app.R;
import com.welranex.app.activity.BlackListActivity;
import com.welranex.app.activity.ContributeActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.MyConcernActivity;
import com.welranex.app.activity.MyFanActivity;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.activity.ReportActivity;
import com.welranex.app.activity.SearchActivity;
import com.welranex.app.activity.SettingActivity;
import com.welranex.app.adapter.divider.AdapterUtils;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.UserBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoadStatus;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.db.SearchHistoryDao;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** User pages, follows, fans, ranking, report, block and blacklist, and search, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest extends JobBase {

    /** The app's database outlives a test (its helper is a singleton): start and leave it empty. */
    @Before
    @After
    public void reset() {
        // appLogin fills Platform.account, so clearing it keeps one test's login account from
        // reaching the next.
        Platform.account = null;
        Context ctx = RuntimeEnvironment.getApplication();
        // Search history lives in the app database, so without this the pick counts and history
        // order in the search test would include earlier runs.
        new SearchHistoryDao(ctx).deleteAll();
    }

    @Test
    public void userPageShowsHeaderAndPagesGroups() throws Exception {
        String ann = as("Ann");
        send(ann, "/m/updateuser", "signature", "hi there", "areaId", "440106", "sex", "f");
        // Nine groups g0 to g8: the test expects the first page to hold g8 down to g1 and g0 to
        // appear only after scrollToEnd triggers another load.
        for (int i = 0; i < 9; i++) {
            post(ann, "g" + i);
        }
        follow(as("Bob"), ann);
        give(as("Cat"), ann, 3);
        MainActivity main = appLogin("me");
        PictureOwnerActivity page = openFromGirls(main);
        ListView lv = page.getListView();
        await(rows(lv, "g8"));
        List<String> t = texts(lv);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Ann", "广州", "hi there")));
        // Expected values: Ann follows nobody (0), Bob is her one fan (1), and Cat gave her 3
        // flowers. Each value is read from the first row holding that view id.
        assertEquals("[0, 1, 3]", Arrays.asList(text(lv, R.id.tv_concern_num), text(lv, R.id.tv_fan_num), text(lv, R.id.tv_fan_contribute_num)).toString());
        assertTrue(t.contains("g1") && !t.contains("g0"));
        scrollToEnd(lv);
        await(rows(lv, "g0"));

        // The second request must report SUCCESS_FROM_CACHE, so it depends on the first one having
        // fetched and kept Ann's data; swapping their order would break the assertion.
        Got<UserBean> net = new Got<>(), local = new Got<>(); // a network answer is kept for a local load
        UserApi.getUserInfo(ann, net.setStatus(2));
        assertEquals("Ann", done(net).data.getName());
        UserApi.getUserInfo(ann, local.setStatus(8));
        assertEquals(LoadStatus.SUCCESS_FROM_CACHE, done(local).getStatus());
        assertEquals("Ann", local.r.data.getName());
    }

    @Test
    public void followFromPageUnfollowAndFollowBackFromLists() throws Exception {
        String ann = as("Ann");
        post(ann, "a");
        String bob = as("Bob");
        MainActivity main = appLogin("me");
        String me = UserPrefs.getUserId();
        // Bob follows me here so that he appears in my fan list later in the test.
        follow(bob, me);
        PictureOwnerActivity page = openFromGirls(main);
        await(rows(page.getListView(), "Ann"));
        page.findViewById(R.id.ll_bottom_add).performClick();
        // The follow button hides once the follow has gone through; only then are the header count
        // and the server's count for Ann checked.
        await(() -> page.findViewById(R.id.ll_bottom_add).getVisibility() == View.GONE);
        assertEquals("1", text(page.getListView(), R.id.tv_fan_num));
        assertEquals(1, user(ann).getFansNum());

        tab(main, R.id.tv_tab_me);
        main.findViewById(R.id.ll_concern).performClick();
        MyConcernActivity mine = next(main, MyConcernActivity.class);
        await(rows(mine.getListView(), "Ann"));
        // Tapping the state icon in my follow list unfollows Ann; the row turns to icon_red and
        // the server's fan count for Ann drops back to 0.
        tapState(mine.getListView(), "Ann", R.drawable.icon_red);
        assertEquals(0, user(ann).getFansNum());

        main.findViewById(R.id.ll_fan).performClick();
        MyFanActivity fans = next(main, MyFanActivity.class);
        await(rows(fans.getListView(), "Bob"));
        // In my fan list the same icon follows Bob back; it turns to icon_green and Bob gains his
        // one fan.
        tapState(fans.getListView(), "Bob", R.drawable.icon_green);
        assertEquals(1, user(bob).getFansNum());
    }

    @Test
    public void fansAndFollowsFromPageAndFromMe() throws Exception {
        String ann = as("Ann");
        post(ann, "a");
        String bob = as("Bob"), cat = as("Cat");
        MainActivity main = appLogin("me");
        String me = UserPrefs.getUserId();
        follow(me, ann);
        for (String f : new String[]{bob, cat}) {
            follow(f, ann);
            follow(ann, f);
            follow(f, me);
        }
        PictureOwnerActivity page = openFromGirls(main);
        await(rows(page.getListView(), "Ann"));
        page.findViewById(R.id.ll_fan).performClick();
        // Opened from Ann's page, the list shows her fans and a title naming her, unlike the title
        // of the same screen opened from the Me tab.
        MyFanActivity fans = next(page, MyFanActivity.class);
        await(rows(fans.getListView(), "Bob", "Cat", "me"));
        assertTrue(texts(fans).contains("Ann的粉丝"));
        page.findViewById(R.id.ll_concern).performClick();
        MyConcernActivity follows = next(page, MyConcernActivity.class);
        await(rows(follows.getListView(), "Bob", "Cat"));

        tab(main, R.id.tv_tab_me);
        main.findViewById(R.id.ll_fan).performClick();
        fans = next(main, MyFanActivity.class);
        await(rows(fans.getListView(), "Bob", "Cat"));
        assertTrue(texts(fans).contains("我的粉丝"));
        main.findViewById(R.id.ll_concern).performClick();
        follows = next(main, MyConcernActivity.class);
        await(rows(follows.getListView(), "Ann"));
        assertTrue(texts(follows).contains("我的关注"));
    }

    @Test
    public void rankingIsOrderedPagedBy30AndOpensGiverPage() throws Exception {
        String me = as("me");
        // Giver g<i> gives i flowers, so g31 ranks first and g1 last. The test expects 30 rows on
        // the first page, leaving out g1 until the end is scrolled to.
        for (int i = 1; i <= 31; i++) {
            give(as("g" + i), me, i);
        }
        MainActivity main = appLogin("me");
        tab(main, R.id.tv_tab_me);
        main.findViewById(R.id.rl_contribute).performClick();
        ContributeActivity rank = next(main, ContributeActivity.class);
        ListView lv = rank.getListView();
        // Waiting for g2 (the 30th giver by rank) rather than g31 makes sure the whole first page
        // has arrived.
        await(rows(lv, "g2"));
        List<String> t = texts(lv);
        assertTrue(t.indexOf("g31") < t.indexOf("g30") && t.contains("31美币") && !t.contains("g1"));
        scrollToEnd(lv);
        await(rows(lv, "g1"));
        // rowsExactly counts the unwrapped adapter, so the 31 counts givers only, not header rows.
        assertTrue(rowsExactly(lv, 31).call());
        row(lv, pos(lv, "g31")).performClick();
        PictureOwnerActivity page = next(rank, PictureOwnerActivity.class);
        await(rows(page.getListView(), "g31"));
    }

    @Test
    public void reportFromBannerLongPressReachesServerAndCloses() throws Exception {
        String ann = as("Ann");
        post(ann, "a");
        PictureOwnerActivity page = openFromGirls(appLogin("me"));
        // The banner sheet lists report then block; index 0 opens the report screen.
        ListView items = bannerSheet(page);
        assertEquals("[举报, 拉黑]", texts(items).toString());
        row(items, 0).performClick();
        ReportActivity report = next(page, ReportActivity.class);
        assertTrue(texts(report).containsAll(Arrays.asList("淫秽色情", "广告欺诈", "骚扰谩骂", "反动政治", "提交")));
        ((CheckBox) report.findViewById(R.id.cb_guanggaoqizha)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.cb_fandongzhengzhi)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_report)).setText("骗钱");
        report.findViewById(R.id.btn_report).performClick();
        await(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The expected entry is reporter id, ">", reported id, then the checked reasons joined by
        // commas in checkbox order, then the typed text.
        assertEquals(Arrays.asList(UserPrefs.getUserId() + ">" + ann + " 广告欺诈,反动政治 骗钱"), server.reports());
    }

    @Test
    public void blockFromPagesThenBlacklistShowsThemAndUnblocks() throws Exception {
        String ann = as("Ann"), bob = as("Bob");
        post(ann, "a");
        post(bob, "b");
        MainActivity main = appLogin("me");
        BlackListActivity none = openBlacklist(main);
        // The empty list must end on its empty text, not the loading text, proving the first load
        // completed.
        await(() -> texts(none).contains("暂无数据"));
        assertFalse(texts(none).contains("载入中,请稍候..."));
        for (int i = 0; i < 2; i++) {
            // Each pass opens the recommended user at position i (0, then 1) and taps the sheet's
            // second item, block.
            row(bannerSheet(openFromGirls(main, i)), 1).performClick();
            await(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
            // Without clearing, the second pass would see the first pass's toast and stop waiting
            // before its own block finished.
            ShadowToast.reset();
        }
        ListView lv = openBlacklist(main).getListView();
        await(rows(lv, "Ann", "Bob"));
        assertTrue(rowsExactly(lv, 2).call());
        row(lv, pos(lv, "Ann")).findViewById(R.id.tv_unblock).performClick();
        await(rowsExactly(lv, 1));
        // A fresh blacklist load must leave out Ann, showing the unblock reached the server and
        // was not only removed from the adapter.
        ListView again = openBlacklist(main).getListView();
        await(rows(again, "Bob"));
        assertFalse(texts(again).contains("Ann"));
    }

    @Test
    public void searchSuggestsCountsHotKeepsAndClearsHistory() throws Exception {
        as("Amy");
        as("Amber");
        as("Bob");
        MainActivity main = appLogin("me");
        main.findViewById(R.id.iv_discover_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.et_search);
        ListView lv = (ListView) search.findViewById(R.id.lv);
        // "Am" suggests both Amy and Amber (2 rows), "Amb" only Amber, "Amy" only Amy; each pick
        // opens the user's page and is expected to enter history.
        pick(search, "Am", "Amber", 2);
        pick(search, "Amb", "Amber", 1);
        pick(search, "Amy", "Amy", 1);
        // Bob is only suggested, never picked, so he must stay out of the history shown once the
        // text is cleared.
        edit.setText("B");
        await(rows(lv, "Bob"));
        edit.setText("");
        await(rows(lv, "Amber", "Amy"));
        List<String> t = texts(lv);
        // Amber, picked twice, is expected above Amy, picked once and last, so the expected order
        // follows pick counts rather than recency.
        assertTrue(t.toString(), t.indexOf("Amber") < t.indexOf("Amy") && !t.contains("Bob"));
        assertEquals(Arrays.asList("Amber", "Amy"), texts((AdapterView<?>) search.findViewById(R.id.gv_hot)));
        search.findViewById(R.id.iv_del_history).performClick();
        assertTrue(new SearchHistoryDao(search).queryAll().isEmpty());
        // Called directly, without await: the list is expected to be empty as soon as the click
        // returns.
        assertTrue(rowsExactly(lv, 0).call());

        // The search key lists the users found for the text, and a row opens its user's page.
        edit.setText("Bo");
        // The editor's search action runs the search itself, as opposed to the suggestions shown
        // while typing.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(rows(lv, "Bob"));
        await(rowsExactly(lv, 1));
        int pos = pos(lv, "Bob");
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        await(rows(next(search, PictureOwnerActivity.class).getListView(), "Bob"));
    }

    /** Types a key, taps the named suggestion and expects the user's page. */
    private void pick(SearchActivity search, String key, String name, int suggested) {
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        ListView lv = (ListView) search.findViewById(R.id.lv);
        // The row count is checked only after the name shows, so a list still holding the previous
        // key's rows does not pass early.
        await(rows(lv, name));
        await(rowsExactly(lv, suggested));
        int pos = pos(lv, name);
        // The position comes from pos, which counts headers, matching what performItemClick
        // expects; the clicked view is null.
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        PictureOwnerActivity page = next(search, PictureOwnerActivity.class);
        await(rows(page.getListView(), name));
    }

    /** A request as the given user; the app's own user is kept. */
    private static <T> LoadResult<T> call(String uid, String path, Class<T> cls, String... kv) {
        // The request is made as uid because requests use the UserPrefs id; the app's id is put
        // back before the assertion, so a failed request still leaves it restored.
        String was = UserPrefs.getUserId();
        UserPrefs.setUserId(uid);
        RequestParams p = new RequestParams();
        // kv holds alternating keys and values; an odd count would index past the end of the
        // array.
        for (int i = 0; i < kv.length; i += 2) {
            p.putString(kv[i], kv[i + 1]);
        }
        LoadResult<T> r = new LoaderHandle<T>(new CacheableRequest(path, p, cls), new ResponseHandler<T>(), false).loadNow();
        UserPrefs.setUserId(was);
        assertTrue(path + ": " + r.getMessage(), r.isSuccess());
        return r;
    }

    private static LoadResult<Object> send(String uid, String path, String... kv) {
        // No result class is given; callers use only success and the message, which give uses as
        // the order string.
        return call(uid, path, (Class<Object>) null, kv);
    }

    private static void follow(String uid, String whom) {
        send(uid, "/m/userop", "fuid", whom, "action", "1");
    }

    private static UserBean user(String uid) {
        // The profile is fetched by the user themself, so the counts come fresh from the server.
        return call(uid, "/m/userinfo", UserBean.class, "fuid", uid).data;
    }

    /** The giver recharges through the billing stand-in and gives `num` flowers (1 coin each). */
    private static void give(String from, String to, int num) {
        // The order string comes back as the response message and goes to PayTask after
        // setPaid(true); the gift is sent only once the pay result has been asserted.
        String order = send(from, "/m/createorder", "pid", "1").getMessage();
        PayTask.setPaid(true);
        assertEquals("9000", new PayTask(null).payV2(order, false).get("resultStatus"));
        send(from, "/m/giftgiven", "fuid", to, "id", "1", "num", "" + num);
    }

    private static void post(String uid, String desc) throws Exception {
        // A three-byte temp file serves as the photo; its content does not matter beyond being a
        // file part of the upload.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The poster's id stays set after this call; appLogin clears the user before the app logs
        // in.
        UserPrefs.setUserId(uid);
        RequestParams p = new RequestParams().putString("fees", "0").putString("desc", desc).putFile("file0", photo);
        assertTrue(new LoaderHandle(new CacheableRequest("/m/uploadphoto", p), new ResponseHandler(), false).loadNow().isSuccess());
    }

    private static MainActivity appLogin(String openid) {
        // openid and name are the same value, so the user logged in as "me" is also shown as "me".
        Platform.account = new HashMap<>();
        Platform.account.put("openid", openid);
        Platform.account.put("name", openid);
        UserPrefs.clearUser(null);
        return loginQQ();
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // settle lets the tab switch and any loads it starts run before the caller looks at views.
        settle();
    }

    private static PictureOwnerActivity openFromGirls(MainActivity main) {
        return openFromGirls(main, 0);
    }

    /** Opens the recommended user at the position of the Girls tab. */
    private static PictureOwnerActivity openFromGirls(MainActivity main, int i) {
        tab(main, R.id.tv_tab_girls);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerView_girls);
        // The recycler lays out its items later, so the holder at position i may be missing until
        // the list has loaded.
        await(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        return next(main, PictureOwnerActivity.class);
    }

    /** The items of the action sheet a long press on the page's banner opens. */
    private static ListView bannerSheet(PictureOwnerActivity page) {
        page.findViewById(R.id.iv_me_banner).performLongClick();
        // The newest popup of the application shadow is the sheet the long click just opened.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) sheet.getContentView().findViewById(R.id.lv);
    }

    private static BlackListActivity openBlacklist(MainActivity main) {
        tab(main, R.id.tv_tab_me);
        main.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.tv_black_list).performClick();
        BlackListActivity list = next(settings, BlackListActivity.class);
        assertTrue(texts(list).contains("黑名单"));
        return list;
    }

    /** Row view of a list position (headers counted), bound afresh by the list's adapter. */
    private static View row(AdapterView<?> lv, int pos) {
        // With a null convertView each call inflates and binds a new view, so reads always reflect
        // current adapter data. On a ListView with headers getAdapter returns the wrapping
        // adapter, so positions include headers.
        return lv.getAdapter().getView(pos, null, lv);
    }

    /** The texts of every row of a list, headers included. */
    private static List<String> texts(AdapterView<?> lv) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter a = lv.getAdapter();
        // A list with no adapter yields an empty list rather than failing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.addAll(texts(row(lv, i)));
        }
        return out;
    }

    /** The first row showing the name, or holding a view with the id (a header's view, say). */
    private static int pos(ListView lv, Object nameOrId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = row(lv, i);
            // A String is matched against a row's texts, anything else is taken as a view id; with
            // no match an AssertionError names what was sought.
            if (nameOrId instanceof String ? texts(v).contains(nameOrId) : v.findViewById((Integer) nameOrId) != null) {
                return i;
            }
        }
        throw new AssertionError(nameOrId + " not listed");
    }

    private static String text(ListView lv, int id) {
        // Reads the TextView with this id in the first row that holds it, such as a header count.
        return ((TextView) row(lv, pos(lv, id)).findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> rows(ListView lv, String... shown) {
        // Evaluated on each poll by await; with no names given it is always true.
        return () -> texts(lv).containsAll(Arrays.asList(shown));
    }

    private static Callable<Boolean> rowsExactly(ListView lv, int n) {
        // Counts the unwrapped adapter, unlike pos and texts, which use the list's own adapter.
        return () -> AdapterUtils.unwrap(lv.getAdapter()).getCount() == n;
    }

    /** Taps a row's follow-state icon and waits for the row to show the given icon. */
    private static void tapState(ListView lv, String name, int icon) {
        int item = pos(lv, name);
        row(lv, item).findViewById(R.id.iv_state).performClick();
        // The row is bound afresh on every poll, and the drawable's resource id is compared with
        // the expected icon.
        await(() -> shadowOf(((ImageView) row(lv, item).findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId() == icon);
    }

    /** Scrolls a list to its end as a finger would: the scroll, then the idle state. */
    private static void scrollToEnd(ListView lv) {
        // Passing first 0 and visible count n with total n tells the listener the last row is
        // visible; with 30 rows, 0 + 30 reaches 30. The idle state follows, and the tests rely on
        // this pair to load the next page.
        AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
