/*
 * Logs to logcat with a tag naming the calling class, method and line, and can keep an in-memory
 * history of recent messages. Static methods route through one default instance whose debuggable
 * flag gates logcat output, while the static enabled flag separately gates the history.
 */
package com.welranex.app.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    public static final String TAG = "Test";
    public static boolean enabled = false;
    public static List<String> logHistory;

	/**
	 * The newest message goes to index 0; once the list passes 100 entries the one at index 100 is
	 * removed before adding, so it settles at 101 entries.
	 */
	private static void appendHistory(Object msg){
        if (enabled) {
            if (logHistory == null) {
                logHistory = new ArrayList<String>();
            }
            if (logHistory.size() > 100)
                logHistory.remove(100);
            logHistory.add(0, stringify(msg));
        }
    }

	private boolean debuggable;

	/**
	 * Built at class load from the app context, so the debuggable check runs once; a different
	 * setting needs a new Logger.
	 */
	public static Logger defaultLogger = new Logger(
			AppUtils.isAppDebuggable(AppUtils.getContext()));

	public static Logger getInstance() {
		return defaultLogger;
	}

	public Logger(boolean debuggable) {
		this.debuggable = debuggable;
	}

	public void logDebug(Object msg) {
		if (debuggable)
			Log.d(buildTag(TAG), stringify(msg));
		appendHistory(msg);
	}

	public void logError(Object msg) {
		if (debuggable)
			Log.e(buildTag(TAG), stringify(msg));
		appendHistory(msg);
	}

	public void logInfo(String msg) {
		if (debuggable)
			Log.i(buildTag(TAG), stringify(msg));
		appendHistory(msg);
	}

	public static void debug(Object msg) {
		getInstance().logDebug(msg);
	}

	public static void error(Object msg) {
		getInstance().logError(msg);
	}

	public static void info(String msg) {
		getInstance().logInfo(msg);
	}


    private static String stringify(Object message) {
		return message == null ? "null" : message.toString();
	}

	private static String buildTag(final String tag) {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();

		// Index 5 fits calls through the static wrappers on Android, where the frames above it are
		// the two getStackTrace internals, buildTag, the instance log method and the static
		// wrapper. A direct call to logDebug lands one frame higher, on its caller's caller.
		StackTraceElement thisMethodStack = elements[5];
		String msg;
		String fullClassName = thisMethodStack.getClassName();
		String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
		msg = String.format("%s.%s(Line:%d)", className,
				thisMethodStack.getMethodName(),
				thisMethodStack.getLineNumber());
		// With TAG set, a tag reads like Test:MainActivity.onCreate(Line:42).
		return !TextUtils.isEmpty(tag) ? tag + ":" + msg : msg;
	}

}
