/*
 * Draws one small square dot per FlaggedItem: createView builds a bare ImageView in code instead
 * of inflating a layout, and bindView shows the focus drawable when the item is flagged and the
 * normal drawable otherwise.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welranex.app.R;
import com.welranex.app.selection.FlaggedItem;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.AppUtils;

public class BannerDotAdapter extends ViewHolderAdapter {
    /**
     * Edge length of every dot in pixels, converted once from 6 dp when the adapter is created and
     * used for both width and height.
     */
    int dotSize = AppUtils.dpToPx(6);

    @Override
    public View createView(ViewGroup parent, int type) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));
        return imageView;
    }

    @Override
    public void bindView(ViewGroup parent, View view, Object item, SparseViewHolder holder, int position) {
        FlaggedItem flaggedItem = (FlaggedItem) item;
        ImageView imageView = (ImageView) view;
        // Both branches set an image, so a recycled dot never keeps the previous item's state.
        if (flaggedItem.isFlagged()) {
            imageView.setImageResource(R.drawable.banner_dot_focus_stlib);
        } else {
            imageView.setImageResource(R.drawable.banner_dot_normal_stlib);
        }
    }
}
