package com.welranex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.welranex.app.R;
import com.welranex.app.activity.ChoosePictureActivity;
import com.welranex.app.adapter2.LayoutRenderer;
import com.welranex.app.adapter2.MultiTypeAdapter;
import com.welranex.app.adapter2.SparseViewHolder;

/**
 * View type 0 is a picture with a checkbox; type 1 is the trailing "add picture" slot.
 */
public class PreviewPictureAdapter extends MultiTypeAdapter<PreviewPictureAdapter.PreviewItem, SparseViewHolder> {

    private int pickMode;

    public PreviewPictureAdapter(int pickMode) {
        this.pickMode = pickMode;
        addRenderer(0, new LayoutRenderer<PreviewPictureAdapter.PreviewItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_preview_picture;
            }

            @Override
            public void onBindViewHolder(ViewGroup parent, View convertView, final PreviewItem item, SparseViewHolder viewHolder, int position) {
                viewHolder.loadImage(R.id.iv, item.path);
                // The old listener is removed first so setChecked on a recycled view does not
                // write into the previous item.
                viewHolder.getCheckBox(R.id.cb).setOnCheckedChangeListener(null);
                viewHolder.getCheckBox(R.id.cb).setChecked(item.selected);
                viewHolder.getCheckBox(R.id.cb).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.selected = isChecked;
                        notifySelectionChanged();
                    }
                });
            }
        });

        addRenderer(1, new LayoutRenderer<PreviewPictureAdapter.PreviewItem>() {

            @Override
            public int getLayoutId() {
                return R.layout.adapter_preview_picture;
            }

            @Override
            public void onBindViewHolder(ViewGroup parent, View convertView, PreviewItem item, SparseViewHolder viewHolder, int position) {
                viewHolder.getImageView(R.id.iv).setImageResource(R.drawable.add_pic);
                viewHolder.getCheckBox(R.id.cb).setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // super.getCount excludes the add slot, so with 12 pictures up to 3 more
                        // can be picked.
                        int max = maxPictures - PreviewPictureAdapter.super.getCount();
                        ChoosePictureActivity.launch((Activity) v.getContext(), max, 2);
                    }
                });
            }
        });
    }

    protected void notifySelectionChanged() {

    }
    int maxPictures = 15;

    @Override
    public Object getItem(int position) {
        // The add slot has no backing item, so getItem returns null there.
        if (super.getCount() < maxPictures && getCount() == position + 1) {
            return null;
        }
        return super.getItem(position);
    }

    // below the limit an extra "add picture" slot is shown at the end
    @Override
    public int getCount() {
        // 3 pictures give a count of 4, with the add slot at position 3. At 15 or more the count
        // is capped at 15 and the add slot disappears.
        if (super.getCount() < maxPictures) {
            return super.getCount() + 1;
        } else {
            return maxPictures;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This must match the add-slot test in getItem so type 1 never gets a real item.
        if ((super.getCount() < maxPictures) && getCount() == position + 1) {
            return 1;
        }
        return 0;
    }

    public static class PreviewItem {
        public boolean selected;
        public String path;

        public PreviewItem(boolean selected, String path) {
            this.selected = selected;
            this.path = path;
        }
    }
}
