/*
 * Colors the status bar as on Lollipop, then chooses dark or light icons from the color's
 * brightness.
 */
package com.welranex.app.statusbar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Marshmallow path: as on Lollipop, plus dark status bar icons on a light color.
 */
class MarshmallowStatusBarApplier extends LollipopStatusBarApplier {
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void applyColor(Window window, int color) {
        super.applyColor(window, color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The weights add up to 1000, so the test means weighted brightness above 160 of 255.
        // White gives 255000, so its icons turn dark; pure red gives 76245, so its icons stay
        // light.
        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 160000;
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
