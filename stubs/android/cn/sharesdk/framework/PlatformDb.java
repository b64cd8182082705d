/*
 * Stand-in for the sign-in SDK's stored account (cn.sharesdk.*, served by no registry): the
 * fields of the account a platform signed in with.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> data = new HashMap<String, String>();

    void putAll(Map<String, String> account) {
        data.putAll(account);
    }

    public String get(String key) {
        return data.get(key);
    }

    public String getUserId() {
        return get("openid");
    }

    public String getUserName() {
        return get("name");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("sex");
    }

    public String getToken() {
        return get("token");
    }

    public String getTokenSecret() {
        return get("tokenSecret");
    }

    public long getExpiresTime() {
        String s = get("expiresTime");
        return s == null ? 0 : Long.parseLong(s);
    }
}
