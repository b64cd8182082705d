/*
 * Grid adapter whose cells are plain ImageViews of one configurable width and height, cropped to
 * fill. Subclasses override getImageKey to map an item to an Integer drawable resource id or a
 * String image source, and toText for the content description. By default the item itself is the
 * key. Clicks go to an optional listener together with the item and its position.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.ImageUtils;

/**
 * 固定大小的图片格子。图片来自 getImageKey：String 按url/路径加载，Integer 按资源id显示。
 */
public class AutoFitAdapter<T> extends ViewHolderAdapter<T> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int arrayIndex, T item);
    }

    /**
     * These sizes feed AbsListView.LayoutParams on every bind, so a setter call takes effect when
     * cells are next bound.
     */
    private int itemWidth;
    private int itemHeight;
    private OnItemClickListener<T> onItemClickListener;

    public AutoFitAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * This setter returns the adapter, so width and height can be chained.
     */
    public AutoFitAdapter<T> setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        return this;
    }

    public AutoFitAdapter<T> setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The default returns the item unchanged. bindView uses it as a resource id if it is an
     * Integer and otherwise casts it to String, so any other item type throws ClassCastException
     * unless this method is overridden.
     */
    public Object getImageKey(T item) {
        return item;
    }

    /**
     * Used as the cell's content description.
     */
    public String toText(T item) {
        return String.valueOf(item);
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final T item, SparseViewHolder holder, final int position) {
        ImageView imageView = (ImageView) view;
        // Set on every bind, since the size may have changed since the cell was created.
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        imageView.setContentDescription(toText(item));
        Object key = getImageKey(item);
        // Integer keys are drawable resources set directly. Everything else goes through
        // ImageUtils.display, and a null key passes the String cast as null.
        if (key instanceof Integer) {
            imageView.setImageResource((Integer) key);
        } else {
            ImageUtils.display(imageView, (String) key);
        }
        // A new listener on each bind captures this row's position and item. The listener field is
        // read at click time, so a listener set after binding still receives clicks.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, item);
                }
            }
        });
    }
}
