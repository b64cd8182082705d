/*
 * ViewPager asks canScroll, for the children under a touch, before it starts dragging; this
 * override answers for ImageViewTouch children itself.
 */
package com.welranex.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 承载可缩放图片的ViewPager：放大的图片先自己平移，到边缘才翻页；
 * 多点触控时父类可能抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            // True means the zoomed image can still pan by dx, so the pager leaves the drag to the
            // image instead of turning the page.
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false lets the event go on to the children.
            return false;
        }
    }
}
