/*
 * Collects a user's name, address, zip and phone during signup and sends the completed record to
 * the network service. The user record arrives as an encoded string under "userInfo", either from
 * the launching intent or from saved state, and is written back under that key before the activity
 * is destroyed. Submit checks the required fields, copies every field into mUser, starts the
 * signup request and then polls the service on a background task until the request is no longer in
 * progress. On success it stores login data in preferences, requests a database sync and finishes
 * with RESULT_OK; on failure it shows an alert. The privacy notice is parsed from HTML whose
 * custom terms and privacy tags become tappable links.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelUserInfo;
import com.minoza.app.net.INetService;
import com.minoza.app.utils.Utils;

import org.xml.sax.XMLReader;

public class SignupSecondActivity extends Activity {
	
	FloatingButtonsLayout mContentView;
	LinearLayout mParent;
	AppPreferences mPrefs;	
	ButtonHeader mHeader;
	ProgressDialog mProgress;
	MainDbInterface mDb;
	/**
	 * Decoded user record; the form fields are filled from it and copied back into it on submit
	 * and on save.
	 */
	ModelUserInfo mUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		// A saved bundle takes priority over the launch intent, so a recreated activity keeps
		// edits made before it was destroyed.
		Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		mUser = ModelUserInfo.decode(extras.getString("userInfo"));
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_signup));
		ScrollView scrollParent = new ScrollView(this);
		scrollParent.setBackgroundColor(Color.WHITE);
		mParent = new LinearLayout(this);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mContentView = new FloatingButtonsLayout(this, scrollParent, (Button[])null);
		scrollParent.addView(mParent);
		mContentView.setHeader(mHeader);
		mParent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		
		// The five fields passed true here get the required hint, and they are exactly the five
		// that the submit handler rejects when empty.
		addField(mFirstName = new EditText(this), mUser.getFirstName(), 
				R.string.label_profile_first_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, true);
		
		addField(mLastName = new EditText(this), mUser.getLastName(), 
				R.string.label_profile_last_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, true);
		
		addField(mAddress1 = new EditText(this), mUser.getAddress1(), 
				R.string.label_profile_address, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, true);
		
		addField(mAddress2 = new EditText(this), mUser.getAddress2(), 
				R.string.label_profile_address, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, false);
		
		addField(mCity = new EditText(this), mUser.getCity(), 
				R.string.label_profile_city, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, false);
		
		addField(mState = new EditText(this), mUser.getState(), 
				R.string.label_profile_state, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, false);
		
		addField(mZip = new EditText(this), mUser.getZip(), 
				R.string.label_profile_zip, InputType.TYPE_CLASS_NUMBER, true);
		
		addField(mPhone = new EditText(this), mUser.getPhone(), 
				R.string.label_profile_phone, InputType.TYPE_CLASS_PHONE, true);
		
		TextView info = new TextView(this);
		// The string resource is parsed with a tag handler so that its custom terms and privacy
		// tags become clickable spans instead of being dropped.
		info.setText(Html.fromHtml(getString(R.string.label_privacy), 
				null, new ExtraTagsHandler()));
		info.setTextColor(Color.BLACK);
		info.setBackgroundColor(Color.TRANSPARENT);
		info.setPadding(Utils.scale(10), Utils.scale(5), Utils.scale(10), Utils.scale(5));
		// ClickableSpan receives taps only when the TextView has a link movement method, so
		// without this line the terms and privacy links do nothing.
		info.setMovementMethod(new LinkMovementMethod());
		mParent.addView(info);
		
		final Button submit = new Button(this);
		submit.setText(R.string.button_submit);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String firstName = mFirstName.getText().toString();
				String lastName = mLastName.getText().toString();
				String address1 = mAddress1.getText().toString();
				String address2 = mAddress2.getText().toString();
				String city = mCity.getText().toString();
				String state = mState.getText().toString();
				String zip = mZip.getText().toString();
				String phone = mPhone.getText().toString();
				// City, state and second address line may stay empty; any other empty field stops
				// the submit here with an alert and leaves mUser unchanged.
				if (firstName.length() == 0 || lastName.length() == 0 || address1.length() == 0
						|| zip.length() == 0 || phone.length() == 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SignupSecondActivity.this);
					alert.setTitle(R.string.app_name);
					alert.setMessage(R.string.alert_not_all_fields_filled);
					alert.setPositiveButton(R.string.button_ok, null);
					alert.show();
					return;
				}
				
				mUser.setFirstName(firstName);
				mUser.setLastName(lastName);
				mUser.setAddress1(address1);
				mUser.setAddress2(address2);
				mUser.setCity(city);
				mUser.setState(state);
				mUser.setZip(zip);
				mUser.setPhone(phone);
				
				// Disabled until onPostExecute runs, so a second tap cannot start an overlapping
				// signup; if signup() throws, the catch below tells the user and enables it again.
				submit.setEnabled(false);
				final INetService service = MinoZa.getNetService();
				try
				{
					// signup only starts the request; the task below polls isRequestInProgress
					// every 100 ms until it clears, then reads the user info the service now
					// holds.
					service.signup(mUser.toJsonObject().toString()); 
					new AsyncTask<Void, Void, ModelUserInfo>() {
	
						@Override
						protected ModelUserInfo doInBackground(Void... params) {
							ModelUserInfo result = null;
							try
							{
								// wait until the signup request has finished
								while (service.isRequestInProgress()) {
									Thread.sleep(100);
								}
								result = ModelUserInfo.decode(service.getUserInfo());
							}
							catch (Exception e) {
							}
							return result;
						}
						
						@Override
						protected void onPostExecute(ModelUserInfo result)
						{
							// A non-null result means the account exists, so the login email,
							// confirmed flag and returned user info are stored before the screen
							// closes.
							if (result != null) {
								AppPreferences prefs = new AppPreferences(SignupSecondActivity.this);
								prefs.setString("loginEmail", mUser.getEmail());
								prefs.setBoolean(AppPreferences.LOGIN_CONFIRMED, true);
								prefs.setUserInfo(result);
								setResult(RESULT_OK);
								try
								{
									// A failed sync is ignored so that it cannot undo a signup
									// that has already succeeded.
									service.syncDatabase();
								}
								catch (Exception e) {								
								}
								finish();
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(SignupSecondActivity.this);
								alert.setTitle(R.string.app_name);
								alert.setMessage(R.string.alert_signup_failed);
								alert.setPositiveButton(R.string.button_ok, null);
								alert.show();
							}
							submit.setEnabled(true);
						}
					}.execute();	
				}				
				catch (Exception e) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SignupSecondActivity.this);
					alert.setTitle(R.string.app_name);
					alert.setMessage(R.string.alert_signup_failed);
					alert.setPositiveButton(R.string.button_ok, null);
					alert.show();
					submit.setEnabled(true);
				}
			}
		});
		mParent.addView(submit);
	}
	
	/**
	 * Adds a label view followed by the edit field to mParent, so fields appear in call order;
	 * required only changes the hint text.
	 */
	void addField(EditText text, String value, int label, int type, boolean required) {
		mParent.addView(Utils.getTextLabel(this, label));
		text.setInputType(type);
		text.setText(value);
		if (required) {
			text.setHint(R.string.label_required);
		}
		text.setTextColor(Color.BLACK);
		text.setHintTextColor(Color.LTGRAY);
		mParent.addView(text);
	}
	
	EditText mFirstName;
	EditText mLastName;
	EditText mAddress1;
	EditText mAddress2;
	EditText mCity;
	EditText mState;
	EditText mZip;
	EditText mPhone;
	
	/**
	 * Copies the current field text into mUser and stores it under the same "userInfo" key that
	 * onCreate reads, so unsubmitted edits survive recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mUser.setFirstName(mFirstName.getText().toString());
		mUser.setLastName(mLastName.getText().toString());
		mUser.setAddress1(mAddress1.getText().toString());
		mUser.setAddress2(mAddress2.getText().toString());
		mUser.setCity(mCity.getText().toString());
		mUser.setState(mState.getText().toString());
		mUser.setZip(mZip.getText().toString());
		mUser.setPhone(mPhone.getText().toString());
		outState.putString("userInfo", mUser.toJsonObject().toString());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Empty marker types: their classes let getSpans find the open terms or privacy marker.
	 */
	private static class Terms {
	}
	
	private static class Privacy {
	}
    
    /**
     * Html.fromHtml calls handleTag for tags it does not know; an opening tag drops a zero-length
     * marker at the current end of the text, and the closing tag swaps that marker for a
     * ClickableSpan covering the text added in between.
     */
    public class ExtraTagsHandler implements TagHandler {
    	
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (tag.equals("terms")) {
		        if (opening) {
		            start(output, new Terms());
		        } else {
		            // The closing handler opens HtmlInfoActivity with a title string id and a raw
		            // resource id for the document to show.
		            end(output, Terms.class, new ClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(SignupSecondActivity.this, HtmlInfoActivity.class);
							intent.putExtra("title", R.string.title_terms_of_use);
							intent.putExtra("content", R.raw.terms_of_use);
							startActivity(intent);
						}
					});
		        }
			} else if (tag.equals("privacy")) {
		        if (opening) {
		            start(output, new Privacy());
		        } else {
		            end(output, Privacy.class, new ClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(SignupSecondActivity.this, HtmlInfoActivity.class);
							intent.putExtra("title", R.string.title_privacy_policy);
							intent.putExtra("content", R.raw.privacy_policy);
							startActivity(intent);
						}
					});
		        }
			}
		}
		
        /**
         * Returns the last span of the given class in the whole text, or null when there is none;
         * with a single marker per tag it is the one left by the opening tag.
         */
        private Object getLast(Spanned text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);

            if (objs.length == 0) {
                return null;
            } else {
                return objs[objs.length - 1];
            }
        }        
        private void start(Editable text, Object mark) {
            int len = text.length();
            // A zero-length mark-mark span sits at the insertion point, so text appended later
            // does not move its start.
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        }		
        /**
         * For example, if the text is "Read " when terms opens, the marker sits at 5; after
         * "Terms" is appended, len is 10 and the link spans 5 to 10.
         */
        private void end(Editable text, Class kind, Object repl) {
            int len = text.length();
            Object obj = getLast(text, kind);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            // When nothing was added between the tags, where equals len and no link is created;
            // the marker is removed either way.
            if (where != len) {
                text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }
}
