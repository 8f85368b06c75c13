/*
 * Stand-in for the AdMob SDK's ad request: ad services are not rebuilt here; it asks for nothing.
 */
package com.google.ads;

public class AdRequest {
	/**
	 * The id is ignored, unlike the SDK, which records test devices.
	 */
	public void addTestDevice(String deviceId) {
	}
}
