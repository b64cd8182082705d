/*
 * Exercises posting a photo group through the chooser, the photo preview and the post preview,
 * then the Me tab's lists of my posted, liked and gifted groups. image puts files into the media
 * store so the chooser has folders to list. post, gift and recharge seed the server through the
 * API as whichever user is current, and rows, cell and scrollToEnd read and page the lists the
 * screens build. Checks compare what a screen shows with what serverGroups reads back, including
 * uploaded bytes fetched through get.
 */
package com.welranex.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.google.gson.Gson;
import com.welranex.app.R;
import com.welranex.app.activity.ChoosePictureActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.MyGiftedActivity;
import com.welranex.app.activity.MyPostActivity;
import com.welranex.app.activity.MyZanActivity;
import com.welranex.app.activity.PhotoPreviewActivity;
import com.welranex.app.activity.PostPreviewActivity;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.view.refreshview.MyPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Posting a group through the chooser and the previews, and my posted, liked and gifted groups, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class PostingJobsTest extends JobBase {

    @Before
    public void signedOut() {
        // Clears the stored user so each test begins signed out.
        UserPrefs.clearUser(null);
    }

    /** Lists an image file of a folder in MediaStore (Robolectric's media provider) and writes it. */
    static File image(String folder, int n) throws Exception {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        // Display name and folder decide which folder row lists the image. n is also the modified
        // time, and the chooser shows a higher n earlier, so image 3 comes before image 2.
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "p" + n + ".jpg");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, n);
        Uri uri = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // Inserting a row writes no bytes, so the path the provider chose is read back from the
        // DATA column and the file is made there.
        try (Cursor c = r.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            // Distinct bytes for each n let a test match an uploaded photo to its file.
            Files.write(f.toPath(), ("jpeg" + n).getBytes());
            return f;
        }
    }

    static View cell(AdapterView<?> list, int i) {
        // Builds the item's view anew instead of finding it on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(Activity a, int id) {
        return str(a.findViewById(id));
    }

    static String str(View v) {
        return ((TextView) v).getText().toString();
    }

    static List<DiscoveryData.Group> serverGroups(String fuid, PhotoGroupApi.UserPhotoTab tab) {
        Got<DiscoveryData> got = new Got<>();
        // Asks the server for up to 8 groups of the user's tab.
        PhotoGroupApi.getUserPhotoGroup(fuid, null, 8, tab, got);
        return ok(got).data.groups;
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int c; (c = in.read()) >= 0; ) {
                out.write(c);
            }
            return out.toByteArray();
        }
    }

    /** done, and the call succeeded. */
    static <T> LoadResult<T> ok(Got<T> got) {
        LoadResult<T> r = done(got);
        // The call's message becomes the failure text, so a refusal explains itself.
        assertTrue(r.getMessage(), r.isSuccess());
        return r;
    }

    static DiscoveryData.Group post(String desc) throws Exception {
        Got<String> got = new Got<>();
        File photo = File.createTempFile("photo", ".jpg");
        // The description doubles as the photo's bytes, so each posted group has distinct content.
        Files.write(photo.toPath(), desc.getBytes());
        UserApi.uploadPhotos(desc, Arrays.asList(new PreviewItem(false, photo.getPath())), got);
        // Parses the upload reply's raw JSON into a Group, giving tests its id and photo ids.
        return new Gson().fromJson(ok(got).rawJson, DiscoveryData.Group.class);
    }

    static void gift(String owner, DiscoveryData.Group g, int flowers) {
        Got<Object> got = new Got<>();
        // Gives gift 1, flowers times, on the group's first photo.
        PhotoGroupApi.giftGiven(owner, "1", "" + g.photos.get(0).id, "" + flowers, got);
        ok(got);
    }

    static void recharge() {
        // Turns payment on so the tier-1 buy goes through.
        PayTask.setPaid(true);
        Got<Object> got = new Got<>();
        PayApi.payWithAlipay(null, "1", got);
        ok(got);
    }

    /** The rows a list screen shows, as its list makes them. */
    static List<View> rows(MyListActivity a) {
        return rows(a.getListView());
    }

    static List<View> rows(ListView l) {
        List<View> r = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) {
            // Only positions that hold a Group count, so header and footer positions are skipped.
            if (l.getItemAtPosition(i) instanceof DiscoveryData.Group) {
                r.add(l.getAdapter().getView(i, null, l));
            }
        }
        return r;
    }

    /** Scrolls the list to its end and lets the scroll stop there, as a fling does. */
    static void scrollToEnd(MyListActivity a) {
        ListView l = a.getListView();
        // Selects the last position, and settle lets the list lay out there before the scroll is
        // ended.
        l.setSelection(l.getCount() - 1);
        settle();
        // 0 is SCROLL_STATE_IDLE. The listener is read by field name because ListView has no
        // public getter for it.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(l, "mOnScrollListener").onScrollStateChanged(l, 0);
    }

    /** Opens one of the Me tab's post lists, checks its first page of 8 and its second page. */
    static <T extends MyListActivity> T openPaged(MainActivity main, int entry, Class<T> cls, String first, String last) {
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        main.findViewById(entry).performClick();
        T a = next(main, cls);
        // The first page holds 8 groups, newest first. first names the top row, and last names the
        // single row of page two.
        await(() -> rows(a).size() == 8);
        assertTrue(texts(rows(a).get(0)).contains(first));
        scrollToEnd(a);
        await(() -> rows(a).size() == 9);
        assertTrue(texts(rows(a).get(8)).contains(last));
        return a;
    }

    /**
     * Builds a post from four images in two folders, then checks the feed and the server copy:
     * photo order, private flags and uploaded bytes.
     */
    @Test
    public void postAGroup() throws Exception {
        File a = image("DCIM/Camera/", 1), b = image("DCIM/Camera/", 2), c = image("DCIM/Camera/", 3);
        File d = image("Pictures/Screenshots/", 4);
        // Another user's group fills the feed first, so the new post must appear above it.
        as("other");
        post("别人的组图");
        UserPrefs.clearUser(null);
        MainActivity main = loginQQ();
        ListView feed = ((MyPullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
        await(() -> rows(feed).size() == 1);
        main.findViewById(R.id.iv_discover_camera).performClick();
        ChoosePictureActivity choose = next(main, ChoosePictureActivity.class);
        AdapterView<?> grid = choose.findViewById(R.id.gv);
        await(() -> grid.getAdapter().getCount() == 4);
        choose.findViewById(R.id.ll_choose_pic).performClick();
        AdapterView<?> dirs = choose.findViewById(R.id.lv_choose_dir);
        // The all-images row counts the four files, and row 2 is the Camera folder with its three.
        assertEquals(Arrays.asList("所有图片", "4张图片"), texts(cell(dirs, 0)).subList(0, 2));
        assertEquals(Arrays.asList("Camera", "3张图片"), texts(cell(dirs, 2)).subList(0, 2));
        // Shows only Camera, newest first, so cells 0, 1 and 2 are c, b and a.
        dirs.performItemClick(cell(dirs, 2), 2, 2);
        assertEquals(3, grid.getAdapter().getCount());
        // Ticks c and b, so the counter shows 2 of the 15 allowed.
        cell(grid, 0).findViewById(R.id.cb).performClick();
        cell(grid, 1).findViewById(R.id.cb).performClick();
        assertEquals("完成(2/15)", text(choose, R.id.btn_next));
        for (String count : new String[]{"完成(3/15)", "完成(2/15)"}) { // tick, then untick, in the preview and go back
            cell(grid, 2).findViewById(R.id.iv).performClick();
            PhotoPreviewActivity back = next(choose, PhotoPreviewActivity.class);
            back.findViewById(R.id.cb).performClick();
            back.onBackPressed();
            // The preview's result is handed to the chooser by hand. The counter then follows the
            // tick state set in the preview: 3 after the first pass, 2 after the second.
            shadowOf(choose).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
            assertEquals(count, text(choose, R.id.btn_next));
        }

        // This time a is ticked in the preview. Its finish button, now at 3 of 15, goes straight
        // to the post preview.
        cell(grid, 2).findViewById(R.id.iv).performClick();
        PhotoPreviewActivity preview = next(choose, PhotoPreviewActivity.class);
        preview.findViewById(R.id.cb).performClick();
        assertEquals("完成(3/15)", text(preview, R.id.btn_actionbar_right_0));
        preview.findViewById(R.id.btn_actionbar_right_0).performClick();
        PostPreviewActivity post = next(preview, PostPreviewActivity.class);
        AdapterView<?> photos = post.findViewById(R.id.gv);
        // Three chosen photos plus one more cell. That cell, index 3, is clicked below to add
        // photos, and after d is added the count is 5.
        assertEquals(4, photos.getAdapter().getCount());

        post.findViewById(R.id.btn_next).performClick();
        // An empty description is refused before anything is sent.
        assertEquals("文字内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) post.findViewById(R.id.et_post_image)).setText("海边的周末");
        // "海边的周末" is five characters, of the 30 allowed.
        assertEquals("5/30", text(post, R.id.tv_input_num));
        // Ticking cells 0 and 2, c and a, marks them private, and the price line counts both.
        cell(photos, 0).findViewById(R.id.cb).performClick();
        cell(photos, 2).findViewById(R.id.cb).performClick();
        assertEquals("2张私照，共10美豆", text(post, R.id.tv_pic_price));

        cell(photos, 3).performClick();
        ChoosePictureActivity more = next(post, ChoosePictureActivity.class);
        AdapterView<?> all = more.findViewById(R.id.gv);
        await(() -> all.getAdapter().getCount() == 4);
        // The all-images grid, newest first, starts with d from Screenshots.
        cell(all, 0).findViewById(R.id.cb).performClick();
        more.findViewById(R.id.btn_next).performClick();
        // The chooser's result is delivered by hand with RESULT_OK.
        shadowOf(post).receiveResult(more.getIntent(), Activity.RESULT_OK, shadowOf(more).getResultIntent());
        assertEquals(5, photos.getAdapter().getCount());

        // Posting finishes the post preview and the chooser under it. The feed then holds the new
        // group above the other user's.
        post.findViewById(R.id.btn_next).performClick();
        await(post::isFinishing);
        settle();
        assertTrue(choose.isFinishing());
        assertEquals(2, rows(feed).size());
        assertTrue(texts(rows(feed).get(0)).contains("海边的周末"));

        String me = UserPrefs.getUserId();
        UserPrefs.clearUser(null);
        // Reads my groups back while signed out: a single group carrying the description.
        List<DiscoveryData.Group> mine = serverGroups(me, PhotoGroupApi.UserPhotoTab.DEFAULT);
        assertEquals(1, mine.size());
        assertEquals("海边的周末", mine.get(0).desc);
        // The server keeps the order c, b, a, d. Photos 0 and 2, ticked private, have fee 1, and
        // each photo's surl returns the bytes written to its file.
        List<File> sent = Arrays.asList(c, b, a, d);
        for (int i = 0; i < 4; i++) {
            DiscoveryData.Ph p = mine.get(0).photos.get(i);
            assertEquals(i == 0 || i == 2 ? 1 : 0, p.fee);
            assertArrayEquals(Files.readAllBytes(sent.get(i).toPath()), get(p.surl));
        }
    }

    /**
     * With three Camera images and a maximum of 2, the third tick is refused with a toast, and the
     * result holds only c and b, newest first.
     */
    @Test
    public void theChooserStopsAtItsMaximum() throws Exception {
        image("DCIM/Camera/", 1);
        File b = image("DCIM/Camera/", 2), c = image("DCIM/Camera/", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePictureActivity.class);
        // forResult and max_count start the chooser as a picker that returns paths, capped at 2.
        ChoosePictureActivity choose = start(ChoosePictureActivity.class, intent.putExtra("forResult", true).putExtra("max_count", 2));
        AdapterView<?> grid = choose.findViewById(R.id.gv);
        await(() -> grid.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            cell(grid, i).findViewById(R.id.cb).performClick();
        }
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.btn_next).performClick();
        assertEquals(Arrays.asList(c.getPath(), b.getPath()), ChoosePictureActivity.getResultPaths(shadowOf(choose).getResultIntent()));
    }

    /**
     * Nine posts of mine, the newest with a fan's gift of 3. The list shows income per post, pages
     * 8 plus 1, deletes after a confirmation, and a pull adds only the newer post.
     */
    @Test
    public void myPostsShowIncomePageAndDelete() throws Exception {
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        List<DiscoveryData.Group> mine = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            mine.add(post("组图" + i));
        }
        as("fan");
        recharge();
        // mine.get(8) is 组图9, the top row, so that row shows 3美币 and the next one 0美币.
        gift(me, mine.get(8), 3);
        UserPrefs.setUserId(me);

        MyPostActivity posts = openPaged(main, R.id.tv_my_post, MyPostActivity.class, "组图9", "组图1");
        assertTrue(texts(rows(posts).get(0)).contains("3美币"));
        assertTrue(texts(rows(posts).get(1)).contains("0美币"));
        // Row 1 is 组图8, mine.get(7), which is removed once the dialog is confirmed.
        rows(posts).get(1).findViewById(R.id.tv_del).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        assertEquals("确定要删除吗?", str(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)));
        confirm.performClick();
        await(() -> rows(posts).size() == 8);
        // With 组图8 gone, 组图7 moves up to row 1 and the list shrinks to 8.
        assertTrue(texts(rows(posts).get(1)).contains("组图7"));
        // A pull puts only the newer group on top.
        post("组图10");
        pull(posts.getListView());
        await(() -> rows(posts).size() == 9);
        assertTrue(texts(rows(posts).get(0)).contains("组图10"));
        for (DiscoveryData.Group g : serverGroups(me, PhotoGroupApi.UserPhotoTab.DEFAULT)) {
            // The deleted group is also gone on the server.
            assertNotEquals(mine.get(7).id, g.id);
        }
    }

    @Test
    public void likedAndGiftedPostsArePaged() throws Exception {
        MainActivity main = loginQQ();
        // as switches the acting user and returns its id, so the posts below belong to poster.
        String me = UserPrefs.getUserId(), poster = as("poster");
        List<DiscoveryData.Group> groups = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            groups.add(post("组图" + i));
        }
        UserPrefs.setUserId(me);
        // Funds the nine gifts given from my account.
        recharge();
        for (int i = 0; i < 9; i++) {
            Got<Object> liked = new Got<>();
            PhotoGroupApi.likePhotoGroup("" + groups.get(i).id, liked);
            ok(liked);
            gift(poster, groups.get(i + 1), 1);
        }
        openPaged(main, R.id.tv_my_supered, MyZanActivity.class, "组图9", "组图1");
        openPaged(main, R.id.tv_my_gifted, MyGiftedActivity.class, "组图10", "组图2");
    }
}
