// Stand-in for the legacy Facebook SDK's Facebook class: no dialog and no network. The signed-in
// account is the one the run names in the system properties facebook.email, facebook.first_name
// and facebook.last_name; without facebook.email no one is signed in and authorize is cancelled.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Facebook {

	public Facebook(String appId) {
	}

	/**
	 * Calls back at once with an empty Bundle, with no access token, where the SDK would show its
	 * login dialog; the later request ignores its path.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String email = System.getProperty("facebook.email");
		if (email == null || email.isEmpty())
			listener.onCancel();
		else
			listener.onComplete(new Bundle());
	}

	public String request(String graphPath) throws IOException {
		JSONObject me = new JSONObject();
		try {
			me.put("email", System.getProperty("facebook.email"));
			me.put("first_name", System.getProperty("facebook.first_name"));
			me.put("last_name", System.getProperty("facebook.last_name"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return me.toString();
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
