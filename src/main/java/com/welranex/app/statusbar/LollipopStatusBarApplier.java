package com.welranex.app.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lollipop path: the window draws the status bar background in the given color.
 */
class LollipopStatusBarApplier implements StatusBarColorApplier {
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyColor(Window window, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
