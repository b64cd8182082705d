/*
 * Mirrors a ListAdapter into a LinearLayout's children as divider, row 0, divider, row 1, …,
 * divider, so n rows use 2n+1 children. A DataSetObserver registered on the adapter calls refresh,
 * and rebuild then appends views for new rows at the tail. It hides surplus children instead of
 * removing them, rebinds the remaining rows through getView with their existing views, and
 * reattaches click handlers. The container must be set before the adapter, because once the
 * observer is registered any notification runs rebuild against it.
 */
package com.welranex.app.adapter.divider;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.welranex.app.adapter2.BaseListAdapter;

public class LinearDividerHelper {
    int dividerColor = Color.parseColor("#00000000");
    /**
     * Thickness in pixels along the orientation: the width in a horizontal layout, the height in a
     * vertical one.
     */
    int dividerSize = 1;
    ViewGroup container;
    ListAdapter adapter;
    ItemClickListener listener;
    AdapterDataObserver observer = new AdapterDataObserver();

    /**
     * When set, the divider before the first row or after the last one is still built but is GONE.
     */
    boolean hideLeadingDivider;
    boolean hideTrailingDivider;

    public LinearDividerHelper() {
    }

    public LinearDividerHelper(ViewGroup container, ListAdapter adapter, ItemClickListener listener) {
        this.setContainer(container).setAdapter(adapter).setOnItemClickListener(listener).refresh();
    }

    /**
     * Counts children, not visible rows, so it is false after a shrink: 5 built rows with an
     * adapter count of 2 are out of sync, and the setters then skip their immediate pass.
     */
    public boolean isInSync() {
        return adapter != null && container != null && adapter.getCount() == getItemCount();
    }

    public LinearDividerHelper setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    /**
     * Unregisters the previous adapter first, so only the current adapter drives refresh. The new
     * adapter must be non-null.
     */
    public LinearDividerHelper setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        return this;
    }

    /**
     * n rows have n+1 dividers, at the even children, for example children 0, 2, 4 and 6 for 3
     * rows. getDividerView returns those even children.
     */
    public void setDividerSize(int size) {
        this.dividerSize = size;
        // Existing dividers are resized only when in sync. Dividers built later always take the
        // stored size.
        if (isInSync()) {
            int count = getDividerCount();
            for (int i = 0; i < count; i++) {
                View divider = getDividerView(i);
                applySize(container, divider, size);
            }
        }
    }

    public LinearDividerHelper setDividerColor(int color) {
        this.dividerColor = color;
        if (isInSync()) {
            int count = getDividerCount();
            for (int i = 0; i < count; i++) {
                View divider = getDividerView(i);
                divider.setBackgroundColor(color);
            }
        }
        return this;
    }

    /**
     * getItemView returns the odd children, which are the adapter's views. Listeners are only
     * attached here when in sync; rebuild attaches them again otherwise.
     */
    public LinearDividerHelper setOnItemClickListener(final ItemClickListener listener) {
        this.listener = listener;
        if (isInSync()) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                final int position = i;
                View itemView = getItemView(i);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The adapter must be a BaseListAdapter or this cast fails at click time.
                        // The position is the row index captured when the handler was attached.
                        listener.onItemClick((ViewGroup) v.getParent(), v, position, (BaseListAdapter) adapter);
                    }
                });
            }
        }
        return this;
    }

    class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }

    }

    public interface ItemClickListener {
        public void onItemClick(ViewGroup container, View target, int position, BaseListAdapter adapter);
    }

    protected void applySize(ViewGroup container, View target, int size) {
        LinearLayout ll = (LinearLayout) container;
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Existing params are kept and only their width and height are overwritten. A vertical
        // layout with size 3 gives MATCH_PARENT by 3.
        if (params == null) {
            if (ll.getOrientation() == LinearLayout.HORIZONTAL) {
                params = new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            }
        } else {
            if (ll.getOrientation() == LinearLayout.HORIZONTAL) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = size;
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = size;
            }
        }
        target.setLayoutParams(params);
    }

    protected View createDivider(ViewGroup container, int color, int size) {
        LinearLayout ll = (LinearLayout) container;
        View divider = new View(ll.getContext());
        divider.setBackgroundColor(color);

        if (ll.getOrientation() == LinearLayout.HORIZONTAL) {
            divider.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        return divider;
    }

    void rebuild() {
        // adapter和子View是同一份数据，所以将adapter的数据同步到子View上
        int oldCount = getItemCount();
        int newCount = adapter.getCount();
        // Negative after rows were removed, which skips the append loop. With 3 built rows and 5
        // in the adapter, delta is 2, and rows 3 and 4 are appended, each followed by a divider.
        int delta = newCount - oldCount;
        if (newCount > 0 && oldCount == 0) {// 由空变为有, 先加首个分隔条
            View divider = createDivider(container, dividerColor, dividerSize);
            container.addView(divider);
            if (hideLeadingDivider) {
                divider.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < delta; i++) {
            // 新加的项一定是添加到尾部
            View view = adapter.getView(oldCount + i, null, container);
            container.addView(view);
            View divider = createDivider(container, dividerColor, dividerSize);
            container.addView(divider);
            // Only the divider after the final appended row obeys hideTrailingDivider here.
            // Dividers after older rows are set in the visibility loop below.
            if (i == delta - 1 && hideTrailingDivider) {
                divider.setVisibility(View.GONE);
            }
        }

        // When the list is emptied, the loop below hides every row and its following divider, and
        // this hides the leading divider as well.
        if (newCount == 0 && oldCount > 0) {
            View divider = container.getChildAt(0);
            divider.setVisibility(View.GONE);
        } else if (newCount > 0 && oldCount > 0 && !hideLeadingDivider) {
            // Refilled after being emptied: the leading divider was hidden above.
            container.getChildAt(0).setVisibility(View.VISIBLE);
        }
        // getItemView(i) is child 2i+1, which is row i. getDividerView(i + 1) is the divider that
        // follows it. Children are never removed, only hidden.
        for (int i = 0; i < oldCount; i++) {// DividerCount与OldItem同步
            View child = null;
            if (i < newCount) {
                child = getItemView(i);
                child.setVisibility(View.VISIBLE);
                child = getDividerView(i + 1);
                // With 5 built rows and 2 live ones, divider 2 follows row 1 and may be hidden,
                // while rows 2 to 4 and dividers 3 to 5 are hidden with them.
                child.setVisibility(i == newCount - 1 && hideTrailingDivider ? View.GONE : View.VISIBLE);
            } else {
                child = getItemView(i);
                child.setVisibility(View.GONE);
                child = getDividerView(i + 1);
                child.setVisibility(View.GONE);
            }
        }
        // Only rows that existed before this pass are rebound, since appended rows were filled
        // when created. The return value is ignored, so getView must update the passed view in
        // place.
        for (int i = 0; i < oldCount && i < newCount; i++) {
            View itemView = getItemView(i);
            adapter.getView(i, itemView, container);
        }

        // Handlers go on every built row, hidden ones included, and each captures its child index
        // as the position.
        if (listener != null) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                final int position = i;
                View itemView = getItemView(i);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemClick((ViewGroup) v.getParent(), v, position, (BaseListAdapter) adapter);
                    }
                });
            }
        }
    }

    public int getItemCount() {
        // Seven children give (7-1)/2 = 3. Hidden children count, so this is the most rows built
        // so far, not the adapter's count.
        return (container.getChildCount() == 0) ? 0 : ((container.getChildCount() - 1) / 2);
    }

    /**
     * 只对LinearLayout起作用
     */
    public View getDividerView(int index) {
        return container.getChildAt(index * 2);
    }

    /**
     * 只对LinearLayout起作用
     */
    public View getItemView(int index) {
        return container.getChildAt(index * 2 + 1);
    }

    public void refresh() {
        rebuild();
    }

    public int getDividerCount() {
        return (getItemCount() == 0) ? 0 : (getItemCount() + 1);
    }
}
