/*
 * Implements ActivityHost on a single Activity, passing both calls straight to the activity given
 * at construction, which getActivity returns unchanged.
 */
package com.welranex.app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 基本的ActivityHost
 */

public class ActivityHostImpl implements ActivityHost {

    final Activity activity;

    public ActivityHostImpl(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The result comes back to this activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
