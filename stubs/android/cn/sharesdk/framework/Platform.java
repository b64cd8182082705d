/*
 * Stand-in for the sign-in SDK's platform (cn.sharesdk.*, served by no registry). authorize()
 * signs in, on a background thread as the SDK does, with the account in Platform.account when a
 * test has set one (keys openid, name, icon, sex, token, tokenSecret, expiresTime, country,
 * province, city), or else with a stand-in account of this platform, and reports it to the
 * listener.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    /** The account the next sign-in reports; null means the platform's stand-in account. */
    public static Map<String, String> account;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    public abstract int getId();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        final Map<String, String> chosen = account != null ? account : standInAccount();
        new Thread() {
            @Override
            public void run() {
                db.putAll(chosen);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>(chosen));
                }
            }
        }.start();
    }

    private Map<String, String> standInAccount() {
        Map<String, String> standIn = new HashMap<String, String>();
        standIn.put("openid", getName().toLowerCase() + "-standin");
        standIn.put("name", getName() + " user");
        standIn.put("token", getName().toLowerCase() + "-token");
        standIn.put("sex", "m");
        return standIn;
    }
}
