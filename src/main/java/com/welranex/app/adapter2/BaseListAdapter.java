/*
 * Holds an item list for an AdapterView and builds each row in three overridable steps,
 * createView, createHolder and bindView. By default these steps delegate to an optional
 * ItemRenderer, or yield null or do nothing when there is none. getView creates a view and holder
 * only when no convertView is recycled, storing the holder as the view's tag, and binds the item
 * on every call. Every mutator but clear notifies, and notifications are forwarded to a parent
 * adapter so a wrapper such as DividerAdapter refreshes too. Resource helpers use a Context
 * captured by the first inflate or by setContext.
 */
package com.welranex.app.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Bean为数据对象，Holder为装了控件的对象
 */
public class BaseListAdapter<Bean, Holder> extends BaseAdapter implements ItemRenderer<Bean, Holder> {
    /**
     * Stored by reference, so changes made through the caller's list appear without a
     * notification. getCount treats null as empty.
     */
    private List<Bean> items;
    private Context context;
    private LayoutInflater inflater;
    private ItemRenderer<Bean, Holder> renderer;

    /**
     * 让父容器监听子listview的adapter的数据变化的，让父容器随之变化
     */
    BaseAdapter parentAdapter;

    public BaseListAdapter() {
        this(new ArrayList<Bean>());
    }

    public BaseListAdapter(List<Bean> items) {
        this.items = items;
    }

    public List<Bean> getItems() {
        return items;
    }

    public final void removeAt(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public void onBindView(View convertView, Holder holder, int position) {
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        // A recycled view already carries its holder as tag, so creation and onBindView run once
        // per view, while bindView runs on every call.
        if (convertView == null) {
            convertView = createView(parent, getItemViewType(position));
            holder = createHolder(parent, convertView, position);
            convertView.setTag(holder);
            onBindView(convertView, holder, position);
        } else {
            // Unchecked cast: the tag must be the holder this adapter's getView stored.
            holder = (Holder) convertView.getTag();
        }

        bindView(parent, convertView, getItemAt(position), holder, position);
        return convertView;
    }

    public final View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        if (inflater == null) {
            // The inflater and context come from the first root passed and are kept for every
            // later call.
            inflater = LayoutInflater.from(root.getContext());
            context = root.getContext();
        }
        return inflater.inflate(resource, root, attachToRoot);
    }

    public final View inflate(int resource, ViewGroup root) {
        return inflate(resource, root, false);
    }

    public final Bean getItemAt(long position) {
        return (Bean) getItem((int) position);
    }

    /**
     * Empties the list without notifying. reset and replaceAll add the notification.
     */
    public final void clear() {
        items.clear();
    }

    public final void reset() {
        clear();
        notifyDataSetChanged();
    }

    public final void insert(int index, Bean item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void add(Bean item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public Holder getHolder(View convertView) {
        return (Holder) convertView.getTag();
    }

    public void addAll(Bean[] beanArray) {
        if (beanArray != null) {
            for (Bean bean : beanArray) {
                items.add(bean);
            }
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends Bean> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void insertAll(int index, Collection<? extends Bean> collection) {
        if (collection != null) {
            items.addAll(index, collection);
            notifyDataSetChanged();
        }
    }

    /**
     * A null collection leaves the list emptied with no notification sent.
     */
    public void replaceAll(Collection<? extends Bean> items) {
        clear();
        addAll(items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context requireContext() {
        // The context is null until inflate or setContext has run, so the resource helpers below
        // throw before that.
        if (context == null) {
            throw new IllegalAccessError("第一次getView已执行并且调用了setContext方法才可以调用");
        }
        return context;
    }

    public final Resources requireResources() {
        return requireContext().getResources();
    }

    public final int getColor2(int resId) {
        return requireResources().getColor(resId);
    }

    public final Drawable getDrawable2(int resId) {
        return requireResources().getDrawable(resId);
    }

    public final String getString2(int resId) {
        return requireContext().getString(resId);
    }

    public View createView(ViewGroup parent, int viewType) {
        return renderer != null ? renderer.createView(parent, viewType) : null;
    }

    public Holder createHolder(ViewGroup parent, View convertView, int position) {
        return renderer != null ? renderer.createHolder(parent, convertView, position) : null;
    }

    public void bindView(ViewGroup parent, View convertView, Bean item, Holder holder, int position) {
        if (renderer != null) {
            renderer.bindView(parent, convertView, item, holder, position);
        }
    }

    public void setParentAdapter(BaseAdapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (parentAdapter != null) {
            parentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        if (parentAdapter != null) {
            parentAdapter.notifyDataSetInvalidated();
        }
    }
}
