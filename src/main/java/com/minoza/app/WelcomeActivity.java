/*
 * Shows the entry screen: a logo, buttons for sign-up (request 130) and sign-in (request 132), and
 * a Facebook log-in. When either child activity returns RESULT_OK, this screen finishes with
 * RESULT_OK too. The Facebook path authorizes with the email permission, reads the "me" profile
 * into preferences and calls fbLogin. A background task then waits until the service is idle and
 * fetches the user info. On success it marks the login confirmed, stores the info, syncs the
 * database, finishes, and opens ProfileActivity; on any failure the screen stays as it was.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.model.ModelUserInfo;
import com.minoza.app.net.INetService;
import com.minoza.app.utils.Utils;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	
	AppPreferences mPrefs;

	LinearLayout mParent;
	FloatingButtonsLayout mContentView;
	/**
	 * One client object serves both the authorize call and the later "me" request, which relies on
	 * the session that authorize set up.
	 */
	Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	/**
	 * The callback when the activity is launched. Called only once in the
	 * lifetime of the activity (unless killed by the SO).
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.initFormats(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Initialize the preferences here
		mPrefs = new AppPreferences(this);

		// Construct the content and general layouts
		mParent = new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Transparent, so the background drawable set on the scroller shows through.
		mParent.setBackgroundColor(0);
		
		BackgroundDrawable bg = new BackgroundDrawable(this, R.drawable.background);
		
		ScrollView scroller = new ScrollView(this);
		// Wrapping the content in a ScrollView keeps every button reachable on short screens.
		scroller.addView(mParent);
		
		mContentView = new FloatingButtonsLayout(this, scroller, (Button[]) null);
		scroller.setBackgroundDrawable(bg);
		scroller.setPadding(0, 0, 0, 0);

		setContentView(mContentView);

		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.aa_logo);
		logo.setScaleType(ScaleType.CENTER);
		logo.setPadding(Utils.scale(0), Utils.scale(40), Utils.scale(0), Utils.scale(0));
		mParent.addView(logo);

		// Each add and addDivider call appends to mParent, so the order of these calls is the
		// order on screen.
		addDivider(R.drawable.split_login_top, Utils.scale(40));
		add(R.string.label_new_to_aa, R.drawable.create_account_button_numb, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WelcomeActivity.this, SignupFirstActivityNew.class);
				startActivityForResult(i, 130);
			}
		});
		add(R.string.label_already_registred, R.drawable.sighn_in_button_numb, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WelcomeActivity.this, SigninActivity.class);
				startActivityForResult(i, 132);
			}}
		);
		addDivider(R.drawable.split_login_bottom, Utils.scale(35));
		// A textId of 0 makes add skip the label, leaving only the image button.
		LinearLayout facebook = add(0, R.drawable.facebook_button_log_in, new OnClickListener() {
			@Override
			public void onClick(View v) {
	            mFacebook.authorize(WelcomeActivity.this, new String[] { "email" }, new DialogListener() {
	                @Override
	                public void onComplete(Bundle values) {
	                	AppPreferences prefs = new AppPreferences(WelcomeActivity.this, false);
	    				try {
				            // request("me") runs synchronously here; if a field such as "email" is
				            // missing, getString throws, the outer catch ends the flow silently,
				            // and any values already stored stay in preferences.
				            JSONObject me = new JSONObject(mFacebook.request("me"));
				            prefs.setString("loginEmail", me.getString("email"));
				            prefs.setString("firstName", me.getString("first_name"));
				            prefs.setString("lastName", me.getString("last_name"));
		    				prefs.setBoolean("loginFacebook", true);
							final INetService service = MinoZa.getNetService();
							// The values are read back from preferences, so fbLogin receives
							// exactly what was stored.
							service.fbLogin(prefs.getString("loginEmail"), prefs.getString("firstName"), prefs.getString("lastName"));
							(new AsyncTask<Void, Void, ModelUserInfo>() {
								@Override
								protected ModelUserInfo doInBackground(Void... params) {
									ModelUserInfo res = null;
									try {
										// Polls in 100 ms steps while the service reports a
										// request in progress, so getUserInfo is read only after
										// the pending request ends.
										while(service.isRequestInProgress()) {
											Thread.sleep(100);
										}
										// Any exception, including one from decode, leaves res
										// null, which onPostExecute treats as failure.
										res = ModelUserInfo.decode(service.getUserInfo());
									} catch (Exception ignored) {
									}
									return res;
								}
								
								@Override
								protected void onPostExecute(ModelUserInfo result) {
									// A null result does nothing, so the user stays on this screen
									// with no message.
									if(result != null) {
										AppPreferences prefs = new AppPreferences(WelcomeActivity.this);
						            	prefs.setBoolean(AppPreferences.LOGIN_CONFIRMED, true);
										prefs.setUserInfo(result);
						        		setResult(RESULT_OK);
						        		// A failed sync is ignored so that finishing and opening
						        		// the profile still happen.
						        		try {service.syncDatabase();} catch(Exception ignored) {}
						                finish();
						        		// finish only marks this activity to close, so starting
						        		// ProfileActivity afterwards still works; the "alarm"
						        		// extra is set to true.
						        		Intent i = new Intent(WelcomeActivity.this, ProfileActivity.class);
						        		i.putExtra("alarm", true);
						        		startActivity(i);
									}
								};
								
							}).execute();
						} catch (Exception ignored) {
						}
	                }
	
	                @Override
	                public void onFacebookError(FacebookError e) {}
	
	                @Override
	                public void onError(DialogError e) {}
	
	                @Override
	                public void onCancel() {}
	            });			
			}
		});
		// Extra top and bottom padding sets the Facebook block apart from the sign-in section
		// above.
		facebook.setPadding(0, Utils.scale(20), 0, Utils.scale(30));
	}

	/**
	 * Appends a vertical block to mParent at once, with an optional white label and a borderless
	 * image button wired to the listener, and returns the block so the caller can adjust it.
	 */
	private LinearLayout add(int textId, int resource, OnClickListener listener) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mParent.addView(layout);
			
		if(textId != 0) {
			TextView label = new TextView(this);
			label.setText(textId);
			label.setTextColor(0xffffffff);
			label.setGravity(Gravity.LEFT);
			label.setPadding(Utils.scale(7), Utils.scale(10), Utils.scale(0), Utils.scale(0));
			layout.addView(label);
		}

		ImageButton button = new ImageButton(this);
		button.setImageResource(resource);
		button.setBackgroundColor(0);
		button.setScaleType(ScaleType.CENTER);
		button.setPadding(Utils.scale(0), Utils.scale(1), Utils.scale(0), Utils.scale(0));
		button.setOnClickListener(listener);
		layout.addView(button);
		return layout;
	}

	/**
	 * The padding value becomes the divider's top padding, spacing it from whatever was added
	 * before.
	 */
	private void addDivider(int resource, int padding) {
		ImageView divider = new ImageView(this);
		divider.setImageResource(resource);
		divider.setScaleType(ScaleType.FIT_XY);
		divider.setPadding(0, padding, 0, 0);
		mParent.addView(divider);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Sign-up (130) and sign-in (132) are handled the same way, passing RESULT_OK on to this
		// activity's caller; other results leave the screen open.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case 130:
				setResult(RESULT_OK);
				finish();
				break;
				
			case 132:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
