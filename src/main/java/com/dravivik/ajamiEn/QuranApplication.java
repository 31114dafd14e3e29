package com.dravivik.ajamiEn;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class QuranApplication extends Application {

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * One tracker per name, made through GoogleAnalytics the first time it is asked for.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(R.xml.global_tracker));
		}
		return mTrackers.get(trackerId);
	}
}
