/** Stand-in for Google Analytics v2 (not served by any registry): events are only written to the log (tag "EasyTracker"), never sent. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	Tracker() {
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, category + "/" + action + "/" + label + "/" + value);
	}
}
