/*
 * Base for adapters whose rows use a SparseViewHolder. createView inflates getLayoutRes unless it
 * is -1, createHolder wraps the view, and bindView routes to bindViewHolder for subclasses to
 * fill. getView recycles the holder after every bind, so view lookups must happen inside
 * bindViewHolder.
 */
package com.welranex.app.adapter2;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewHolderAdapter<Bean> extends BaseListAdapter<Bean, SparseViewHolder> {

    @Override
    public void onBindView(View convertView, SparseViewHolder holder, int position) {
        super.onBindView(convertView, holder, position);
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, Bean item, SparseViewHolder holder, int position) {
        bindViewHolder(parent, convertView, item, holder, position);
    }

    public void bindViewHolder(ViewGroup parent, View convertView, Bean item, SparseViewHolder holder, int position) {
    }

    @Override
    public SparseViewHolder createHolder(ViewGroup parent, View convertView, int position) {
        return createViewHolder(parent, convertView, position);
    }

    /**
     * 返回-1表示没有布局，由子类自己创建View
     */
    public int getLayoutRes() {
        return -1;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        return -1 != getLayoutRes() ? inflate(getLayoutRes(), parent) : null;
    }

    public SparseViewHolder createViewHolder(ViewGroup parent, View convertView, int position) {
        return new SparseViewHolder(convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rt = super.getView(position, convertView, parent);
        // After the base getView binds, the holder's root is dropped. On a reused view,
        // bindViewHolder can reach only ids it found on that view's first bind.
        SparseViewHolder holder = getHolder(rt);
        if (holder != null) {
            holder.recycle();
        }
        return rt;
    }

}
