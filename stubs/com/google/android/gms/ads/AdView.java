/*
 * Stand-in for Google's AdMob banner view (com.google.android.gms.ads.AdView); the ad service can't
 * be had here. It is an empty View: no ad ever loads, so its AdListener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
