/*
 * Grid that measures itself to the full height of its content and detects taps on empty space.
 * Every touch event is first fed to a GestureDetector. A single tap that lands on no item
 * (pointToPosition gives -1) calls the BlankTouchListener while the grid is enabled. The grid's
 * own handling still decides what onTouchEvent returns.
 */
package com.welranex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

public class WrapGridView extends GridView {
    public WrapGridView(Context context) {
        super(context);
        initGestureDetector();
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    GestureDetector gestureDetector;

    void initGestureDetector() {
        gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {

                // consumed only becomes the detector's return value, which onTouchEvent ignores.
                boolean consumed = false;
                if (blankListener != null) {
                    if (!isEnabled()) {
                        // A disabled view that is clickable still consumes the touch
                        // events, it just doesn't respond to them.
                        consumed = isClickable() || isLongClickable();

                    } else {
                        // pointToPosition gives INVALID_POSITION (-1) when the point hits no
                        // child, for example in the space after the last item.
                        if (-1 == pointToPosition((int) ev.getX(), (int) ev.getY())) {
                            consumed = blankListener.onBlankTouch();
                        }
                    }
                }
                return consumed;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take as much height as its content needs
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits, so a size must fit in 30 bits; MAX_VALUE
        // >> 2 is the largest size that fits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public static interface BlankTouchListener {
        boolean onBlankTouch();
    }

    BlankTouchListener blankListener;

    /**
     * A single listener slot; each call replaces the previous one, and null turns blank-tap
     * detection off.
     */
    public void setOnTouchBlankPositionListener(BlankTouchListener listener) {
        blankListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector's result is discarded, so a blank-tap listener cannot block the grid's
            // normal scrolling or item clicks.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
