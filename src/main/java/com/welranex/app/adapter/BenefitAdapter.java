/*
 * Income list that mixes two row kinds in one item list: String items are date headers and
 * UserIncomeData.Item items are single income entries. getItemViewType maps them to types 0 and 1.
 * createView then inflates the matching layout, and a recycled view is reused only for the same
 * kind.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.fentefen.UserIncomeData;
import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

/**
 * 收益列表：String 条目是日期标题，UserIncomeData.Item 条目是一笔收益
 */
public class BenefitAdapter extends ViewHolderAdapter<Object> {

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a String falls to type 1, and bindView casts it to
        // UserIncomeData.Item.
        return getItem(position) instanceof String ? 0 : 1;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        return inflate(viewType == 0 ? R.layout.adapter_benefit_date : R.layout.adapter_benefit, parent);
    }

    @Override
    public void bindView(ViewGroup parent, View view, Object item, SparseViewHolder holder, int position) {
        if (item instanceof String) {
            holder.setText(R.id.tv_date, (String) item);
        } else {
            UserIncomeData.Item income = (UserIncomeData.Item) item;
            holder.loadImage(R.id.iv, income.img);
            holder.setText(R.id.tv_name, income.name);
            // Amount and unit are joined with no space. A price of 5 with unit "币", for example,
            // shows "+5币".
            holder.setText(R.id.tv_price, "+" + income.price + income.unit);
            holder.setText(R.id.tv_time, income.time);
        }
    }
}
