/*
 * Robolectric checks of helpers that several screens rely on: adapters and dividers, row
 * backgrounds, image loading on recycled rows, date, result and crash utilities, grid spacing,
 * relative layout rules and the status bar. Every test works from the one Activity in the field
 * and builds its own views and adapters from it. Tests that change process-wide statics put them
 * back in a finally block.
 */
package com.welranex.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter.divider.LinearDividerHelper;
import com.welranex.app.adapter2.DividerAdapter;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.decoration.GridSpacingDecoration;
import com.welranex.app.jobs.JobBase;
import com.welranex.app.statusbar.StatusBarUtil;
import com.welranex.app.util.ActivityResultDispatcher;
import com.welranex.app.util.CrashHandler;
import com.welranex.app.util.DateUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.view.layout.reletivelayout.SRelativeLayout;
import com.welranex.app.widget.adapter.ActionSheetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens and their helpers rest on that no single job covers. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a freshly set-up
     * Activity and no views carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fills an ActionSheetAdapter with plain strings; later replaceAll calls on such an adapter
     * are what LinearDividerHelper reacts to.
     */
    private ActionSheetAdapter sheet(String... items) {
        ActionSheetAdapter adapter = new ActionSheetAdapter();
        adapter.replaceAll(Arrays.asList(items));
        return adapter;
    }

    /**
     * Reads the drawable resource the row's background was created from through Robolectric's
     * shadow, since the drawable object itself does not expose it.
     */
    private int background(ActionSheetAdapter adapter, int position) {
        View row = adapter.getView(position, null, new FrameLayout(activity));
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dividersStandBetweenItems() {
        // Three items become five rows: item, divider, item, divider, item. Even positions map to
        // items (2 gives "b", 4 gives "c"), and odd positions are dividers with no item and id -2.
        DividerAdapter divided = new DividerAdapter(sheet("a", "b", "c"));
        assertEquals(5, divided.getCount());
        assertEquals("b", divided.getItem(2));
        assertNull(divided.getItem(3));
        assertEquals("c", ((TextView) divided.getView(4, null, new FrameLayout(activity))).getText().toString());
        assertEquals(-2, divided.getItemId(1));
        // An empty source gives zero rows, not a lone divider.
        assertEquals(0, new DividerAdapter(sheet()).getCount());
    }

    @Test
    public void actionSheetRowsAreRoundedByPosition() {
        // The first row uses the drawable rounded at the start, the last row the one rounded at
        // the end and middle rows the centre one, while a single row uses the drawable rounded at
        // both ends.
        ActionSheetAdapter three = sheet("a", "b", "c");
        assertEquals(R.drawable.selector_action_sheet_item_back_start_stlib, background(three, 0));
        assertEquals(R.drawable.selector_action_sheet_item_back_center_stlib, background(three, 1));
        assertEquals(R.drawable.selector_action_sheet_item_back_end_stlib, background(three, 2));
        assertEquals(R.drawable.selector_action_sheet_item_back_both_stlib, background(sheet("x"), 0));
    }

    @Test
    public void smallPhotoLoadsAndARecycledRowKeepsItsOwnImage() throws Exception {
        // A 4×4 PNG written with desktop ImageIO checks that loadScaledBitmap still returns a
        // bitmap for an image far smaller than its 180×180 target.
        File f = File.createTempFile("pic", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", f);
        assertNotNull(ImageUtils.loadScaledBitmap(f.getPath(), 180, 180));

        ImageView row = new ImageView(activity);
        Bitmap loaded = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), other = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        row.setImageBitmap(loaded);
        // The listener's transform always makes a 3×3 bitmap, so that result is easy to tell apart
        // from both bitmaps the row is given.
        new ImageUtils.ImageDisplayListener((uri, view, b) -> Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888))
                .onLoadingComplete("file:///row" + System.nanoTime(), row, loaded);
        row.setImageBitmap(other); // the row is reused for another item before the round image is ready
        // The test waits until a task posted to the background later has run, then idles the main
        // looper; by then the listener's earlier work has had its chance to reach the row.
        boolean[] processed = {false};
        ThreadUtils.postToBackground(() -> processed[0] = true);
        JobBase.await(() -> processed[0]);
        shadowOf(getMainLooper()).idle();
        // The recycled row must keep the bitmap of its new item instead of the 3×3 result made for
        // the old one.
        assertSame(other, ((BitmapDrawable) row.getDrawable()).getBitmap());
    }

    @Test
    public void sameDayOfAnotherYearIsNotToday() {
        // Same month and day one year back must not count as today, so isToday has to compare the
        // year as well.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertFalse(DateUtils.isToday(lastYear.getTime()));
        assertTrue(DateUtils.isToday(new Date()));
    }

    @Test
    public void resultWithNoCallbackIsLeftUnconsumed() {
        // Request code 1 has no registered callback, so dispatchResult must answer false.
        assertFalse(new ActivityResultDispatcher().dispatchResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void crashOnAnOldDeviceStillReachesTheDefaultHandler() {
        // The default handler and SDK_INT are process-wide statics that later tests read, so both
        // are saved here and restored in the finally block.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] got = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            RuntimeException crash = new RuntimeException("crash");
            // install() is expected to hand the crash on to the default handler set above, so the
            // very same exception object must reach it on SDK 19.
            CrashHandler.install().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, got[0]);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void rowPartsTakeClicksAndLinearDividersFollowTheList() {
        FrameLayout row = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.iv);
        row.addView(icon);
        // setOnClickListener answers the view it found by id, here the icon.
        assertSame(icon, new SparseViewHolder(row).setOnClickListener(R.id.iv, v -> { }));

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        ActionSheetAdapter items = sheet("a", "b");
        // The helper follows later changes to the adapter: once it empties, the box's first child
        // is hidden, and it is shown again when an item comes back.
        new LinearDividerHelper(box, items, null);
        items.replaceAll(Collections.<String>emptyList());
        assertEquals(View.GONE, box.getChildAt(0).getVisibility());
        items.replaceAll(Arrays.asList("c"));
        assertEquals(View.VISIBLE, box.getChildAt(0).getVisibility());
    }

    @Test
    public void horizontalGridSpacesOnlyItsFirstColumnOnTheLeft() {
        RecyclerView grid = new RecyclerView(activity);
        // With two rows laid out horizontally, positions 0 and 1 fill the first column, so only
        // they get the 10 px left spacing and positions 2 to 5 get 0.
        grid.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false));
        GridSpacingDecoration spacing = new GridSpacingDecoration(0);
        spacing.setColumnSpacing(10);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(activity)) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 6;
            }
        });
        // Measuring and laying out at 600×400 creates the item views, so findViewByPosition can
        // return them for getItemOffsets.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 400);
        List<Integer> lefts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Rect r = new Rect();
            spacing.getItemOffsets(r, grid.getLayoutManager().findViewByPosition(i), grid, null);
            lefts.add(r.left);
        }
        assertEquals(Arrays.asList(10, 10, 0, 0, 0, 0), lefts);
    }

    @Test
    public void relativeRulesReachingBeforeTheFirstChildSkipIt() {
        // The rules attribute is applied to each child as it is added. The test needs only that
        // adding the first two children does not fail and that the third child ends up BELOW the
        // first child's id.
        SRelativeLayout box = new SRelativeLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.rules, "-b#-2").build());
        View first = new View(activity);
        View third = new View(activity);
        box.addView(first);
        box.addView(new View(activity));
        box.addView(third);
        assertEquals(first.getId(), ((RelativeLayout.LayoutParams) third.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
    }

    @Test
    public void statusBarKeepsContentBelowItWithTheIconsAskedFor() {
        activity.setContentView(new FrameLayout(activity));
        // With the last argument false, the light status bar flag is expected to stay clear, and
        // the content's first child must fit system windows so it stays below the bar.
        StatusBarUtil.setStatusBarColor(activity, Color.WHITE, false);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
