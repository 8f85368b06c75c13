/*
 * Stand-in for the AdMob SDK's banner view: ad services are not rebuilt here. A plain, empty View
 * that loads and shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	/**
	 * Loads nothing, unlike the SDK's AdView, which fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
