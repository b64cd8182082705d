package com.welranex.app;

import com.welranex.app.db.UserPrefs;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.PreferenceStore;

/**
 * App-wide flags: login, debug build, and the pay switch (kept in the preferences, on until the
 * server's /m/iosroundlogin answer or the console's payon/payoff sets it).
 */
public class AppConfig {
    private static final String KEY_PAY_ON = "pay_on";

    public static boolean isLoggedIn() {
        return UserPrefs.isLoggedIn();
    }

    public static boolean isDebug() {
        return AppUtils.isAppDebuggable(AppUtils.getContext());
    }

    public static boolean isPayOn() {
        return !"0".equals(PreferenceStore.getInstance().getString(KEY_PAY_ON, "1"));
    }

    public static void setPayOn(boolean on) {
        PreferenceStore.getInstance().putString(KEY_PAY_ON, on ? "1" : "0");
    }

    /**
     * Starting visibility of the recharge and income entries.
     */
    public static boolean isPayEnabled() {
        return isPayOn();
    }

    /**
     * With the switch off, the server (/m/iosroundlogin) decides whether those entries show.
     */
    public static boolean needsPayCheck() {
        return !isPayOn();
    }

    /**
     * Paid photo groups and income in the feeds.
     */
    public static boolean isPaidFeatureEnabled() {
        return isPayOn();
    }
}
