/*
 * Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker): it sends
 * nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
	public void setScreenName(String screenName) {
	}
}
