/*
 * Shows each item as one line of text in the row layout's tv view, using the TextFormatter when
 * one was given and toString otherwise; with no formatter, a null item throws in toText.
 */
package com.welranex.app.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

public class SimpleListAdapter<T> extends ViewHolderAdapter<T> {

    public interface TextFormatter<T1> {
        public String format(T1 item);
    }

    private TextFormatter<T> formatter;

    public SimpleListAdapter(TextFormatter<T> formatter) {
        this.formatter = formatter;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_simple_list_adapter;
    }

    @Override
    public void bindView(ViewGroup parent, View view, T item, SparseViewHolder holder, int position) {
        holder.getTextView(R.id.tv).setText(toText(item));
    }

    public String toText(T item) {
        if (formatter != null) {
            return formatter.format(item);
        }

        return item.toString();
    }
}
