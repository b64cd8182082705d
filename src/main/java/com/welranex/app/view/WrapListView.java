/*
 * ListView that by default measures to the full height of all its rows instead of the height its
 * parent offers. The behaviour can be switched off at runtime.
 */
package com.welranex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class WrapListView extends ListView {

    public WrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapListView(Context context) {
        super(context);
    }

    private boolean wrapContent = true;

    public void setWrapConentEnable(boolean enable) {
        this.wrapContent = enable;
        // A layout pass is requested because the flag is read only in onMeasure.
        this.requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When wrap mode is off, the parent's spec is used unchanged.
        heightMeasureSpec = wrapContent ? View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
