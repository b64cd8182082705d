/*
 * Shows one fragment from a fixed array inside a container and hides all the others. Each fragment
 * is tagged with its array index, so instances the FragmentManager already holds are reused.
 * setup, called directly or through the three-argument constructor, must run before any selection.
 * Each switch records the current and previous index and notifies the listener if one is set.
 */
package com.welranex.app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class FragmentSwitcher {
	Fragment[] fragments;
	FragmentManager fragmentManager;
	OnSwitchListener listener;
	int containerId;
	int currentIndex =-1;
	int previousIndex = -1;

	public FragmentSwitcher() {

	}

	public FragmentSwitcher(Fragment[] fragments, FragmentManager fragmentManager, int contentId) {
		this.setup(fragments, fragmentManager, contentId);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int indexOf(Fragment f) {
		if (fragments == null) return -1;
		for (int i=0; i<fragments.length; ++i) {
			if (f == fragments[i]) return i;
		}
		return -1;
	}

	/**
	 * Replaces array entries with the fragments the manager already holds under the tags "0", "1"
	 * and so on, for example after the activity is recreated. Later show and hide calls then act
	 * on those instances. The caller's array is changed in place.
	 */
	public void setup(Fragment[] fragments, FragmentManager fragmentManager, int contentId) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.containerId = contentId;
		for (int i=0; i<fragments.length; ++i) {
			Fragment fragment = fragmentManager.findFragmentByTag(getTag(i));
			if (fragment != null) {
				fragments[i] = fragment;
				Log.d("test FragmentSwitcher","restore "+i);
			}
		}
	}

	public void switchToFragment(Fragment f) {
		int index = indexOf(f);
		if (-1 != index) {
			select(index);
		}
	}

	public void select(int index) {
		selectWithAnimation(index, 0, 0);
	}

	/**
	 * Selecting the current index again does nothing and fires no listener. An index past the end,
	 * or a missing setup, throws IllegalAccessError; a negative index fails on the array access.
	 */
	public void selectWithAnimation(int index, int enterAnim, int exitAnim) {
		if (index == currentIndex) return;
		if (fragments == null || fragments.length <= index) {
			throw new IllegalAccessError("越界");
		}

		Fragment selected = fragments[index];
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);

		boolean justAdd = false;
		Fragment fragment = fragmentManager.findFragmentByTag(getTag(index));
		if (fragment == null) {
			fragmentTransaction.add(containerId, selected, getTag(index));
			justAdd = true;
			Log.d("test FragmentSwitcher","new add fragment");
		} else {
			Log.d("test FragmentSwitcher","found old fragment");
			justAdd = false;
		}
		fragmentTransaction.show(selected);

		for (int i=0; i<fragments.length; ++i) {
			if (index != i) {
				fragmentTransaction.hide(fragments[i]);
			}
		}
		// commit only schedules the transaction, so the listener below can run before the
		// fragments are actually shown or hidden.
		fragmentTransaction.commit();
		this.previousIndex = this.currentIndex;
		this.currentIndex = index;

		if (listener != null) {
			listener.onSwitched(fragments, currentIndex, previousIndex, justAdd);
		}
	}

	private String getTag(int index) {
		return "" + index;
	}

	public static interface OnSwitchListener {
		void onSwitched(Fragment[] fragments,int currentIndex, int previousIndex, boolean justAdd);
	}
}
