/*
 * Picks a separate ItemRenderer for each row by view type. getView looks up the renderer
 * registered under getItemViewType(position) and lets it create, hold and bind the row, bypassing
 * the base adapter's own create and bind steps. The view type count is the number of renderers,
 * and getItemViewType keeps the base value of 0, so subclasses override it to spread rows across
 * types.
 */
package com.welranex.app.adapter2;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class MultiTypeAdapter<Bean, Holder> extends BaseListAdapter<Bean, Holder> {
    private SparseArray<ItemRenderer<Bean, Holder>> renderers;

    public MultiTypeAdapter() {
        renderers = new SparseArray<>();
    }

    public final void addRenderer(int id, ItemRenderer<Bean, Holder> renderer) {
        // Ids must run 0, 1, 2 in registration order to line up with view types and
        // getViewTypeCount. The check runs only with assertions enabled.
        assert id == renderers.size(); // viewType should be like 0, 1, 2, 3...
        renderers.put(id, renderer);
    }

    /**
     * 永不被调用，请使用addRenderer方法添加相应的renderer
     */
    @Override
    public View createView(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * 永不被调用，请使用addRenderer方法添加相应的renderer
     */
    @Override
    public Holder createHolder(ViewGroup parent, View convertView, int position) {
        return null;
    }

    public final void bindView(ViewGroup parent, View convertView, Bean item, Holder holder, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Setting the context on every call lets renderers use requireContext while binding.
        setContext(parent.getContext());
        int itemViewType = getItemViewType(position);
        ItemRenderer<Bean, Holder> renderer = renderers.get(itemViewType);
        Holder holder = null;

        if (convertView == null) {
            convertView = renderer.createView(parent, getItemViewType(position));
            holder = renderer.createHolder(parent, convertView, position);
            convertView.setTag(holder);
        } else {
            // Views are recycled per type, so this tag holds a holder made by the same renderer.
            holder = (Holder) convertView.getTag();
        }

        renderer.bindView(parent, convertView, (Bean) getItem(position), holder, position);
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return renderers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
