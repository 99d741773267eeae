/*
 * First step of sign-up: builds a scrolling form with an email field, two password fields and a
 * create-account button. On click the input is checked in order: email format through
 * Utils.verifyEmail, a password of at least 6 characters, then equal passwords; the first failure
 * picks the alert title and text. Valid input is put into a ModelUserInfo, serialized to JSON text
 * as the "userInfo" extra, and SignupSecondActivity is started with request code 131. When that
 * activity returns RESULT_OK for 131, this one also returns RESULT_OK and finishes. Field text
 * survives recreation through the instance-state bundle.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.minoza.app.utils.Utils;

public class SignupFirstActivityNew extends Activity {

	LinearLayout mParent;
	FloatingButtonsLayout mContentView;

	/**
	 * Read in the click listener and in the save and restore callbacks; add() sets their styling
	 * and input types.
	 */
	EditText
	mEmail,
	mPassword1,
	mPassword2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.initFormats(this);
		// Has to come before setContentView below, since window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mParent = new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mParent.setBackgroundColor(0x00000000);
		BackgroundDrawable bg = new BackgroundDrawable(this, R.drawable.background);

		ScrollView scroller = new ScrollView(this);
		scroller.addView(mParent);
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
		// Only the email row carries a title line; the two password rows pass null and have none.
		LinearLayout layout = add(mEmail = new EditText(this), getString(R.string.label_signin_email), getString(R.string.label_required), getString(R.string.label_register_for_free), InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mParent.addView(layout);
		layout = add(mPassword1 = new EditText(this), getString(R.string.label_password), getString(R.string.label_required), null, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.setPadding(0, Utils.scale(20), 0, 0);
		mParent.addView(layout);
		layout = add(mPassword2 = new EditText(this), getString(R.string.label_signup_password2), getString(R.string.label_required), null, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.setPadding(0, Utils.scale(20), 0, 0);
		mParent.addView(layout);
		{
			ImageView split = new ImageView(this);
			split.setImageResource(R.drawable.split_login_bottom);
			split.setScaleType(ImageView.ScaleType.FIT_XY);
			split.setPadding(Utils.scale(0), Utils.scale(35), Utils.scale(0), Utils.scale(0));
			mParent.addView(split);
		}
		{
			ImageButton signup = new ImageButton(this);
			signup.setImageResource(R.drawable.create_account_button);
			signup.setBackgroundColor(0x00000000);
			signup.setScaleType(ImageView.ScaleType.CENTER);
			signup.setPadding(Utils.scale(0), Utils.scale(1), Utils.scale(0), Utils.scale(20));
			signup.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							String email = mEmail.getText().toString();
							String password1 = mPassword1.getText().toString();
							String password2 = mPassword2.getText().toString();
							// Both stay 0 when every check passes; each check runs only if the
							// earlier ones passed, so a bad email with mismatched passwords
							// reports only the email.
							int message = 0, title_message = 0;
							if(!Utils.verifyEmail(email)) {
								title_message = R.string.alert_title_invalid_email;
								message = R.string.alert_invalid_email;
							} else
								if(password1 == null || password2 == null || password1.length() < 6) {
									title_message = R.string.alert_title_password_too_short;
									message = R.string.alert_password_too_short;
								} else
									if(!password1.equals(password2)) {
										title_message = R.string.alert_title_passwords_do_not_match;
										message = R.string.alert_passwords_do_not_match;
									}
							if(message != 0) {
								AlertDialog.Builder alert = new AlertDialog.Builder(SignupFirstActivityNew.this);
								alert.setTitle(title_message);
								alert.setMessage(message);
								alert.setPositiveButton(R.string.button_ok, null);
								alert.show();
							} else {
								Intent intent = new Intent(SignupFirstActivityNew.this, SignupSecondActivity.class);
								ModelUserInfo userInfo = new ModelUserInfo();
								userInfo.setEmail(email);
								userInfo.setPassword(password1);
								// The user info crosses to the next screen as the JSON text from
								// toJsonObject under key "userInfo", not as an object.
								intent.putExtra("userInfo", userInfo.toJsonObject().toString());
								// 131 is matched in onActivityResult; changing it here means
								// changing that case too.
								SignupFirstActivityNew.this.startActivityForResult(intent, 131);
							}
						}
					}
					);
			mParent.addView(signup);
		}
	}

	/**
	 * Builds one form row and returns it unattached: an optional white title, then a FrameLayout
	 * with the button_login image behind a horizontal panel of label (weight 10f) and field
	 * (weight 6f). The field's text size is left at its default while the label uses 18.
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

		// The frame is attached to top only at the end, after any title, so the title always sits
		// above the field. Here the label and edit fill the row height, unlike the sign-in
		// screen's version.
		FrameLayout layout = new FrameLayout(this);
		ImageView button = new ImageView(this);
		button.setImageResource(R.drawable.button_login);
		button.setScaleType(ImageView.ScaleType.CENTER);
		layout.addView(button);

		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(panel);
		TextView labelView = new TextView(this);
		labelView.setText(label + ": ");
		labelView.setTextColor(0xFF000000);
		labelView.setTextSize(18f);
		labelView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
		panel.addView(labelView);

		edit.setInputType(type);
		edit.setHint(hint);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		edit.setPadding(Utils.scale(2), Utils.scale(1), 0, 0);
		edit.setTextColor(0xFF000000);
		edit.setHintTextColor(0xFFCCCCCC);
		edit.setBackgroundColor(0x00000000);
		edit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 6f));
		panel.addView(edit);

		top.addView(layout);
		return top;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The platform calls this after onCreate and only when saved state exists, so the fields
		// are already built; keys match onSaveInstanceState.
		mEmail.setText(savedInstanceState.getString("email"));
		mPassword1.setText(savedInstanceState.getString("password1"));
		mPassword2.setText(savedInstanceState.getString("password2"));
		super.onRestoreInstanceState(savedInstanceState);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("email", mEmail.getText().toString());
		outState.putString("password1", mPassword1.getText().toString());
		outState.putString("password2", mPassword2.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as RESULT_CANCELED when the user backs out of the second step,
		// leaves this form open for editing.
		if(resultCode != RESULT_OK) return;
		switch(requestCode) {
		case 131:
			// Passes success on to whatever started this screen and closes it, so the user does
			// not return to this form after completing sign-up.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
