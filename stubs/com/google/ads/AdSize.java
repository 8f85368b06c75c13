/*
 * Stand-in for the AdMob SDK's banner size: ad services are not rebuilt here.
 */
package com.google.ads;

public class AdSize {
	/**
	 * A bare instance with no dimensions, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
