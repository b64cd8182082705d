/*
 * Implements ActivityHost for a support Fragment, so results come back to the fragment's
 * onActivityResult, and getActivity returns the fragment's current Activity, which is null while
 * the fragment is not attached.
 */
package com.welranex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 基于Fragment的ActivityHost
 */

public class FragmentHost implements  ActivityHost {

    final Fragment fragment;

    public FragmentHost(Fragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }
}
