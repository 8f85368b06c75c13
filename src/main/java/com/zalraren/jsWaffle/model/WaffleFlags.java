package com.zalraren.jsWaffle.model;

import com.zalraren.jsWaffle.WaffleActivity;

/**
 * Window and WebView settings that WaffleActivity reads while it builds its screen;
 * onSetWaffleFlags may change them first.
 */
public class WaffleFlags {
	public String mainHtmlUrl = "file:///android_asset/www/index.html";
	public boolean noTitle = true;
	public boolean useFullScreen = false;
	public boolean keepScreenNotSleep = false;
	public boolean useVerticalScrollBar = true;
	public boolean useHorizontalScrollBar = false;
	public boolean useBuiltInZoomControls = false;
	public int initialScale = 0;

	public WaffleFlags(WaffleActivity activity) {
	}
}
