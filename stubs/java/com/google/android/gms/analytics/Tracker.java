// Stand-in for Google Analytics' Tracker: keeps the screen name and writes each hit to the log
// instead of sending it anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", "screen " + mScreenName + " " + params);
	}
}
