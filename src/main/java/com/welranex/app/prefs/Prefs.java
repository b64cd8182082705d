/*
 * Static string key-value access backed by FileCache for the app context; each call asks
 * FileCache.getInstance for the store again.
 */
package com.welranex.app.prefs;

import com.welranex.app.util.AppUtils;
import com.welranex.app.util.FileCache;

public class Prefs {
    static FileCache getStore() {
        return FileCache.getInstance(AppUtils.getContext());
    }

    public static void put(String key, String value) {
        getStore().put(key, value);
    }

    public static String get(String key) {
        return getStore().get(key);
    }

}
