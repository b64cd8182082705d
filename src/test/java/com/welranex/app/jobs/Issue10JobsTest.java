package com.welranex.app.jobs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentefen.DiscoveryData;
import com.welranex.app.R;
import com.welranex.app.activity.ChoosePictureActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.PhotoPreviewActivity;
import com.welranex.app.activity.PostPreviewActivity;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.ui2.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Issue10JobsTest extends JobBase {

    /** The device's image store as MediaStore answers it: one row per image file of the test. */
    public static class Images extends ContentProvider {
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images(_id integer primary key, _data text, date_modified integer)");
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("images", columns, where, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** Writes an image file into a folder and lists it in the image store; n orders them in time. */
    static File image(String folder, int n) throws Exception {
        File f = new File(Files.createTempDirectory("dcim").toFile(), folder + "/p" + n + ".jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("jpeg" + n).getBytes());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.ImageColumns.DATA, f.getPath());
        v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, n);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    static View cell(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static class Got<T> extends ResponseHandler<T> {
        volatile LoadResult<T> r;

        @Override
        public void onResponse(LoadResult<T> result) {
            r = result;
        }
    }

    static List<DiscoveryData.Group> serverGroups(String fuid, PhotoGroupApi.UserPhotoTab tab) {
        Got<DiscoveryData> got = new Got<>();
        PhotoGroupApi.getUserPhotoGroup(fuid, null, 8, tab, got);
        await(() -> got.r != null);
        return got.r.data.groups;
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0; ) {
                out.write(c);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void postAGroup() throws Exception {
        Robolectric.buildContentProvider(Images.class).create("media");
        File a = image("Camera", 1), b = image("Camera", 2), c = image("Camera", 3), d = image("Screenshots", 4);
        MainActivity main = loginQQ();
        main.findViewById(R.id.iv_discover_camera).performClick();
        ChoosePictureActivity choose = next(main, ChoosePictureActivity.class);
        AdapterView<?> grid = choose.findViewById(R.id.gv);
        await(() -> grid.getAdapter().getCount() == 4);
        choose.findViewById(R.id.ll_choose_pic).performClick();
        AdapterView<?> dirs = choose.findViewById(R.id.lv_choose_dir);
        assertEquals(Arrays.asList("所有图片", "4张图片"), texts(cell(dirs, 0)).subList(0, 2));
        assertEquals(Arrays.asList("Camera", "3张图片"), texts(cell(dirs, 2)).subList(0, 2));
        dirs.performItemClick(cell(dirs, 2), 2, 2);
        assertEquals(3, grid.getAdapter().getCount());
        cell(grid, 0).findViewById(R.id.cb).performClick();
        cell(grid, 1).findViewById(R.id.cb).performClick();
        assertEquals("完成(2/15)", text(choose, R.id.btn_next));

        cell(grid, 2).findViewById(R.id.iv).performClick();
        PhotoPreviewActivity preview = next(choose, PhotoPreviewActivity.class);
        preview.findViewById(R.id.cb).performClick();
        assertEquals("完成(3/15)", text(preview, R.id.btn_actionbar_right_0));
        preview.findViewById(R.id.btn_actionbar_right_0).performClick();
        PostPreviewActivity post = next(preview, PostPreviewActivity.class);
        AdapterView<?> photos = post.findViewById(R.id.gv);
        assertEquals(4, photos.getAdapter().getCount());

        post.findViewById(R.id.btn_next).performClick();
        assertEquals("文字内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) post.findViewById(R.id.et_post_image)).setText("海边的周末");
        assertEquals("5/30", text(post, R.id.tv_input_num));
        cell(photos, 0).findViewById(R.id.cb).performClick();
        cell(photos, 2).findViewById(R.id.cb).performClick();
        assertEquals("2张私照，共10美豆", text(post, R.id.tv_pic_price));

        cell(photos, 3).performClick();
        ChoosePictureActivity more = next(post, ChoosePictureActivity.class);
        AdapterView<?> all = more.findViewById(R.id.gv);
        await(() -> all.getAdapter().getCount() == 4);
        cell(all, 0).findViewById(R.id.cb).performClick();
        more.findViewById(R.id.btn_next).performClick();
        shadowOf(post).receiveResult(more.getIntent(), Activity.RESULT_OK, shadowOf(more).getResultIntent());
        assertEquals(5, photos.getAdapter().getCount());

        post.findViewById(R.id.btn_next).performClick();
        await(post::isFinishing);
        settle();
        assertTrue(choose.isFinishing());
        assertEquals("海边的周末", texts(main).get(3));

        String me = UserPrefs.getUserId();
        UserPrefs.clearUser(main);
        List<DiscoveryData.Group> mine = serverGroups(me, PhotoGroupApi.UserPhotoTab.DEFAULT);
        assertEquals(1, mine.size());
        assertEquals("海边的周末", mine.get(0).desc);
        List<File> sent = Arrays.asList(c, b, a, d);
        for (int i = 0; i < 4; i++) {
            DiscoveryData.Ph p = mine.get(0).photos.get(i);
            assertEquals(i == 0 || i == 2 ? 1 : 0, p.fee);
            assertArrayEquals(Files.readAllBytes(sent.get(i).toPath()), get(p.surl));
        }
    }
}
