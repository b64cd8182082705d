package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

/**
 * Recharge options with a single selected row, which starts at index 0.
 */
public class RechargeAdapter extends ViewHolderAdapter<RechargeAdapter.RechargeItem> {

    public static class RechargeItem {
        public final String title;
        public final String subtitle;
        public final String hint;

        public RechargeItem(String title, String hint) {
            this(title, null, hint);
        }

        public RechargeItem(String title, String subtitle, String hint) {
            this.title = title;
            this.subtitle = subtitle;
            this.hint = hint;
        }
    }

    /**
     * payType 0 recolours the background and all three texts by selection; any other value changes
     * only the background.
     */
    int payType;

    int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * There is no range check; an index outside the list leaves no row highlighted. The full
     * rebind moves the highlight.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public RechargeAdapter(int payType) {
        this.payType = payType;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_recharge;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final RechargeItem item, SparseViewHolder viewHolder, final int position) {
        super.bindView(parent, convertView, item, viewHolder, position);
        // A null field hides its TextView with GONE, so the row closes up around it.
        viewHolder.setText(R.id.tv_0, item.title).setVisibility(item.title == null?View.GONE : View.VISIBLE);
        viewHolder.setText(R.id.tv_1, item.subtitle).setVisibility(item.subtitle == null?View.GONE : View.VISIBLE);
        viewHolder.setText(R.id.tv_2, item.hint).setVisibility(item.hint != null?View.VISIBLE : View.GONE);
        if (payType == 0) {
            convertView.setBackgroundResource(selectedIndex == position?R.drawable.zhifu_bg_select:R.drawable.zhifu_bg_normal);
            viewHolder.getTextView(R.id.tv_0).setTextColor(selectedIndex == position?requireResources().getColor(R.color.pay_item_text_0_select):requireResources().getColor(R.color.pay_item_text_0_normal));
            viewHolder.getTextView(R.id.tv_1).setTextColor(selectedIndex == position?requireResources().getColor(R.color.pay_item_text_1_select):requireResources().getColor(R.color.pay_item_text_1_normal));
            viewHolder.getTextView(R.id.tv_2).setTextColor(selectedIndex == position?requireResources().getColor(R.color.pay_item_text_2_select):requireResources().getColor(R.color.pay_item_text_2_normal));
        } else {
            convertView.setBackgroundResource(selectedIndex == position?R.drawable.zhifu_type_select:R.drawable.zhifu_bg_normal);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(position);
            }
        });
    }
}
