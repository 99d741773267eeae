/*
 * Builds a sign-in screen entirely in code: a scrolling column with a logo, email and password
 * rows, a sign-in button and a forgot-password button. The sign-in button checks that both fields
 * are filled, then starts HttpAsyncTask. Its background step calls POST, which sends the
 * credentials as JSON to the server's sessions endpoint and returns the response body as text.
 * onPostExecute parses that text: an object holding "_id" is stored through AppPreferences and the
 * activity finishes with RESULT_OK, and anything else shows an alert. Field text is saved in
 * onSaveInstanceState and put back at the end of onCreate.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.model.ModelUserInfo;
import com.minoza.app.net.INetService;
import com.minoza.app.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SigninActivity extends Activity {

	/**
	 * Column that every row and button is appended to, top to bottom; it sits inside the
	 * ScrollView so the form can scroll on short screens.
	 */
	LinearLayout mParent;
	FloatingButtonsLayout mContentView;

	/**
	 * Read by both click listeners and by onPostExecute, which stores the login text as loginEmail
	 * after a successful sign-in; add() sets their styling and input types.
	 */
	EditText
		mLogin,
		mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.initFormats(this);
		// Window features must be requested before setContentView below, or the platform rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mParent = new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mParent.setBackgroundColor(0x00000000);
		BackgroundDrawable bg = new BackgroundDrawable(this, R.drawable.background);

		ScrollView scroller = new ScrollView(this);
		scroller.addView(mParent);
		// The scroller is wrapped in a FloatingButtonsLayout given a null button array, and that
		// wrapper, not the scroller, becomes the content view.
		mContentView = new FloatingButtonsLayout(this, scroller, (Button[])null);
		scroller.setBackgroundDrawable(bg);
		scroller.setPadding(0, 0, 0, 0);
		setContentView(mContentView);

		{
			ImageView logo = new ImageView(this);
			logo.setImageResource(R.drawable.aa_logo);
			logo.setScaleType(ImageView.ScaleType.CENTER);
			logo.setPadding(Utils.scale(0), Utils.scale(40), Utils.scale(0), Utils.scale(0));
			mParent.addView(logo);
		}
		{
			ImageView split = new ImageView(this);
			split.setImageResource(R.drawable.split_login_top);
			split.setScaleType(ImageView.ScaleType.FIT_XY);
			split.setPadding(Utils.scale(0), Utils.scale(40), Utils.scale(0), Utils.scale(0));
			mParent.addView(split);
		}
		// The email row gets a title line above it; the password row passes null as title and so
		// has none.
		LinearLayout layout = add(mLogin = new EditText(this), getString(R.string.label_signin_email), getString(R.string.label_required), getString(R.string.label_sign_in_account), InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mParent.addView(layout);
		layout = add(mPassword = new EditText(this), getString(R.string.label_password), getString(R.string.label_required), null, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.setPadding(0, Utils.scale(20), 0, 0);
		mParent.addView(layout);

		{
			ImageButton save = new ImageButton(this);
			save.setImageResource(R.drawable.sighn_in_button);
			save.setBackgroundColor(0x00000000);
			save.setScaleType(ImageView.ScaleType.CENTER);
			save.setPadding(0, Utils.scale(20), 0, 0);
			save.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// 0 means no validation error; the checks stop at the first empty
							// field, so an empty email is reported even when the password is empty
							// too.
							int message = 0;
							if(mLogin.getText().toString().length() == 0)
								message = R.string.alert_email_empty;
							else if(mPassword.getText().toString().length() == 0)
								message = R.string.alert_password_empty;
							if(message != 0) {
								AlertDialog.Builder alert = new AlertDialog.Builder(SigninActivity.this);
								alert.setTitle(R.string.app_name);
								alert.setMessage(message);
								alert.setPositiveButton(R.string.button_ok, null);
								alert.show();
							} else 
							{
								// Arguments go in the order email, password because POST reads
								// them as strings[0] and strings[1].
								new HttpAsyncTask().execute(mLogin.getText().toString(),mPassword.getText().toString());
							}
						} 
					}
					);
			mParent.addView(save);

		}
		{
			ImageView split = new ImageView(this);
			split.setImageResource(R.drawable.split_login_bottom);
			split.setScaleType(ImageView.ScaleType.FIT_XY);
			split.setPadding(0, Utils.scale(20), 0, 0);
			mParent.addView(split);
		}
		{
			ImageButton forgot = new ImageButton(this);
			forgot.setImageResource(R.drawable.forgot_your_password_button);
			forgot.setBackgroundColor(0x00000000);
			forgot.setScaleType(ImageView.ScaleType.CENTER);
			forgot.setPadding(Utils.scale(0), Utils.scale(1), Utils.scale(0), Utils.scale(20));
			forgot.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Unlike sign-in, this button needs only the email; the password field
							// is ignored.
							int message = 0;
							if(mLogin.getText().toString().length() == 0)
								message = R.string.alert_email_empty;
							else
								try {
									INetService service = MinoZa.getNetService();
									service.requestPassword(mLogin.getText().toString());
									message = R.string.alert_password_sent_to_email;
								} catch(Exception ex) {}
							// message can still be 0 here only when requestPassword threw, since
							// both the empty-email branch and the success path set it; that case
							// shows the signup-failed text, and a dialog is shown in every case.
							if(message == 0)
								message = R.string.alert_signup_failed;
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(SigninActivity.this);
								alert.setTitle(R.string.app_name);
								alert.setMessage(message);
								alert.setPositiveButton(R.string.button_ok, null);
								alert.show();
							}
						} 
					}
					);
			mParent.addView(forgot);
		}

		// On a first launch the bundle is null and the fields start empty; otherwise they are
		// refilled from the keys written by onSaveInstanceState.
		if(savedInstanceState != null) {
			mLogin.setText(savedInstanceState.getString("email"));
			mPassword.setText(savedInstanceState.getString("password"));
		}
	}

	/**
	 * Builds one form row and returns it unattached for the caller to add to mParent: an optional
	 * white title, then a FrameLayout with the button_login image behind a horizontal panel
	 * holding the label (weight 10f) and the field (weight 6f).
	 */
	private LinearLayout add(EditText edit, String label, String hint, String title, int type) {
		LinearLayout top = new LinearLayout(this);
		top.setOrientation(LinearLayout.VERTICAL);
		top.setGravity(Gravity.CENTER_HORIZONTAL);
		top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if(title != null) {
			TextView topTitle = new TextView(this);
			topTitle.setText(title);
			topTitle.setTextColor(0xFFFFFFFF);
			topTitle.setGravity(Gravity.LEFT);
			top.addView(topTitle);
		}

		FrameLayout layout = new FrameLayout(this);
		top.addView(layout);
		ImageView button = new ImageView(this);
		button.setImageResource(R.drawable.button_login);
		button.setScaleType(ImageView.ScaleType.CENTER);
		layout.addView(button);

		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setGravity(Gravity.CENTER_VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(panel);
		TextView labelView = new TextView(this);
		// The label gets a trailing ": ", so "Password" shows as "Password: ".
		labelView.setText(label + ": ");
		labelView.setTextColor(0xFF000000);
		labelView.setTextSize(18f);
		labelView.setGravity(Gravity.RIGHT | Gravity.CENTER);
		labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
		panel.addView(labelView);

		edit.setInputType(type);
		edit.setHint(hint);
		edit.setHintTextColor(0xFFCCCCCC);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		edit.setTextColor(0xFF000000);
		edit.setBackgroundColor(0x00000000);
		edit.setTextSize(18f);
		edit.setPadding(Utils.scale(2), Utils.scale(1), 0, 0);
		edit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6f));
		panel.addView(edit);

		return top;
	}
	/**
	 * Runs on the task's background thread. Posts a body with keys commit = "Sign in" and session
	 * = {em, password} to the server URL plus "/sessions.json". Any exception, including fewer
	 * than two arguments, is swallowed and leaves result as the empty string.
	 */
	public static String POST(String... strings){
		InputStream inputStream = null;
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// make POST request to the given URL
			HttpPost httpPost = new HttpPost(MinoZa.getServerUrl() + "/sessions.json");

			// 3. build jsonObject
			JSONObject session = new JSONObject();
			// accumulate on a key not yet present just stores the value, so each key here holds a
			// plain value rather than an array.
			session.accumulate("em", strings[0]);
			session.accumulate("password", strings[1]);

			JSONObject jsonObject = new JSONObject();

			jsonObject.accumulate("commit", "Sign in");
			jsonObject.accumulate("session", session);

			// 4. convert JSONObject to JSON to String
			String json = jsonObject.toString();

			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json, "UTF-8");

			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the content   
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// 8. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
		}

		// 11. return result
		return result;
	}
	/**
	 * Moves POST off the UI thread; doInBackground returns the raw body and onPostExecute turns it
	 * into either a stored session or an alert.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			return POST(strings);
		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {


			try {
				// This runs on the UI thread, so views and dialogs can be used here. A result that
				// is not a JSON object, including "" or "Did not work!", throws and ends in the
				// catch below, which reports the failure.
				JSONObject userinfo = new JSONObject(result);

				// Only a response object with an "_id" key counts as signed in; any other JSON
				// object, such as an error payload, gets the authentication-failed alert.
				if (userinfo.has("_id")) {
					ModelUserInfo model = new ModelUserInfo(userinfo);
					// The user model, the login email and the confirmed flag are all written
					// before setResult and finish, so they are in place when the activity reports
					// RESULT_OK and closes.
					AppPreferences preferences = new AppPreferences(SigninActivity.this);
					preferences.setString("loginEmail", mLogin.getText().toString());
					preferences.setBoolean(AppPreferences.LOGIN_CONFIRMED, true);
					preferences.setUserInfo(model);
					SigninActivity.this.setResult(RESULT_OK);
					SigninActivity.this.finish();
				} 

				else
				{
										AlertDialog.Builder alert = new AlertDialog.Builder(SigninActivity.this); 
					alert.setTitle(R.string.app_name);
					alert.setMessage(R.string.alert_authentication_failed);
										alert.setPositiveButton(R.string.button_ok, null);
										alert.show();
				}	
			}
			catch(Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SigninActivity.this);
				alert.setTitle(R.string.app_name);
				alert.setMessage(R.string.alert_signup_failed);
				alert.setPositiveButton(R.string.button_ok, null);
				alert.show();
						}
		}
	}


	
	/**
	 * Reads line by line and joins the lines with no separator, so line breaks are dropped: a body
	 * "a\nb" becomes "ab". The stream is closed in finally even if reading fails, and the
	 * IOException still reaches POST's catch.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result;

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys "email" and "password" must match what onCreate reads back.
		outState.putString("email", mLogin.getText().toString());
		outState.putString("password", mPassword.getText().toString());
	}

	


}
