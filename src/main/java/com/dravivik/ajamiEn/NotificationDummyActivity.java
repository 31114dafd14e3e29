package com.dravivik.ajamiEn;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the ongoing notification that the player posts when the user leaves it; it finishes
 * at once, so the player's task shows again.
 */
public class NotificationDummyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
