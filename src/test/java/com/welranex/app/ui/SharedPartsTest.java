package com.welranex.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter2.DividerAdapter;
import com.welranex.app.jobs.JobBase;
import com.welranex.app.util.ActivityResultDispatcher;
import com.welranex.app.util.CrashHandler;
import com.welranex.app.util.DateUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.widget.adapter.ActionSheetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens and their helpers rest on that no single job covers. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ActionSheetAdapter sheet(String... items) {
        ActionSheetAdapter adapter = new ActionSheetAdapter();
        adapter.replaceAll2(Arrays.asList(items));
        return adapter;
    }

    private int background(ActionSheetAdapter adapter, int position) {
        View row = adapter.getView(position, null, new FrameLayout(activity));
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dividersStandBetweenItems() {
        DividerAdapter divided = new DividerAdapter(sheet("a", "b", "c"));
        assertEquals(5, divided.getCount());
        assertEquals("b", divided.getItem(2));
        assertNull(divided.getItem(3));
        assertEquals("c", ((TextView) divided.getView(4, null, new FrameLayout(activity))).getText().toString());
        assertEquals(-2, divided.getItemId(1));
        assertEquals(0, new DividerAdapter(sheet()).getCount());
    }

    @Test
    public void actionSheetRowsAreRoundedByPosition() {
        ActionSheetAdapter three = sheet("a", "b", "c");
        assertEquals(R.drawable.selector_action_sheet_item_back_start_stlib, background(three, 0));
        assertEquals(R.drawable.selector_action_sheet_item_back_center_stlib, background(three, 1));
        assertEquals(R.drawable.selector_action_sheet_item_back_end_stlib, background(three, 2));
        assertEquals(R.drawable.selector_action_sheet_item_back_both_stlib, background(sheet("x"), 0));
    }

    @Test
    public void smallPhotoLoadsAndARecycledRowKeepsItsOwnImage() throws Exception {
        File f = File.createTempFile("pic", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", f);
        assertNotNull(ImageUtils.loadScaledBitmap(f.getPath(), 180, 180));

        ImageView row = new ImageView(activity);
        Bitmap loaded = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), other = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        row.setImageBitmap(loaded);
        new ImageUtils.ImageDisplayListener((uri, view, b) -> Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888))
                .onLoadingComplete("file:///row" + System.nanoTime(), row, loaded);
        row.setImageBitmap(other); // the row is reused for another item before the round image is ready
        boolean[] processed = {false};
        ThreadUtils.postToBackground(() -> processed[0] = true);
        JobBase.await(() -> processed[0]);
        shadowOf(getMainLooper()).idle();
        assertSame(other, ((BitmapDrawable) row.getDrawable()).getBitmap());
    }

    @Test
    public void sameDayOfAnotherYearIsNotToday() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertFalse(DateUtils.isToday(lastYear.getTime()));
        assertTrue(DateUtils.isToday(new Date()));
    }

    @Test
    public void resultWithNoCallbackIsLeftUnconsumed() {
        assertFalse(new ActivityResultDispatcher().dispatchResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void crashOnAnOldDeviceStillReachesTheDefaultHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] got = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            RuntimeException crash = new RuntimeException("crash");
            CrashHandler.install().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, got[0]);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
