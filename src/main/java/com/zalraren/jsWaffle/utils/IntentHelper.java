package com.zalraren.jsWaffle.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the page's links that the WebView itself does not load (tel:, mailto:, market: ...) in
 * the app that handles them.
 */
public class IntentHelper {

	/**
	 * Returns true when an app took the address; false for the page's own file: and javascript:
	 * addresses and when no app takes it, so the WebView loads it instead.
	 */
	public static boolean run(Context context, String url) {
		// file: and javascript: stay with the WebView. Every other scheme, http: included, goes to
		// startActivity first.
		if (url.startsWith("file:") || url.startsWith("javascript:")) {
			return false;
		}
		try {
			// Whether the address is handled depends only on whether some app resolves ACTION_VIEW
			// for it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
