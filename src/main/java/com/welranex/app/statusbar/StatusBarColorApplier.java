/*
 * Strategy that tints a window's status bar for one range of platform versions.
 */
package com.welranex.app.statusbar;

import android.view.Window;

interface StatusBarColorApplier {
    void applyColor(Window window, int color);
}
