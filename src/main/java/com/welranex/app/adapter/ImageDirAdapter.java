/*
 * Lists image folders, each a Pair of folder name and image paths: the first path is the preview
 * and the number of paths labels the row.
 */
package com.welranex.app.adapter;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

import java.util.List;

/**
 * 图片选择文件夹列表适配器
 */
public class ImageDirAdapter extends ViewHolderAdapter<Pair<String, List<String>>> {

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_image_choose_dir;
    }

    @Override
    public void bindView(ViewGroup parent, View view, Pair<String, List<String>> item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        // A null or empty path list passes null to loadImage instead of indexing, so folders
        // without images still bind.
        holder.loadImage(R.id.iv_preview, null == item.second || item.second.size() <= 0 ? null : item.second.get(0));
        holder.getTextView(R.id.tv_dir_name).setText(item.first);
        // A null path list reads as 0 images.
        holder.getTextView(R.id.tv_pic_num).setText(null != item.second ? item.second.size() + "张图片" : "0张图片");
    }
}
