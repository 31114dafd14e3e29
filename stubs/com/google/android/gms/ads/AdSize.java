/*
 * Stand-in for Google's AdMob banner size (com.google.android.gms.ads.AdSize): only the size the
 * player asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
