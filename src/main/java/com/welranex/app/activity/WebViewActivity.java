/*
 * Shows the page whose address arrives in the intent's url extra inside BaseActivity's toolbar
 * frame, with the optional title extra as the toolbar title.
 */
package com.welranex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.util.StringUtils;

public class WebViewActivity extends BaseActivity {
	WebView webView;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView, because that call runs initViews, which loads this url at
		// once.
		url = getIntent().getStringExtra("url");
		setContentView(R.layout.activity_webview_stlib);
		String title = getIntent().getStringExtra("title");
		if (StringUtils.isNotEmpty(title)) {
			setTitle(title);
		}
	}

	@Override
	protected void initViews(View view) {
		this.webView = ((WebView) findViewById(R.id.wv));
		this.webView.loadUrl(this.url);
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void loadData() {
	}
}
