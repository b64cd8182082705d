/*
 * Caches a row's child views by id in a SparseArray, so a view found once is served from the cache
 * afterward. Its typed getters and setters cast the found view. recycle drops the root: cached ids
 * keep working, but an id not yet cached throws.
 */
package com.welranex.app.adapter2;

import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.app.util.ImageUtils;

public class SparseViewHolder {
    private View rootView;
    private SparseArray<View> views;

    public SparseViewHolder(View rootView) {
        this.views = new SparseArray<>();
        this.rootView = rootView;
    }

    public void recycle() {
        this.rootView = null;
    }

    public View findView(int id) {
        // The cache is checked first, then the root. The result of findViewById is stored even
        // when it is null.
        View rt = views.get(id);
        if (rt != null) {
            return rt;
        } else {
            if (rootView != null) {
                rt = rootView.findViewById(id);
                views.put(id, rt);
            } else {
                throw new RuntimeException("SparseViewHolder:rootView引用已经被清除");
            }
        }
        return rt;
    }

    /**
     * The helpers below cast the found view and throw ClassCastException if the id belongs to
     * another widget type.
     */
    public TextView setText(int id, CharSequence text) {
        TextView rt = getTextView(id);
        rt.setText(text);
        return rt;
    }

    public View setOnClickListener(int id, View.OnClickListener l) {
        View rt = findView(id);
        rt.setOnClickListener(l);
        return rt;
    }

    public ImageView setImageResource(int id, int resourceId) {
        ImageView imageView = getImageView(id);
        imageView.setImageResource(resourceId);
        return imageView;
    }

    public ImageView loadImage(int id, String url) {
        ImageView imageView = getImageView(id);
        // Loading is handed to ImageUtils with the URL as given.
        ImageUtils.display(imageView, url);
        return imageView;
    }

    public GridView getGridView(int id) {
        return (GridView) findView(id);
    }

    public TextView getTextView(int id) {
        return (TextView) findView(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) findView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) findView(id);
    }

}
