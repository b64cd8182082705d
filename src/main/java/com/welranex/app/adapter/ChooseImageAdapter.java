/*
 * Selectable image grid that keeps two records of the selection in step: the selected flag on each
 * ChooseItem and the selectedItems list in pick order. setItemSelected and clearSelection update
 * both, then call notifyDataSetChanged and onSelectionChanged with the new count. A checkbox click
 * feeds the box's new state into setItemSelected. A tap on the image opens PhotoPreviewActivity
 * with the current selection.
 */
package com.welranex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welranex.app.R;
import com.welranex.app.activity.PhotoPreviewActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.UiUtils;

import java.util.ArrayList;

/**
 * 本地图片选择网格。mode 1 多选（最多 maxCount 张），其他值单选。
 * 点图片打开预览（请求码1），勾选框切换选中。
 */
public class ChooseImageAdapter<T> extends ViewHolderAdapter<ChooseImageAdapter.ChooseItem<T>> {

    public static class ChooseItem<T> {
        public T item;
        public boolean selected;
    }

    private final int mode;
    /**
     * The limit applies only in multi mode. The default, Integer.MAX_VALUE, means no limit.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * In the order the items were picked.
     */
    private final ArrayList<T> selectedItems = new ArrayList<>();

    public ChooseImageAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Subclasses override this hook, which is called after each change with the selection size,
     * for example 0 after clearSelection.
     */
    protected void onSelectionChanged(int size) {
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public ArrayList<T> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        // Every flag is cleared along with the list, so the two records stay in step.
        for (ChooseItem<T> chooseItem : getItems()) {
            chooseItem.selected = false;
        }
        selectedItems.clear();
        notifyDataSetChanged();
        onSelectionChanged(0);
    }

    /**
     * Checking past maxCount in multi mode shows a toast and leaves the item unchecked. In single
     * mode a new check replaces the previous one.
     */
    public void setItemSelected(boolean checked, int position) {
        ChooseItem<T> chooseItem = getItemAt(position);
        // Checking an already checked item, or unchecking an unchecked one, leaves the list alone.
        // It still re-sets the flag, notifies and reports the size.
        if (checked && !chooseItem.selected) {
            // Any mode other than 1 first clears all flags and the list, so at most one item stays
            // selected.
            if (mode != 1) {
                for (ChooseItem<T> other : getItems()) {
                    other.selected = false;
                }
                selectedItems.clear();
            } else if (selectedItems.size() >= maxCount) {
                UiUtils.showShortToast("最多选择" + maxCount + "张");
                notifyDataSetChanged();
                return;
            }
            selectedItems.add(chooseItem.item);
        } else if (!checked && chooseItem.selected) {
            // Removal goes by equals on the item, and the rest keep their pick order.
            selectedItems.remove(chooseItem.item);
        }
        chooseItem.selected = checked;
        notifyDataSetChanged();
        onSelectionChanged(selectedItems.size());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_choose_image;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final ChooseItem<T> item, SparseViewHolder holder, final int position) {
        holder.loadImage(R.id.iv, String.valueOf(item.item)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection goes to the preview as ArrayList<String> through an unchecked
                // cast. Along with it go this image's text, its position, whether it is checked,
                // the selection count and request code 1.
                PhotoPreviewActivity.start((Activity) v.getContext(), (ArrayList<String>) (ArrayList<?>) selectedItems,
                        String.valueOf(item.item), position, item.selected, selectedItems.size(), 1);
            }
        });
        CheckBox checkBox = holder.getCheckBox(R.id.cb);
        checkBox.setChecked(item.selected);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // requested new state. A refused check is undone by the rebind in setItemSelected.
                setItemSelected(((CheckBox) v).isChecked(), position);
            }
        });
    }
}
