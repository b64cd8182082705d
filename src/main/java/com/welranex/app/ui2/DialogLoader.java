/*
 * LoadingView backed by a LoadingDialog: show and hide open and dismiss it, with an optional
 * message.
 */
package com.welranex.app.ui2;

import android.app.Dialog;
import android.content.Context;

import com.welranex.app.dialog.LoadingDialog;

public class DialogLoader implements LoadingView {
	private Dialog dialog;

	public DialogLoader(Context context) {
		this(context, null);
	}

	public DialogLoader(Context context, String title) {
		// With a null context no dialog is made, and show and hide then do nothing.
		if (context != null) {
			dialog = createDialog(context, title);
		}
	}

	@Override
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private Dialog createDialog(Context context, String title) {
		LoadingDialog dialog = new LoadingDialog(context);
		if (title != null) {
			dialog.setLoadingMessage(title);
		}
		return dialog;
	}
}
