/*
 * Stand-in for the AMoAd SDK's ad view: ad services are not rebuilt here. A plain, empty View that
 * loads and shows nothing.
 */
package jp.co.cyberagent;

import android.content.Context;
import android.view.View;

public class AMoAdView extends View {
	public AMoAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
	}

	public void requestFreshAd() {
	}
}
