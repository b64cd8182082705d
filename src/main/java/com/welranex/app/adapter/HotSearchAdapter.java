/*
 * Lays out search keywords as text cells, turning each item into a string with the supplied
 * Transformer or, when none is given, with toString().
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.ListUtils;

public class HotSearchAdapter<T> extends ViewHolderAdapter<T> {
    ListUtils.Transformer<T, String> textConverter;

    public HotSearchAdapter(ListUtils.Transformer<T, String> converter) {
        this.textConverter = converter;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_hot_search;
    }

    @Override
    public void bindView(ViewGroup parent, View view, T item, SparseViewHolder holder, int position) {
        // Without a converter the item must be non-null.
        String text = textConverter != null ? textConverter.transform(item) : item.toString();
        holder.getTextView(R.id.tv).setText(text);
        // grid divider lines: no vertical one after every fourth item, horizontal ones only in the first row
        holder.findView(R.id.v_v).setVisibility((position + 1) % 4 != 0 ? View.VISIBLE : View.INVISIBLE);
        // Positions 0 to 3 form the first row of four. Position 4 hides v_h, and position 7 also
        // hides v_v because (7 + 1) % 4 is 0.
        holder.findView(R.id.v_h).setVisibility(position <= 3 ? View.VISIBLE : View.INVISIBLE);
    }
}
