/*
 * Binds a list of image URL strings, loading each string into the iv view of the
 * adapter_flower_user_icon layout.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

public class FlowerUserIconAdapter extends ViewHolderAdapter<String> {

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_flower_user_icon;
    }

    @Override
    public void bindView(ViewGroup parent, View view, String url, SparseViewHolder holder, int position) {
        super.bindView(parent, view, url, holder, position);
        holder.loadImage(R.id.iv, url);
    }
}
