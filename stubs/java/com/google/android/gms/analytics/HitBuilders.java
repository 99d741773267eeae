// Stand-in for Google Analytics' HitBuilders: AppViewBuilder builds the parameter map of a screen
// view hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("hitType", "appview");
			return params;
		}
	}
}
