/*
 * Runs Runnables on the main thread or on a dedicated low-priority background thread through
 * Handlers created once at class load. Every post goes through postWithTiming, which catches
 * anything the task throws and logs through Logger how long it ran.
 */
package com.welranex.app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.Locale;

public final class ThreadUtils {

	private static boolean initialized = false;
	private static Handler uiHandler;
	private static Handler irHandler;
	private static Handler backgroundHandler;

	static {
		// Starts the background and ir looper threads and keeps a Handler for each, plus one for
		// the main looper.
		if (!initialized) {
			initialized = true;
			final HandlerThread backgroundThread = new HandlerThread("bkgdThread", Process.THREAD_PRIORITY_BACKGROUND);
			backgroundThread.start();
			final HandlerThread irThread = new HandlerThread("ir");
			irThread.start();
			uiHandler = new Handler(Looper.getMainLooper());
			irHandler = new Handler(irThread.getLooper());
			backgroundHandler = new Handler(backgroundThread.getLooper());
		}
	}

	public static final void postToUi(final Runnable r) {
		postToUiLabeled("UI Thread posting..", r, 0);
	}

	/**
	 * Background tasks share one thread, so they run one at a time in the order posted.
	 */
	public static final void postToBackground(final Runnable r) {
		postToBackgroundLabeled("TRK Thread posting..", r, 0);
	}

	public static final void postToUiDelayed(final Runnable r, long delay) {
		postWithTiming(uiHandler, "UI Thread posting", r, delay);
	}

	public static final void postToUiLabeled(final String label, final Runnable r, long delay) {
		postWithTiming(uiHandler, label, r, delay);
	}

	public static final void postToBackgroundLabeled(final String label, final Runnable r, long delay) {
		postWithTiming(backgroundHandler, label, r, delay);
	}

	private static final void postWithTiming(final Handler handler, final String label, final Runnable r, long delay) {

		// A null handler drops the task silently; delay is in milliseconds from now.
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Elapsed time is logged in whole milliseconds by integer division: 2,700,000
					// ns logs as 2ms.
					final long startTime = System.nanoTime();
					// Any Throwable, Errors included, is logged and swallowed, so a failing task
					// neither reaches the caller nor stops the handler thread.
					try {
						r.run();
					} catch (Throwable t) {
						Logger.error(t.toString());
					} finally {
                        Logger.debug(String.format(Locale.ENGLISH, "%s (%dms)", label == null ? "" : label, (System.nanoTime() - startTime) / 1000000));
                    }
				}
			}, delay);
		}
	}

}
