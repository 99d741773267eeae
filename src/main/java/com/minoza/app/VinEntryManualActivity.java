/*
 * Lets the user type a VIN on an on-screen keyboard built from buttons, since the text field
 * refuses the system input method. Letter and digit keys append to the field up to 17 characters,
 * backspace drops the last one, and Done returns the text as the "vin" extra with RESULT_OK and
 * closes the screen. A text watcher keeps the "n of 17" label in step with every change. The typed
 * text survives recreation under the "vin" key, and a caller can preset it with a "vin" intent
 * extra.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.utils.Utils;

public class VinEntryManualActivity extends Activity{

	MainDbInterface mDb;
	AppPreferences mPrefs;

	ButtonHeader mHeader;
	LinearLayout mKeyboard;
	FloatingButtonsLayout mContentView;
	LinearLayout mParent;

	TextView mNumberOfCharacters;
	EditText mVin;
	ProgressDialog mProgress;

	/**
	 * The callback when the activity is launched. Called only once in the
	 * lifetime of the activity (unless killed by the SO).
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.initFormats(this);

		// Must run before setContentView further down, as Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Initialize the preferences here
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);

		// Load the data passed to the activity
		if(savedInstanceState == null) {
			// With no saved state the launching intent's extras are read instead, so a "vin" extra
			// from the caller fills the field; if both are null nothing is restored.
			savedInstanceState = getIntent().getExtras();
		}

		// Construct the content and general layouts
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_enter_vin));
		
		// Has to run before setFooter below, which reads mKeyboard.
		setupKeyboard();
		
		mParent = new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new FloatingButtonsLayout(this, mParent, (Button[]) null);
		mContentView.setHeader(mHeader);
		mContentView.setFooter(mKeyboard);

		mParent.setBackgroundDrawable(new BackgroundDrawable(this, R.drawable.background));
		setContentView(mContentView);

		mParent.setPadding(Utils.scale(15), Utils.scale(10), Utils.scale(15), Utils.scale(10));

		mNumberOfCharacters = new TextView(this);
		mNumberOfCharacters.setTextSize(1.5f * Utils.unScaleFloat(mNumberOfCharacters.getTextSize()));
		mNumberOfCharacters.setTextColor(0xffffffff);
		mNumberOfCharacters.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Returning false from onCheckIsTextEditor keeps the system soft keyboard from attaching,
		// so only the key buttons built in setupKeyboard edit the text.
		mVin = new EditText(this) {
			@Override
			public boolean onCheckIsTextEditor() {
				return false;
			}			
		};
		mVin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Fires for every change, including the setText calls made by the key handlers and
				// by the restore step, so the label never needs refreshing elsewhere.
				updateNumberOfCharacters();
			}
		});
		mVin.setCursorVisible(false);
		mParent.addView(mVin);
		mParent.addView(mNumberOfCharacters);
		
		// The watcher only fires on a change, so this call fills the label for the initial empty
		// field, showing 0 against 17.
		updateNumberOfCharacters();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Restore the saved values if reloading
		if(savedInstanceState != null) {
			// setText triggers the watcher, so the counter matches the restored text.
			if(savedInstanceState.containsKey("vin")) mVin.setText(savedInstanceState.getString("vin"));
		}
	}
	
	void updateNumberOfCharacters() {
		// The template receives the current length and the fixed maximum; for "1HG" it gets 3 and
		// 17.
		mNumberOfCharacters.setText(String.format(getString(R.string.label_vin_num_template), mVin.getText().length(), 17));
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate reads back.
		outState.putString("vin", mVin.getText().toString());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Executed when a startActivityForResult is complete
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds four rows: digits, then the letters split over two rows with I, O and Q left out as
	 * VINs never use them, then X, Y, Z with Done and backspace.
	 */
	void setupKeyboard() {
		mKeyboard = new LinearLayout(this);
		mKeyboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mKeyboard.setOrientation(LinearLayout.VERTICAL);
		mKeyboard.addView(setupKeyboardLine(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" }));
		mKeyboard.addView(setupKeyboardLine(new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K" }));
		mKeyboard.addView(setupKeyboardLine(new String[] { "L", "M", "N", "P", "R", "S", "T", "U", "V", "W" }));
		
		LinearLayout line = setupKeyboardLine(new String[] { "X", "Y", "Z" });
		KeyButton done = new KeyButton(this, "Done");
		// Done and backspace get weights 0.55 and 0.89 against the weight of 1 that each KeyButton
		// sets, which decides how the last row divides its width.
		done.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.55f));
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("vin", mVin.getText().toString());
				// The length is not checked here, so a short VIN is returned as typed;
				// VinEntrySelectionActivity.openCar checks it.
				setResult(RESULT_OK, i);
				finish();
			}
		});
		line.addView(done);
		ImageButton backspace = new ImageButton(this);
		backspace.setImageResource(R.drawable.backspace);
		backspace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.89f));
		backspace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards substring on an empty field, where length - 1 would be -1.
				if(mVin.getText().length() > 0) {
					// Rebuilds the text without its last character; for "ABC" this sets "AB", and
					// the watcher updates the counter.
					mVin.setText(mVin.getText().toString().substring(0, mVin.getText().length() - 1));
				}
			}
		});
		line.addView(backspace);
		mKeyboard.addView(line);
		
		mKeyboard.setBackgroundColor(0xff222222);
	}
	
	LinearLayout setupKeyboardLine(String[] keys) {
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		line.setOrientation(LinearLayout.HORIZONTAL);
		for(String key : keys) {
			KeyButton btn = new KeyButton(this, key);
			line.addView(btn);
		}
		return line;
	}
	
	/**
	 * A keyboard key that appends its own label to the VIN field; being an inner class, it reaches
	 * mVin of the enclosing activity.
	 */
	class KeyButton extends Button {
		
		String mKey;

		@SuppressWarnings("deprecation")
		public KeyButton(Context ctx, String key) {
			super(ctx);
			mKey = key;
			setText(key);
			// Weight 1 on every key lets the keys in a row share its width.
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			setGravity(Gravity.CENTER);
			setPadding(Utils.scale(1), getPaddingTop(), Utils.scale(1), getPaddingBottom());
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored once 17 characters are present, so with a full VIN pressing
					// "A" changes nothing.
					if(mVin.getText().length() < 17) mVin.setText(mVin.getText().toString() + mKey);
				}
			});
		}
	}
}
