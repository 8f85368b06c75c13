package com.zalraren.jsWaffle.model;

import android.content.Intent;
import android.webkit.WebView;

import com.zalraren.jsWaffle.WaffleActivity;

/**
 * Base of the plugins: keeps the activity and the WebView that addPlugin gives it; the events do
 * nothing unless a plugin overrides them.
 */
public class WafflePlugin implements IWafflePlugin {
	/**
	 * waffle_activity is null until setContext and webview is null until setWebView. A subclass
	 * that reads either earlier gets null.
	 */
	protected WaffleActivity waffle_activity;
	protected WebView webview;

	public void setContext(WaffleActivity activity) {
		this.waffle_activity = activity;
	}
	public void setWebView(WebView webview) {
		this.webview = webview;
	}
	public void onPause() {
	}
	public void onResume() {
	}
	public void onDestroy() {
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	public void onPageStarted(String url) {
	}
	public void onPageFinished(String url) {
	}
}
