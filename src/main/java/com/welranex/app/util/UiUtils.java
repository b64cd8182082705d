/*
 * UI helpers: toasts shown through the application context, fitting a bitmap to the screen inside
 * a MyPhotoview, and slide animations that change a view's visibility. The slide-out methods hide
 * the view when the animation ends, and the slide-in methods show it when it starts. Each
 * animation uses the caller's duration instead of the resource's own.
 */
package com.welranex.app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.welranex.app.R;
import com.welranex.app.view.MyPhotoview;

public class UiUtils {

	public static void showShortToast(String text) {
		Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String text) {
		Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Computes the starting matrix and scale for the photo view and passes a maximum zoom of 4.
	 */
	public static void setFitBitmap(MyPhotoview myPhotoView, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float sw = AppUtils.getScreenWidth();
		float sh = AppUtils.getScreenHeight();
		float iw = bitmap.getWidth();
		float ih = bitmap.getHeight();
		float w_of = 0;
		float h_of = 0;
		float scale_w = 0;
		float scale_h = 0;
		float scale = 0;
		// Bitmaps wider than tall keep scale 1 and no offset.
		if (iw > ih) {
			scale_w = 1;
			scale_h = 1;
			matrix.postScale(scale_w, scale_h);
			matrix.postTranslate(-w_of, h_of);
			scale = scale_w;
		} else {
			float src_proportion = (float) bitmap.getWidth() / bitmap.getHeight();
			float dest_proportion = (float) AppUtils.getScreenWidth() / AppUtils.getScreenHeight();
			// newiw is the width the bitmap would have if its height matched the screen, and the
			// view shifts left by half the excess. E.g. a 1080x1920 screen and a 1000x1200 bitmap:
			// 0.833 > 0.5625, scale = 1920*1000/(1080*1200) ≈ 1.481, newiw = 1600, w_of = 260.
			if (src_proportion > dest_proportion) {
				scale_w = (sh * iw) / (sw * ih);
				scale_h = scale_w;
				float newiw = sh * iw / ih;
				w_of = (newiw - sw) / 2;
				Logger.debug("w of:" + w_of);
				matrix.postScale(scale_w, scale_h);
				matrix.postTranslate(-w_of, h_of);
				scale = scale_w;
			} else {
				// This is the mirrored case: newih is the height if the width matched the screen,
				// and the view shifts up by half the excess. E.g. a 1080x1920 screen and a
				// 500x1000 bitmap: 0.5 ≤ 0.5625, scale = 1080*1000/(500*1920) = 1.125, newih =
				// 2160, h_of = 120.
				scale_w = (sw * ih) / (iw * sh);
				scale_h = scale_w;
				float newih = sw * ih / iw;
				h_of = (newih - sh) / 2;
				matrix.postScale(scale_w, scale_h);
				matrix.postTranslate(w_of, -h_of);
				scale = scale_w;
				Logger.debug("h of:" + h_of);
			}
		}

		Logger.debug("scale:" + scale);
		Logger.debug(bitmap.getWidth() + "," + bitmap.getHeight() + ":");
		myPhotoView.setImageBitmap(bitmap, matrix, scale, 4f);
	}

	/**
	 * The view is set INVISIBLE, not GONE, at the end, so it keeps its layout space.
	 */
	public static void slideOutBottom(final View view, long duration) {

		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/**
	 * Works like slideOutBottom but with the top_out animation.
	 */
	public static void slideOutTop(final View view, long duration) {

		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/**
	 * Visibility is set in onAnimationStart, so the view appears only as the slide begins.
	 */
	public static void slideInTop(final View view, long duration) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/**
	 * Works like slideInTop but with the bottom_in animation.
	 */
	public static void slideInBottom(final View view, long duration) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animation animation) {

			}

			@Override public void onAnimationRepeat(Animation animation) {

			}
		});

		animation.setDuration(duration);

		view.startAnimation(animation);

	}
}
