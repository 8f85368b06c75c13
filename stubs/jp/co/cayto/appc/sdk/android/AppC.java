/*
 * Stand-in for the AppC ad SDK: ad services are not rebuilt here; it does nothing.
 */
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;

public class AppC {
	public AppC(Activity activity) {
	}
}
