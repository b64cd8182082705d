package com.welranex.app;

import android.app.Application;
import android.content.Context;

import com.welranex.app.config.ApiConfig;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.CrashHandler;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.PreferenceStore;

public class MyApplication extends Application {
    private static final String APP_KEY = "welranex-android";
    private static Context initedFor;

    @Override
    public void onCreate() {
        super.onCreate();
        initApp(this);
    }

    /**
     * Called by the application and by every activity before super.onCreate. The context is set
     * first, since the preferences and the logger read it when their classes load; the rest runs
     * once per application context.
     */
    public static synchronized void initApp(Context context) {
        AppUtils.setContext(context);
        if (initedFor == AppUtils.getContext()) {
            return;
        }
        initedFor = AppUtils.getContext();
        Logger.defaultLogger = new Logger(AppUtils.isAppDebuggable(initedFor));
        CrashHandler.install();
        // the host chosen in the console (sethost, host, to_test, to_release) outlives a restart
        String host = PreferenceStore.getInstance().getString("host_url", null);
        if (host != null) {
            ApiConfig.baseUrl = host;
        }
        ImageUtils.getImageLoader();
    }

    /**
     * Sent with every request as "secret".
     */
    public static String getAppKey() {
        return APP_KEY;
    }
}
