/*
 * Plain NumberPicker under its own name; it adds only the layout constructor.
 */
package com.welranex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 地区选择对话框里的数字/文字滚轮
 */
public class QNumberPicker extends NumberPicker {

    public QNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
