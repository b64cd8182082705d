/*
 * Drops clicks that come too soon after the last accepted one and passes the rest to
 * onDebouncedClick.
 */
package com.welranex.app.ui;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime = 0L;

    private int minIntervalMillis;

    public DebouncedClickListener(int minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public DebouncedClickListener() {
        this(1000);
    }

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater-than: with the default 1000 ms, a click 1000 ms after the
        // last accepted one is dropped and one at 1001 ms passes. Dropped clicks do not move
        // lastClickTime.
        if (currentTime - lastClickTime > minIntervalMillis) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }

    protected abstract void onDebouncedClick(View v);
}
