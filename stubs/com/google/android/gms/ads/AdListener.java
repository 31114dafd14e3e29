/*
 * Stand-in for Google's AdMob listener (com.google.android.gms.ads.AdListener); the stand-in AdView
 * never loads an ad, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
