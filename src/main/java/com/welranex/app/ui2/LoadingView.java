/*
 * Contract for anything that shows and hides a loading indicator around a request.
 */
package com.welranex.app.ui2;

public interface LoadingView {
	public void show();
	public void hide();
}
