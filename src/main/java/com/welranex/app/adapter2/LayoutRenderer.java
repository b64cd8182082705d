/*
 * Renders rows by inflating the layout id from getLayoutId, wrapping the view in a
 * SparseViewHolder, and binding through onBindViewHolder. Subclasses override both getLayoutId and
 * onBindViewHolder. After each bind the holder drops its root view, so later lookups return only
 * views it has already cached.
 */
package com.welranex.app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutRenderer<Bean> implements ItemRenderer<Bean, SparseViewHolder> {

    private int layoutId = -1;
    private LayoutInflater inflater;

    @Override
    public SparseViewHolder createHolder(ViewGroup parent, View convertView, int position) {
        return createViewHolder(parent, convertView, position);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public final View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        if (inflater == null) {
            // The inflater comes from the first root's context and is reused for every later call.
            inflater = LayoutInflater.from(root.getContext());
        }
        return inflater.inflate(resource, root, attachToRoot);
    }

    public final View inflate(int resource, ViewGroup root) {
        return inflate(resource, root, false);
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        // Inflated unattached, so the adapter view attaches it itself.
        return inflate(getLayoutId(), parent);
    }

    public SparseViewHolder createViewHolder(ViewGroup parent, View convertView, int position) {
        return new SparseViewHolder(convertView);
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, Bean item, SparseViewHolder holder, int position) {
        bindAndRecycle(parent, convertView, item, holder, position);
    }

    /**
     * 绑定后清除holder的rootView引用
     */
    public final void bindAndRecycle(ViewGroup parent, View convertView, Bean item, SparseViewHolder holder, int position) {
        // Binding runs before recycle, so lookups made here still reach the root. On a reused
        // view, only ids found in an earlier bind resolve.
        onBindViewHolder(parent, convertView, item, holder, position);
        if (holder != null) {
            holder.recycle();
        }
    }

    public void onBindViewHolder(ViewGroup parent, View convertView, Bean item, SparseViewHolder holder, int position) {
    }
}
