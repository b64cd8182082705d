/*
 * Tints the status bar on KitKat-era windows by making the system bar translucent and laying a
 * colored view of status-bar height across the top of the decor view. The view is found again by
 * its tag, so repeat calls only recolor it instead of stacking new views. Content is then inset
 * with fitsSystemWindows so the colored strip is not covered.
 */
package com.welranex.app.statusbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

class TransparentStatusBarApplier implements StatusBarColorApplier {
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View mStatusBarView = decorView.findViewWithTag("ghStatusBarView");
        if (mStatusBarView == null) {
            mStatusBarView = new View(window.getContext());
            mStatusBarView.setTag("ghStatusBarView");
            // Height comes from the platform dimen status_bar_height, or 0 when that resource is
            // missing, which leaves the strip invisible.
            final int statusBarHeight = getStatusBarHeight(window.getContext());
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
            mStatusBarView.setLayoutParams(params);
            decorView.addView(mStatusBarView);
        }
        mStatusBarView.setBackgroundColor(color);
        StatusBarUtil.applyFitsSystemWindows(window, true);
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
