/*
 * Shows one full-screen WebView with JavaScript enabled, titled from the title extra, loading
 * whatever getUrl returns; subclasses override getUrl to build their own address.
 */
package com.velnolix.sina.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示 url 页，标题为 title
 */
public class BrowserActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A default WebViewClient makes link taps load inside this WebView rather than in another
		// app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title"));
		webView.loadUrl(getUrl());
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
