/*
 * Wraps a photo view (its first child) in a touch layer that keeps a list of chosen points and
 * reacts to taps. On each ACTION_DOWN, onInterceptTouchEvent asks the InterceptChecker whether it
 * wants the position. If it declines, the event goes to handleTouch and the index of the nearest
 * chosen point within touchRadius is reported to the PositionListener. If it accepts, the position
 * is stored in touchX/touchY, reported to the PointChooseListener, and the layout takes the
 * gesture from its children. dispatchDraw then draws the stored touch while the checker still
 * accepts it, or each chosen point with its index when no checker is set.
 */
package com.welranex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welranex.app.util.AppUtils;
import com.welranex.app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouchLayout extends FrameLayout {

    private float touchX = -1;
    private float touchY = -1;
    static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Pair compares both values, so adding the same coordinates twice keeps one entry and earlier
     * indices never shift.
     */
    public void addPoint(int cx,int cy) {
        Pair<Integer,Integer> newPoint = Pair.create(cx,cy);
        if(!chosenPoints.contains(newPoint)){
            chosenPoints.add(newPoint);
        }
    }

    public static interface PositionListener {
        void onPosition(int position);
    }

    public static interface InterceptChecker {
        boolean check(float x, float y);
    }

    private void init() {
        // The empty listener makes the layout clickable, so its default onTouchEvent returns true
        // and it keeps receiving the rest of an intercepted gesture.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setDelay(long delay) {

    }

    public void hideIndicator() {
    }

    public void clearTouch() {
        // -1 on both axes is the "no touch" marker that hasTouch tests for.
        touchY = -1;
        touchX = -1;
    }

    public boolean hasTouch() {
        return -1 != touchX && -1 != touchY;
    }

    public void setIntercept(InterceptChecker intercept) {
        this.intercept = intercept;
        // Redraws because dispatchDraw switches between drawing the stored touch and drawing the
        // chosen points depending on whether a checker is set.
        postInvalidate();
    }

    private int touchRadius = AppUtils.dpToPx(25);

    // Index of the closest chosen point within touchRadius, or -1
    private int findNearestPoint(float x, float y) {
        // Starting at touchRadius means only points at most that far away qualify, and the <= lets
        // a later point at equal distance win. Example with scale 1 and offsets 0: a touch at
        // (10,10) and a point at (13,14) give sqrt(9+16) = 5. If two points are both 5 away, the
        // second one's index is returned.
        int distance = touchRadius;
        int nearest = -1;
        int i = 0;
        for (Pair<Integer, Integer> point : chosenPoints) {
            // Stored points are mapped into view coordinates through scale and the offsets before
            // measuring.
            int cx = (int) (point.first * scale + offsetX);
            int cy = (int) (point.second * scale  + offsetY);
            int d = (int) Math.sqrt(Math.pow(y - cy, 2) + Math.pow(x - cx, 2));
            if (d <= distance) {
                distance = d;
                nearest = i;

            }
            i++;
        }
        return nearest;
    }

    private boolean isIntercepted(float x, float y) {
        // With no checker set, no position is ever intercepted.
        return intercept != null && intercept.check(x, y);
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    private OnTouchListener interceptTouchListener;

    public void setOnInterceptTouchListener(OnTouchListener l) {
        interceptTouchListener = l;
    }

    /**
     * An external listener takes full control of interception when set; otherwise the FrameLayout
     * default decides.
     */
    public boolean handleTouch(MotionEvent event) {

        if (interceptTouchListener != null) {
            return interceptTouchListener.onTouch(this, event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only the down event runs the checker and the point lookup. Once a down is intercepted,
        // the framework sends the rest of that gesture straight to onTouchEvent.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            result = handleTouch(event);
        } else {
            Logger.debug("touch photo:" + event.getX() + "," + event.getY());
            boolean intercepted = isIntercepted(event.getX(), event.getY());
            Logger.debug("need intercept:" + intercepted);
            if (!intercepted) {
                result = handleTouch(event);
                // The nearest-point lookup runs whatever handleTouch returned.
                int pos = findNearestPoint(event.getX(), event.getY());
                Logger.debug("o:" + result + ",pos:" + pos + "," + positionListener);
                if (-1 != pos && positionListener != null) {
                    positionListener.onPosition(pos);
                }

            } else {
                touchX = event.getX();
                touchY = event.getY();

                if (pointChooseListener != null) {
                    pointChooseListener.onPointChoose(touchX, touchY);
                }
                // Returning true steals the gesture from the child photo view.
                result = true;
            }
        }
        return result;
    }

    private float scale = 1;
    private float offsetX = 0;
    private float offsetY = 0;

    public static interface PointChooseListener {

        void onPointChoose(float x, float y);

    }

    public void setOnPointChooseListener(PointChooseListener listener) {
        this.pointChooseListener = listener;
    }

    public void setPositionListener(PositionListener l) {
        this.positionListener = l;
    }

    List<Pair<Integer,Integer>> chosenPoints = new ArrayList<Pair<Integer, Integer>>();
    List<Drawable> drawables = new ArrayList<Drawable>();
    InterceptChecker intercept;
    private PositionListener positionListener;
    PointChooseListener pointChooseListener;

    private MyPhotoview photoView;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The checker is asked again with the stored position, so the mark disappears once the
        // checker stops accepting it. A coordinate of exactly 0 also suppresses it.
        if (isIntercepted(touchX,touchY) && 0 != touchX && 0 != touchY) {
            drawPoint(canvas,touchX, touchY, false,-1);
        }

        // Chosen points are drawn only while no checker is set, each with its list index, using
        // their raw stored coordinates.
        if (intercept == null) {
            int i = 0;
            for (Pair<Integer, Integer> point : chosenPoints) {
                drawPoint(canvas,point.first, point.second, true,i++);
            }
        }
    }

    public MyPhotoview getPhotoView() {
        if (null == photoView) {
            // Cached on first call from child 0, which must be a MyPhotoview or the cast throws.
            // Later child changes are not picked up.
            photoView = (MyPhotoview) getChildAt(0);
        }
        return photoView;
    }

    private void drawPoint(Canvas canvas,float x, float y, boolean showDialog,int index) {

    }

    int intrinsicHeight = AppUtils.dpToPx(71);
    int intrinsicWidth = AppUtils.dpToPx(71);

    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchLayout(Context context) {
        super(context);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requests a redraw for any event at a position the checker accepts, then falls back to
        // the default handling.
        if (isIntercepted(event.getX(), event.getY())) {
            postInvalidate();
        }
        return super.onTouchEvent(event);
    }
}
