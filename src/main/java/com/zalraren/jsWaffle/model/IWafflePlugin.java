package com.zalraren.jsWaffle.model;

import android.content.Intent;
import android.webkit.WebView;

import com.zalraren.jsWaffle.WaffleActivity;

/**
 * An object that WaffleActivity.addPlugin puts into the page as a JavaScript interface; the
 * WafflePluginManager hands it the activity's events.
 */
public interface IWafflePlugin {
	void setContext(WaffleActivity activity);
	void setWebView(WebView webview);
	void onPause();
	void onResume();
	void onDestroy();
	/**
	 * Every plugin receives every result, so requestCode is the only way to tell which one asked.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onPageStarted(String url);
	void onPageFinished(String url);
}
