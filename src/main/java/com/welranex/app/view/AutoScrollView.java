/*
 * Shows adapter items in a vertical list that advances by itself one row at a time by animating
 * the layout's top padding rather than scrolling. A Scroller produces eased progress that
 * computeScroll maps onto a padding range. When a step ends, findScrollPosition picks the next
 * step, and a delayed runnable starts it if the state is still scrolling. The list first slides up
 * from showCount empty rows, then recycles its top view into the next data item on each step, and
 * finally scrolls the rest off before stopping. start relies on views added by reset, since item
 * height is read from the first child.
 */
package com.welranex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welranex.app.adapter2.BaseListAdapter;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.Logger;

public class AutoScrollView<T> extends LinearLayout{
    Scroller scroller;
    private BaseListAdapter<T, ?> adapter;

    /**第多少个元素*/
    private int dataPosition;
    /**状态: 0 暂停, 1 滚动中, 2 停止*/
    private int state = 2;
    /**
     * Pause between scroll steps, and how long addItem waits before resuming, in milliseconds.
     */
    private long scrollDelay = 600;
    Logger logger = new Logger(false);

    /**
     * Top padding at the start and end of the current step; scrollStart also tells
     * getBottomSelection how many empty rows sit above the items.
     */
    private int scrollStart;
    private int scrollEnd;
    /**
     * Number of item heights of padding the next step starts from; 0 means the rows are full and
     * each step recycles the top view, and negative values mean the end phase is scrolling items
     * off.
     */
    private int pendingPosition;
    /**
     * Rows visible at once; reset builds one more view than this so a row is ready below.
     */
    private int showCount = 5;
    /**
     * Count of steps started so far, used as the data index the next step reveals; inserted items
     * go right after it.
     */
    private int lastPosition;
    /**insert到列表中元素的个数*/
    private int insertedCount;
    private boolean loading;
    /**加载更多的阈值*/
    private int loadMoreThreshold = 16;
    private int offset;
    /**
     * Gap above every item view, also added to the item height used for each step.
     */
    int itemMargin = AppUtils.dpToPx(5);

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    OnScrollListener scrollListener;

    public AutoScrollView(Context context) {
        super(context);
        init();
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        this.setOrientation(VERTICAL);
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }
    /**
     * Begins the first step from showCount empty rows: with showCount 5 it animates padding from 5
     * to 4 item heights and sets lastPosition to 1. Needs an adapter and does nothing when it is
     * empty.
     */
    public void start(){
        if(adapter.getCount()>0) {
            lastPosition = 0;
            pendingPosition = findScrollPosition(0, -1);
            if (pendingPosition != Integer.MIN_VALUE) {
                state = 1;
                scrollToItem(pendingPosition, pendingPosition - 1);
                lastPosition++;
            }
        }
    }

    public void setShowCount(int showCount){
        this.showCount = showCount;
    }

    /**
     * 查找scroll到的位置
     * 1.列表滚到底了,获取到scrollPosition为int最小值
     * 2.没有滚到底,返回scrollPosition=scroll多少个item
     * 3.如果没有数据了,返回scroll多少个item(包括insert的)
     * @param lastPosition lastScrollPosition,下一个真正显示的位置
     * @param previousPosition 上一次的scrollPosition
     * @return 表示realPosition是scroll几个
     * */
    public int findScrollPosition(int lastPosition, int previousPosition) {
        int position;
        // Inserted items are left out so they don't bring the end closer; the end phase then
        // lowers previousPosition by one per step and stops when lastPosition is showCount past
        // the count, e.g. count 10 with showCount 5 stops at 15.
        if (lastPosition >= adapter.getCount()-insertedCount) {//滚到底了
            if (adapter.getCount() == lastPosition - showCount) {
                position = Integer.MIN_VALUE;
            } else {
                position = previousPosition - 1;
            }
        } else {
            // Before the end, padding shrinks one row per step (showCount 5 gives 4, 3, 2, 1, 0
            // for lastPosition 1 to 5) and stays at 0 afterwards.
            position = showCount - lastPosition;
            if (position <= 0) {
                position = 0;
            }
        }
        return position;
    }

    /**插入数据的位置，每添加一个一位数据+1*/
    public int getInsertPosition() {
        // Clamped to the adapter count so List.add stays in bounds.
        int index = lastPosition+1;
        if (index < 0) {
            index = 0;
        } else if (index >= adapter.getCount()) {
            index = adapter.getCount();
        }
        return index;
    }

    public BaseListAdapter<T, ?> getAdapter() {
        return adapter;
    }

    public int getDataPosition(){
        return dataPosition;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * add数据
     *
     * @param item 要插入的数据
     */
    public boolean addItem(T item) {
        // While scrolling it pauses, inserts and resumes after scrollDelay; while paused it only
        // inserts and leaves resuming to the caller; when stopped or without an adapter it inserts
        // nothing and returns false.
        boolean success = false;
        if (adapter != null) {
            if (state == 1) {
                loading = true;
                // A pending step runnable rechecks state, so it skips after this pause and resume
                // restarts the step instead.
                pause();
                insertItem(item);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resume();
                        loading = false;
                    }
                }, scrollDelay);
            } else if (state == 0) {
                insertItem(item);
            } else {
                return false;
            }
            success = true;
        }
        return success;
    }

    public int getState() {
        return state;
    }

    private int insertItem(T item) {
        int index = getInsertPosition();
        if(index<0){
            index = 0;
        }
        // The data index is reused as the child index; insertView appends when it is past the last
        // child.
        adapter.getItems().add(index, item);//插入数据
        Logger.debug("selection:"+index);
        insertView(index,index);
        // dataPosition moves too, so recycling keeps pulling the next item without a view, and
        // insertedCount keeps inserts out of the end check in findScrollPosition.
        dataPosition++;
        insertedCount++;
        return index;
    }

    public void reset() {
        state = 2;
        loading = false;
        insertedCount = 0;
        offset = 0;
        removeAllViews();
        // Builds min(showCount + 1, count) views, e.g. 6 for showCount 5 and 20 items, so
        // dataPosition becomes the first item without a view.
        int count = showCount + 1 > adapter.getCount() ? adapter.getCount() : showCount + 1;
        dataPosition = count;
        for (int i = 0; i < count; i++) {
            addItemView(i);
        }
    }

    public int getBottomSelection(){
        // Empty rows above the first item: a scrollStart of 2 item heights gives 2, so with
        // showCount 5 the bottom selection is 2 and getCurrentShowCount is 3.
        int selectionFromTop = scrollStart / getItemHeight();
        return showCount - selectionFromTop -1;
    }

    public int getCurrentShowCount(){
        int bottomSelection = getBottomSelection();
        return Math.max(bottomSelection+1,0);
    }

    private void addItemView(int position) {
        insertView(position,-1);
    }

    private synchronized void insertView(int position, int index) {
        View itemView = adapter.getView(position,null,this);
        // Layout params from the adapter are kept and only their top margin is overwritten; they
        // must be LinearLayout params for this cast.
        LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
        if(layoutParams!=null){
        }else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        layoutParams.topMargin = itemMargin;
        itemView.setLayoutParams(layoutParams);
        int count = getChildCount();
        if(index<0 || index>=count){
            addView(itemView);
        }else{
            addView(itemView,index);
            Logger.debug("datapostion:"+index);
        }
    }

    public void scrollToItem(int position, int previousPosition) {
        logger.logDebug("scroll item position:" + position+","+previousPosition);
        // Padding for one step runs from position item heights to previousPosition item heights,
        // one row up.
        smoothScrollTo(getItemHeight() * position, getItemHeight()*previousPosition);
    }

    public void smoothScrollTo(int fromY, int toY) {
        logger.logDebug(fromY+","+toY);
        scrollStart = fromY;
        scrollEnd = toY;
        // The scroller only supplies eased progress from 0 to 1000 over 500 ms; computeScroll
        // turns it into padding, so these arguments are not real offsets.
        scroller.startScroll(0, 0, 0, 1000, 500);
        invalidate();
    }

    private int getItemHeight() {
        View view = getChildAt(0);
        if (view != null) {
            // Only a fixed height counts; wrap_content and match_parent are negative constants.
            return view.getLayoutParams() != null && view.getLayoutParams().height >= 0 ? view.getLayoutParams().height+itemMargin : view.getHeight()+itemMargin;
        }
        // No children yet, so there is no height to measure.
        return -1;
    }

    public void stop(){
        state = 2;
    }


    public void pause() {
        if (state == 1) {
            state = 0;
        }
    }

    public void resume() {
        if (state == 0) {
            state = 1;
            // Restarts the step that pause held back and counts it in lastPosition.
            scrollToItem(pendingPosition, pendingPosition-1);
            lastPosition++;
        }
    }

    private int getNotShowCount(){
        // Items not yet revealed, compared with loadMoreThreshold at each step end.
        return adapter.getCount() - lastPosition;
    }

    private OnLoadMoreListener loadMoreListener;
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset()){
            // Linear map of progress onto the padding range, e.g. start 5h, end 4h and progress
            // 500 give 4.5h.
            int currentY = (int) (scrollStart + scroller.getCurrY() / 1000.0F * (scrollEnd - scrollStart));
            setTopPadding(currentY);
            // Step-end work runs on the frame where the scroller reports that it has finished.
            if(scroller.isFinished()){
                // This fires again at every step end while fewer than loadMoreThreshold items
                // remain unrevealed.
                if(getNotShowCount()<loadMoreThreshold) {
                    if(loadMoreListener!=null){
                        loadMoreListener.loadMore();
                    }
                }
                // A step that began at zero padding ended one row above, so the hidden top view is
                // removed, padding grows back by one row to 0 and the next data item joins at the
                // bottom.
                if(pendingPosition==0){
                    recycleTopView();
                }
                // lastPosition was already advanced when this step began.
                int nextPosition = findScrollPosition(lastPosition,pendingPosition);
                pendingPosition = nextPosition;
                if (nextPosition != Integer.MIN_VALUE) {
                    if(state == 1) {
                        // The runnable rechecks state because pause or stop may happen during the
                        // delay.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (state == 1) {
                                    scrollToItem(pendingPosition, pendingPosition - 1);
                                    lastPosition++;
                                }
                            }
                        },scrollDelay);
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd(false);
                    }
                }else{
                    // End reached: the list stops and insert counting starts over.
                    state = 2;
                    insertedCount = 0;
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd(true);
                    }
                }
            }
            // Keeps computeScroll running on later frames until the scroller is done.
            postInvalidate();
        }
        super.computeScroll();
    }

    private synchronized void recycleTopView(){
        // Once every item has a view nothing is recycled, so the end phase scrolls the existing
        // views off the top.
        if(dataPosition<adapter.getCount()) {
            removeViewAt(0);
            setPadding(0, getPaddingTop() + getItemHeight(), 0, 0);
            addItemView(dataPosition);
            dataPosition++;
        }
    }

    private void setTopPadding(int topPadding) {
        setPadding(0, topPadding, 0, 0);
    }

    public interface OnScrollListener {
        void onScrollEnd(boolean all);
    }

    public interface OnLoadMoreListener{
        void loadMore();
    }
}
