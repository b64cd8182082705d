/*
 * StatusBarUtil.setStatusBarColor reads this flag and returns without changes when it is true.
 */
package com.welranex.app.statusbar;

/**
 * 全局状态栏设置位,为false时会设置沉浸式状态栏,否则不会.
 */
public class StatusBarFlags {
    static boolean disabled = false;
}
