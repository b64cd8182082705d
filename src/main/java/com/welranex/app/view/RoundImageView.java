/*
 * Clips the image to a rounded-corner rectangle the size of the view before drawing it.
 */
package com.welranex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welranex.app.util.AppUtils;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    /**
     * Computed once, at construction, and used for both corner radii.
     */
    private final float radius = AppUtils.dpToPx(6);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset so that the previous frame's rectangle doesn't remain after a resize.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
