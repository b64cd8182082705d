/*
 * Shows gifts with name, price in 豆 and a local icon chosen by id, and tracks one selected
 * position that gets a highlighted background. applySelection stores that position and enables or
 * disables gift sending on the hosting GroupDetailActivity or ChatActivity, with -1 meaning
 * nothing is selected. getSelectedGiftId maps the stored position back to the gift's id.
 */
package com.welranex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.fentefen.GiftData;
import com.welranex.app.R;
import com.welranex.app.activity.ChatActivity;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

public class GiftAdapter extends ViewHolderAdapter<GiftData.Item> {
    /**
     * A list position, not a gift id; -1 means no selection.
     */
    private int selectedPosition=-1;

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_all_gift_item;
    }

    @Override
    public void bindView(ViewGroup parent, View view, GiftData.Item item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        holder.setText(R.id.gift_title,item.name);
        holder.setText(R.id.gift_price,item.price+"豆");
        holder.setImageResource(R.id.gift_img,getGiftIcon(item.id));
        // The background is set in both branches so a recycled view never keeps the highlight.
        if(position == selectedPosition) {
            holder.findView(R.id.gif_item_view).setBackgroundResource(R.drawable.gift_rect_bg_shape);
        } else {
            holder.findView(R.id.gif_item_view).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * A context of any other type gets no enable call; pass notify as false when the caller
     * redraws the list itself.
     */
    public void applySelection(int position, boolean notify, Context context) {
        this.selectedPosition = position;
        if (this.selectedPosition == -1) {
            if (context instanceof GroupDetailActivity) {
                ((GroupDetailActivity) context).setGiftSendEnabled(false);
            } else if (context instanceof ChatActivity) {
                ((ChatActivity) context).setGiftSendEnabled(false);
            }
        } else {
            if (context instanceof GroupDetailActivity) {
                ((GroupDetailActivity) context).setGiftSendEnabled(true);
            } else if (context instanceof ChatActivity) {
                ((ChatActivity) context).setGiftSendEnabled(true);
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void selectItem(int position) {
        applySelection(position, true, requireContext());
    }

    public int getSelectedGiftId() {
        // Returns -1 when nothing is selected or the list is empty; otherwise it returns the id of
        // the item at the stored position.
        return selectedPosition == -1 || getCount() == 0 ? -1 : getItemAt(selectedPosition).id;
    }

    /**
     * Ids 1 and 3 to 8 each have their own drawable; any other id, 2 included, falls back to the
     * ring icon.
     */
    static int getGiftIcon(int id) {
        return  id==1?R.drawable.test_gift_flower:
                id==3?R.drawable.test_gift_kouhong:
                id==4?R.drawable.test_gift_heart:
                id==5?R.drawable.test_gift_love:
                id==6?R.drawable.test_gift_box:
                id==7?R.drawable.test_gift_play:
                id==8?R.drawable.test_gift_shoe:
                R.drawable.test_gift_ring;
    }
}
