/*
 * Picks one status bar applier per process in a static block, choosing by API level and, on
 * Lollipop, by whether build.prop marks the device as EMUI, then routes color requests through it.
 * setStatusBarColor skips full-screen windows and the global disabled flag. Otherwise it lets the
 * applier tint the bar and turns on fitsSystemWindows for the first content child. On Marshmallow
 * or later it then forces the light-status-bar flag to match the caller's icon choice.
 */
package com.welranex.app.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class StatusBarUtil {
    /**
     * No-op default, kept below KitKat so that color calls change nothing.
     */
    static StatusBarColorApplier applier = new StatusBarColorApplier() {
        @Override
        public void applyColor(Window win, int color) {
        }
    };
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applier = new MarshmallowStatusBarApplier();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isEmui()) {
            // Reached only below M, so EMUI devices from Lollipop up to M fall through to the
            // translucent applier.
            applier = new LollipopStatusBarApplier();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applier = new TransparentStatusBarApplier();
        }
    }

    /**
     * Reads the system build.prop and reports whether it defines the EMUI API level key; a missing
     * file gives false, and a load error is only printed, with the check run on whatever was read.
     */
    private static boolean isEmui() {
        boolean ret = false;
        File propFile = new File(Environment.getRootDirectory(), "build.prop");
        if (propFile.exists()) {
            Properties p = new Properties();
            FileInputStream in = null;
            try {
                in = new FileInputStream(propFile);
                p.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            ret = p.containsKey("ro.build.hw_emui_api_level");
        }
        return ret;
    }

    public static void setStatusBarColor(Activity activity, int color, boolean blackIcon) {
        setStatusBarColor(activity.getWindow(), color, blackIcon);
    }

    public static void setStatusBarColor(Window window, int color, boolean blackIcon) {
        // FLAG_FULLSCREEN is a single positive bit, so any nonzero AND result means the window
        // hides the status bar.
        boolean fullScreen = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
        if (fullScreen || StatusBarFlags.disabled) {
            return;
        }
        applier.applyColor(window, color);
        applyFitsSystemWindows(window, true);
        // The caller's choice of icon color wins over the one the applier guessed from the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(blackIcon ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void applyFitsSystemWindows(Window window, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only the first child of the content frame is changed; before any content view is set
            // there is no child and nothing happens.
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            View contentView = content.getChildAt(0);// content的第一个子元素
            if (contentView != null) {
                contentView.setFitsSystemWindows(enabled);
            }
        }
    }
}
