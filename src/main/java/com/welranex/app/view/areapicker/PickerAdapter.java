/*
 * Gives a DataPicker an item count, item text by index and a visible row count; ListPickerAdapter
 * serves these from a list it keeps by reference.
 */
package com.welranex.app.view.areapicker;

import java.util.List;

public abstract class PickerAdapter {

    /**
     * Static and not final, so changing it alters the visible row count for both adapters here.
     */
    public static int VISIBLE_COUNT = 6;

    public abstract int getItemsCount();

    public abstract String getItem(int index);

    public int getVisibleItems() {
        return VISIBLE_COUNT;
    }

    public static class ListPickerAdapter extends PickerAdapter {

        private List<String> items;
        public ListPickerAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            // Out-of-range indexes, e.g. -1 or items.size(), yield an empty string instead of
            // throwing.
            if (index >= 0 && index < items.size()) {
                return items.isEmpty() ? "" : items.get(index);
            }
            return "";
        }

        @Override
        public int getVisibleItems() {
            return VISIBLE_COUNT;
        }
    }
}
