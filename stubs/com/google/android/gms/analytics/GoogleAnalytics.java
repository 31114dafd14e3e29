/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics); the analytics
 * service can't be had here. One instance per process hands out trackers and a logger, and
 * reports nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Logger logger = new Logger() {
		@Override
		public void setLogLevel(int level) {
		}
	};

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public Logger getLogger() {
		return logger;
	}

	public void reportActivityStart(Activity activity) {
	}
}
