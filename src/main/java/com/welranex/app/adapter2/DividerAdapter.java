/*
 * Presents an inner BaseListAdapter with a divider between each pair of items: even positions map
 * to inner items and odd positions are dividers. That gives 2n−1 positions for n items. Becoming
 * the inner adapter's parent makes inner notifications reach this adapter's observers.
 */
package com.welranex.app.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welranex.app.R;
import com.welranex.app.util.AppUtils;

/**
 * 包裹了其他Adapter的Adapter，在各项之间（奇数位置）插入分隔条
 */
public class DividerAdapter extends BaseListAdapter {
    private BaseListAdapter innerAdapter;
    private int dividerColor = AppUtils.getColor(R.color.list_divider_region);
    private int dividerHeight = AppUtils.dpToPx(6);

    public DividerAdapter(BaseListAdapter innerAdapter) {
        innerAdapter.setParentAdapter(this);
        this.innerAdapter = innerAdapter;
    }

    public boolean isDivider(int pos) {
        return (pos % 2 == 1);
    }

    @Override
    public int getCount() {
        // 3 items give 5 positions. 0 items would give -1, which is clamped to 0.
        int count = innerAdapter.getCount() * 2 - 1;
        if (count < 0) {
            return 0;
        } else {
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        if (isDivider(position)) {
            return null;
        } else {
            // Even position p maps to inner index p/2. For p = 4, (4+1)/2 = 2 in integer division.
            int index = (position + 1) / 2;
            return innerAdapter.getItem(index);
        }
    }

    @Override
    public long getItemId(int position) {
        if (isDivider(position)) {
            return -2;
        } else {
            return innerAdapter.getItemId((position + 1) / 2);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isDivider(position)) {
            // A divider is built once, and after that it arrives as convertView, since dividers
            // have their own view type.
            if (convertView == null) {
                View divider = new View(parent.getContext());
                divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dividerHeight));
                divider.setBackgroundColor(dividerColor);
                convertView = divider;
            }
        } else {
            int index = (position + 1) / 2;
            convertView = innerAdapter.getView(index, convertView, parent);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (isDivider(position)) {
            // Dividers take the type just past the inner ones: with 2 inner types, items use 0 and
            // 1 and dividers use 2.
            return innerAdapter.getViewTypeCount();
        } else {
            return innerAdapter.getItemViewType((position + 1) / 2);
        }
    }

    @Override
    public int getViewTypeCount() {
        return innerAdapter.getViewTypeCount() + 1;
    }
}
