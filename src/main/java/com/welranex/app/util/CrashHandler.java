/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps whatever handler
 * was set before it. On a crash it may show a short toast on devices older than Lollipop. It then
 * passes the exception to the earlier handler, if there was one, and prints the stack trace.
 */
package com.welranex.app.util;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // =======================================
    // ==============  初始化 ==================
    // =======================================
    public static CrashHandler install() {
        CrashHandler crashHandler = new CrashHandler(AppUtils.getContext());
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        return crashHandler;
    }
    // =======================================


    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        // Read before install() replaces the default, so this holds the previous handler; reading
        // it afterwards would return this instance and make uncaughtException call itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //自己处理异常
        boolean hasHandledException = showErrorToast(ex);
        //hasHandledException = false 表示未处理
        if (!hasHandledException) {
            if (defaultHandler != null) {
                //交给默认的处理器 处理
                defaultHandler.uncaughtException(thread, ex);
            }
        }
        ex.printStackTrace();
    }

    /**
     *
     * @param ex 异常信息
     * @return 是否已处理
     */
    private boolean showErrorToast(final Throwable ex) {
        if (ex == null) return false;
        // 仅在 5.0 以下弹出提示
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            // Toast needs a thread with a prepared Looper, and the crashing thread may have none,
            // so a new thread prepares one; Looper.loop() keeps that thread running long enough
            // for the toast to be shown.
            new Thread() {
                @Override
                public void run() {
                    //新建线程 来启动Toast
                    Looper.prepare();
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        }
        // The toast does not handle the crash: it still goes on to the default handler.
        return false;
    }
    
}
