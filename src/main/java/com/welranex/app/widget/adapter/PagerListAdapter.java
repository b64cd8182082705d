/*
 * Feeds a ViewPager from a list and hands page creation and binding to a PageRenderer, which must
 * be set before the pager asks for pages. instantiateItem caches each page view by position, and
 * destroyItem uses that cache to remove the view again.
 */
package com.welranex.app.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerListAdapter<T> extends PagerAdapter {
    private List<T> items;
    private int lastPosition = -1;

    public void setFallbackCount(int fallbackCount) {
        this.fallbackCount = fallbackCount;
    }

    private int fallbackCount;
    private SparseArray<View> viewCache = new SparseArray<View>();
    private boolean noCache;

    public View getCachedView(int position) {
        return viewCache.get(position);
    }

    public PagerListAdapter() {
    }

    /**
     * Does not notify the pager; callers call notifyDataSetChanged after changing the list.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        // With no items the pager still shows fallbackCount pages, each bound with a null item.
        return items != null ? items.size() : fallbackCount;
    }

    private T getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    PageRenderer<T> renderer;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewCache.get(position);
        T item = null;
        // Positions past the list end get a null item instead of an exception.
        if (position < getCount()) {
            item = getItem(position);
        }

        if (view == null) {
            view = createView(container, item, position);
            if (!noCache) {
                viewCache.put(position, view);
            }
        }

        // lastPosition is the page instantiated just before this one, or -1 for the first. Because
        // the pager also builds neighbour pages, it need not be the page the user saw last.
        bindView(container, view, item, position, lastPosition);

        lastPosition = position;

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewCache.get(position));
        viewCache.remove(position);
    }

    public View createView(final ViewGroup parent, T item, int position) {
        return renderer != null ? renderer.createView(parent, item, position) : null;
    }

    public void bindView(ViewGroup parent, View view, T item, int position, int lastPosition) {
        if (renderer != null) {
            renderer.bindView(parent, view, item, position, lastPosition);
        }
    }

    public void setRenderer(PageRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public interface PageRenderer<T> {
        public View createView(final ViewGroup parent, T item, int position);

        public void bindView(ViewGroup parent, View view, T item, int position, int lastPosition);
    }
}
