package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasavel.capsule.base.BaseActivity;

/**
 * A web page: the address in "web_url", its title in "web_title" on the title bar.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView, 0);
		setTitle(getIntent().getStringExtra("web_title"));
		// Links open in this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("web_url"));
	}
}
