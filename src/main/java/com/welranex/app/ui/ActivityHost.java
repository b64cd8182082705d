/*
 * Lets callers start an activity for a result, and reach the Activity, without caring whether the
 * host is an activity or a fragment.
 */
package com.welranex.app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * activity とfragmentの共通Interface
 */

public interface ActivityHost {

    public void startActivityForResult(Intent intent,int requestCode);

    public Activity getActivity();
}
