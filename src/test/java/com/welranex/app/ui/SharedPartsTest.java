package com.welranex.app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter2.DividerAdapter;
import com.welranex.app.widget.adapter.ActionSheetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the list screens rest on that no single job covers. */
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
}
