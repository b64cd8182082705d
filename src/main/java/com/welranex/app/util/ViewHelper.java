/*
 * View helpers: taking the Bitmap out of an ImageView's drawable, moving a view into a ListView
 * header, finding a class constant's name by value through reflection, and setting a view's width
 * or height.
 */
package com.welranex.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.lang.reflect.Field;

public class ViewHelper {

	public static Bitmap getImageViewBitmap(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		}
		// the zoomable photo views hold their bitmap in a FastBitmapDrawable
		if (imageView != null && imageView.getDrawable() instanceof IBitmapDrawable) {
			return ((IBitmapDrawable) imageView.getDrawable()).getBitmap();
		}
		return null;
	}

	/**
	 * The view must already have a parent; it is detached from it, and its params are rewrapped as
	 * AbsListView params.
	 */
	public static void addListHeader(ListView listView, View view) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(view.getLayoutParams());

		((ViewGroup) view.getParent()).removeView(view);
		view.setLayoutParams(params);
		listView.addHeaderView(view);
	}

	/**
	 * Returns the name of the first declared field whose static int value equals value; an
	 * IllegalAccessException skips one field, while any other exception, such as from an instance
	 * or non-int field, ends the search with null.
	 */
	public static String getConstantName(Class clazz, int value) {
		try {
			for (Field item : clazz.getDeclaredFields()) {
				try {
					if (value == item.getInt(null)) {
						return item.getName();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * A null w or h leaves that dimension unchanged; a view without params gets WRAP_CONTENT for
	 * it.
	 */
	public static void setViewSize(View view, Integer w, Integer h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (w != null) {
			params.width = w;
		}

		if (h != null) {
			params.height = h;
		}
		view.setLayoutParams(params);
	}
}
