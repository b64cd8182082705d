/*
 * Thin wrapper over a SharedPreferences file for string values, with a shared instance built at
 * class load over the private file named default.
 */
package com.welranex.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceStore {

    static PreferenceStore instance = new PreferenceStore(AppUtils.getContext().getSharedPreferences("default", Context.MODE_PRIVATE));

    public static PreferenceStore getInstance() {
        return instance;
    }


    private SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean putString(String key, String value) {
        Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write reached storage, blocking the
        // calling thread meanwhile.
        return editor.commit();
    }

    public String getString(String key, String defValue) {
        // defValue comes back when the key is absent; a key stored as a non-string type makes
        // getString throw ClassCastException.
        String value = prefs.getString(key, defValue);
        return value;
    }

    public boolean remove(String key) {
        Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

    public boolean clear() {
        Editor editor = prefs.edit();
        // Removes every key in this file, not only those written through this class.
        editor.clear();
        return editor.commit();
    }

}
