/*
 * Shows a list of images by casting each raw item to a String URL and displaying it in iv with
 * queueup_defalut as the placeholder.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.ImageUtils;

public class MeContributionAdapter extends ViewHolderAdapter {
    @Override
    public int getLayoutRes() {
        return R.layout.adapter_me_contri;
    }

    @Override
    public void bindView(ViewGroup parent, View view, Object item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        ImageView ivIcon = holder.getImageView(R.id.iv);
        // The adapter is raw-typed, so any item that is not a String throws ClassCastException
        // here.
        ImageUtils.display(ivIcon, (String) item, new ImageUtils.DisplayPlaceholders().setPlaceholder(R.drawable.queueup_defalut));
    }
}
