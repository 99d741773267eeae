/*
 * Shows the financing screen: a header and a white label with the no-financing text on a
 * background drawable, inside a FloatingButtonsLayout. onCreate builds the views, registers a
 * receiver for the dealer-found broadcast and calls updateControls. The receiver dismisses the
 * progress dialog, if one is set, on the UI thread. onDestroy unregisters the receiver.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.utils.Utils;

public class FinancingActivity extends Activity {

	/**
	 * The dismissal is posted with runOnUiThread because a dialog must be closed on the UI thread.
	 * A failure to dismiss is ignored.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProgress!=null)
					{
						try {
							mProgress.dismiss();					
						} catch (Exception e) {
						}
					}

				}
			});

		}
	};

	AppPreferences mPrefs;
	MainDbInterface mDb;
	ButtonHeader mHeader;
	LinearLayout mParent;
	TextView mLabel;
	FloatingButtonsLayout mContentView;
	ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_financing));
		mParent = new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new FloatingButtonsLayout(this, mParent,
				(Button[]) null);
		mContentView.setHeader(mHeader);
		mParent.setBackgroundDrawable(new BackgroundDrawable(this,
				R.drawable.background));
		setContentView(mContentView);
		mParent.setPadding(Utils.scale(15), Utils.scale(10), Utils.scale(15),
				Utils.scale(10));
		mLabel = new TextView(this);
		mLabel.setTextColor(Color.WHITE);
		mLabel.setBackgroundColor(Color.TRANSPARENT);
		mLabel.setText(R.string.label_no_financing);
		mParent.addView(mLabel);
		// The receiver is registered in onCreate and removed in onDestroy, so it also fires while
		// the activity is in the background.
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DEALER_FOUND"));
		updateControls();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A receiver that is not registered makes unregisterReceiver throw, so the exception is
		// caught and logged.
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void updateControls() {

	}
}
