/*
 * Starts an activity of the given class from the given context, using a plain explicit intent with
 * no extras or flags.
 */
package com.welranex.app.util;

import android.content.Context;
import android.content.Intent;

/**
 * 简单启动activity的便捷工具
 */
public class ActivityLauncher {
    /**
     * 启动指定的activity
     */
    public static void start(Context context, Class targetClass) {
        Intent intent = new Intent(context, targetClass);
        context.startActivity(intent);
    }
}
