/*
 * Keeps the logged-in user's id, name and icon in PreferenceStore under the fixed keys user_id,
 * user_name and user_icon. Being logged in means only that a non-empty user id is stored, so
 * setUserId and clearUser are what switch that state.
 */
package com.welranex.app.db;

import android.content.Context;

import com.welranex.app.util.PreferenceStore;
import com.welranex.app.util.StringUtils;

public class UserPrefs {

    public static boolean isLoggedIn() {
        // True only when StringUtils.isEmpty rejects the stored id, so a saved empty id still
        // counts as logged out.
        return !StringUtils.isEmpty(getUserId());
    }

    public static String getUserId() {
        // Returns null when no id has been saved; the name and icon getters below follow the same
        // rule.
        return PreferenceStore.getInstance().getString("user_id", null);
    }

    public static void setUserId(String userId) {
        PreferenceStore.getInstance().putString("user_id", userId);
    }

    public static String getUserName() {
        return PreferenceStore.getInstance().getString("user_name", null);
    }

    public static void setUserName(String userName) {
        PreferenceStore.getInstance().putString("user_name", userName);
    }

    /**
     * Removes all three keys, after which isLoggedIn reports false.
     */
    public static void clearUser(Context context) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.remove("user_id");
        store.remove("user_name");
        store.remove("user_icon");
    }

    public static String getUserIcon() {
        return PreferenceStore.getInstance().getString("user_icon", null);
    }

    public static void setUserIcon(String userIcon){
		PreferenceStore.getInstance().putString("user_icon", userIcon);

	}
}
