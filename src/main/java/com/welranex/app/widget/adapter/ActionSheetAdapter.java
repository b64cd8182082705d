/*
 * Renders a list of strings as action sheet rows and reports taps to an optional
 * ItemClickListener. createView builds each row in code, and bindView sets the text, a background
 * shape chosen by position and the tap handler.
 */
package com.welranex.app.widget.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter2.BaseListAdapter;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.AppUtils;

public class ActionSheetAdapter extends ViewHolderAdapter<String> {
    private ItemClickListener clickListener;

    @Override
    public View createView(final ViewGroup group, int viewType) {
        TextView view = new TextView(group.getContext());
        // Fixed 45dp row height, converted to pixels for the current screen.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45)));

        view.setTextColor(group.getContext().getResources().getColor(R.color.action_sheet_item_text_color));

        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // This placeholder is replaced in bindView each time the row is bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    @Override
    public void bindView(final ViewGroup group, final View view, String item, SparseViewHolder holder, final int position) {
        TextView textView = (TextView) view;
        textView.setText(item);
        // The single-row case is tested first because one row is both first and last; e.g. with
        // three rows, 0 gets the start shape, 1 center and 2 end.
        if (getCount() == 1) {
            textView.setBackgroundResource(R.drawable.selector_action_sheet_item_back_both_stlib);
        } else if (position == getCount() - 1) {
            textView.setBackgroundResource(R.drawable.selector_action_sheet_item_back_end_stlib);
        } else if (position == 0) {
            textView.setBackgroundResource(R.drawable.selector_action_sheet_item_back_start_stlib);
        } else {
            textView.setBackgroundResource(R.drawable.selector_action_sheet_item_back_center_stlib);
        }

        // Set on every bind so a reused row reports its current position; the adapter itself is
        // passed so the listener can look up the item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(group, view, position, ActionSheetAdapter.this);
                }
            }
        });
    }

    public interface ItemClickListener {
        public void onItemClick(ViewGroup parent, View view, int position, BaseListAdapter adapter);
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
