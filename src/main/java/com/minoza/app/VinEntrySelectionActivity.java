/*
 * Lets the user obtain a VIN by scanning a barcode through ZXingIntegrator or by typing it in
 * VinEntryManualActivity (request 501), above a WebView showing a help page read from a raw
 * resource. Both results arrive in onActivityResult, which passes the VIN to openCar. openCar
 * keeps the last 17 characters, posts event 21 to the net service, and opens
 * InventoryCarViewActivity with the VIN (request 502); anything not exactly 17 characters long
 * gets an invalid-VIN alert instead.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.net.INetService;
import com.minoza.app.utils.Utils;
import com.minoza.app.utils.ZXingIntegrator;

import java.io.InputStream;

public class VinEntrySelectionActivity extends Activity {
	MainDbInterface mDb;
	AppPreferences mPrefs;
	ButtonHeader mHeader;

	FloatingButtonsLayout mContentView;

	WebView mParent;

	/**
	 * The callback when the activity is launched. Called only once in the
	 * lifetime of the activity (unless killed by the SO).
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.initFormats(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Initialize the preferences here
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);

		// Construct the content and general layouts
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_price));
		
		// Stacks the title header above the scan and manual buttons in one container used as the
		// layout header.
		SelectionHeader selectionHeader = new SelectionHeader(this);
		LinearLayout headerContainer = new LinearLayout(this);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.addView(mHeader);
		headerContainer.addView(selectionHeader);

		mParent = new WebView(this);

		mContentView = new FloatingButtonsLayout(this, mParent, (Button[]) null);

		mParent.setPadding(0, 0, 0, 0);
		mContentView.setHeader(headerContainer);

		setContentView(mContentView);

		InputStream stream = getResources().openRawResource(R.raw.price_help);
		String page = Utils.convertStreamToString(stream);
		// The base URL lets relative image paths in the help page load from the app's drawable
		// resources.
		mParent.loadDataWithBaseURL("file:///android_res/drawable/", page, "text/html", "utf-8", null);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Non-static inner class so its click handlers can start activities on the enclosing activity.
	 */
	public class SelectionHeader extends LinearLayout {

		Button mScan;
		Button mManual;

		@SuppressWarnings("deprecation")
		public SelectionHeader(Context ctx) {
			super(ctx);

			setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background));
			setOrientation(LinearLayout.HORIZONTAL);
			setPadding(Utils.scale(10), Utils.scale(5), Utils.scale(10), Utils.scale(5));

			mScan = new Button(ctx);
			mScan.setText(R.string.button_scan);
			mScan.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mScan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ZXingIntegrator integrator = new ZXingIntegrator(VinEntrySelectionActivity.this);
					// The scan result comes back through onActivityResult, where
					// ZXingIntegrator.parseActivityResult reads it.
					integrator.initiateScan();
				}
			});
			addView(mScan);

			mManual = new Button(ctx);
			mManual.setText(R.string.button_manual);
			mManual.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mManual.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(VinEntrySelectionActivity.this, VinEntryManualActivity.class);
					// Request code 501 is the one matched in onActivityResult for the manual
					// result.
					VinEntrySelectionActivity.this.startActivityForResult(i, 501);
				}
			});
			addView(mManual);
		}
	};

	/**
	 * Executed when a startActivityForResult is complete
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scan result is checked before the request code switch, and only non-empty contents
		// lead to openCar.
		ZXingIntegrator.IntentResult scan = ZXingIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(scan != null && !TextUtils.isEmpty(scan.getContents())) {
			openCar(this, scan.getContents());
		}
		
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			switch(requestCode) {
			case 501:
				// The manual screen's Done button supplies the typed text in the "vin" extra.
				openCar(this, data.getStringExtra("vin"));
				break;
			}
		}
	}

	static void openCar(Activity ctx, String vin) {
		// Longer input keeps only its tail; a 20-character scan gives substring(3), the final 17
		// characters.
		if(vin.length() > 17) vin = vin.substring(vin.length() - 17);
		if(vin != null && vin.length() == 17) {
			try {
			    INetService service = MinoZa.getNetService();
				// Any failure from the service is swallowed so that opening the car view still
				// goes ahead.
				service.postEvent(21, vin);
			} catch(Exception ignored) {
			}
			
			Intent i = new Intent(ctx, InventoryCarViewActivity.class);
			i.putExtra("vin", vin);
			// Request code 502 has no case in this class's onActivityResult.
			ctx.startActivityForResult(i, 502);
		} else {
			// Reached for any shorter VIN, such as a 16-character manual entry.
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(R.string.app_name);
			alert.setMessage(R.string.alert_invalid_vin);
			alert.setPositiveButton(R.string.button_ok, null);
			alert.show();
		}
	}
}
