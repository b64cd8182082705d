/*
 * Zoomable image view that adds nothing to ImageViewTouch beyond the constructor used for layout
 * inflation.
 */
package com.welranex.app.view;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 可缩放的图片，用于图片详情页（MyViewPager 的页面，TouchLayout 的第一个子控件）
 */
public class MyPhotoview extends ImageViewTouch {

    public MyPhotoview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
