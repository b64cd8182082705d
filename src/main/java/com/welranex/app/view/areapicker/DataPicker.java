/*
 * NumberPicker that shows the adapter's items as labels over indices 0..count-1. User changes and
 * reloads both report to one listener as indices.
 */
package com.welranex.app.view.areapicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 由 PickerAdapter 提供数据的滚轮。notifyDataSetChanged 回到第一项并通知监听器，
 * 这样 AreaPicker 的省、市、区三级联动能逐级加载。
 */
public class DataPicker extends NumberPicker {

    public interface OnValueChangedListener {
        void onValueChanged(DataPicker dataPicker, int oldIndex, int newIndex);
    }

    private PickerAdapter adapter;
    private OnValueChangedListener listener;

    public DataPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        super.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onValueChanged(DataPicker.this, oldVal, newVal);
                }
            }
        });
    }

    public void setAdapter(PickerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Overloads the platform setter with a different listener type. The platform listener stays
     * the forwarding one set in the constructor.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelection() {
        return getValue();
    }

    public void notifyDataSetChanged() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Always at least one slot. An empty adapter gives a single blank row, so count 0 yields
        // [""], and count 3 yields three labels with max value 2.
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = adapter.getItem(i);
        }
        int old = getValue();
        // Cleared first because NumberPicker rejects displayed values shorter than its current
        // range, which is still the old one at this point.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(0);
        if (listener != null) {
            listener.onValueChanged(this, old, 0);
        }
    }
}
