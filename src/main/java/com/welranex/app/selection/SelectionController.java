/*
 * Keeps selection state on the items of a BaseAdapter, and each item must be a FlaggedItem or the
 * cast in getFlaggedItem fails. Flags live on the items themselves. flagPosition and
 * clearSelection work on base flag 0, and each change refreshes the adapter.
 */
package com.welranex.app.selection;

import android.widget.BaseAdapter;

public class SelectionController {
    private BaseAdapter adapter;

    // 最大选择
    private int maxSelection = Integer.MAX_VALUE;

    // 基础flag
    private int baseFlag = 0;

    public SelectionController(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    private void notifyChanged() {
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings(
            {"unchecked", "rawtypes"})
    private FlaggedItem getFlaggedItem(int position) {
        return (FlaggedItem) adapter.getItem(position);
    }

    // 获取被标记的数量
    public int countFlagged(int flag) {
        int c = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (isFlaggedAt(i, flag)) {
                c++;
            }
        }

        return c;
    }

    public boolean isFlaggedAt(int position, int flag) {
        return getFlaggedItem(position).hasFlag(flag);
    }

    public boolean flagAt(int position, int flag) {
        // With the default no-limit value the count is skipped. Otherwise a full selection refuses
        // the new flag and returns false without refreshing. The count includes this item, so at
        // the limit even re-flagging an already flagged item returns false.
        if (maxSelection == Integer.MAX_VALUE) {
            getFlaggedItem(position).addFlag(flag);
        } else {
            int flagged = countFlagged(flag);
            if (flagged >= maxSelection) {
                return false;
            }

            getFlaggedItem(position).addFlag(flag);
        }

        this.notifyChanged();
        return true;
    }

    public void clearFlag(int flag) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            getFlaggedItem(i).removeFlag(flag);
        }
        notifyChanged();
    }

    public void flagPosition(int position) {
        flagAt(position, baseFlag);
    }

    public void clearSelection() {
        clearFlag(baseFlag);
    }
}
