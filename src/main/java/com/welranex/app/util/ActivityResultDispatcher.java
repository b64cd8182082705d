/*
 * Routes an activity result to the callback stored under its request code and reports whether that
 * code was known.
 */
package com.welranex.app.util;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultDispatcher {




	public interface ResultCallback {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	Map<Integer, ResultCallback> callbacks = new HashMap<>();

	public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
		boolean consumed = false;
		if (callbacks.containsKey(requestCode)) {
			ResultCallback callback = callbacks.get(requestCode);
			// Removing the entry before the call makes each entry one-shot, yet a callback that
			// maps the same code again inside onResult keeps that new entry.
			callbacks.remove(requestCode);
			if (callback != null) {
				callback.onResult(requestCode, resultCode, data);
			}
			// A key mapped to null still counts as consumed, though nothing is called.
			consumed = true;
		}
		return consumed;
	}

}
