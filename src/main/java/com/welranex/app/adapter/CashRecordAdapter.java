/*
 * Fills one row of the adapter_get_cash layout from a CashRecordBean.list entry, showing its
 * status text, time and price.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.bean.CashRecordBean;

/**
 * 提现记录
 */
public class CashRecordAdapter extends ViewHolderAdapter<CashRecordBean.list> {

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_get_cash;
    }

    @Override
    public void bindView(ViewGroup parent, View view, CashRecordBean.list item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        holder.getTextView(R.id.tv_action_name).setText(item.getStatus());
        holder.getTextView(R.id.tv_action_date).setText(item.time);
        // Appending an empty string turns price into text, so setText always receives a
        // CharSequence whatever type price has.
        holder.getTextView(R.id.tv_action_num).setText(item.price + "");
    }
}
