package com.minoza.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.minoza.app.R;

/**
 * Asks the Barcode Scanner app (another program) for a scan. The result comes back to the
 * activity's onActivityResult, where parseActivityResult reads it.
 */
public class ZXingIntegrator {

	/**
	 * Other apps that handle this action can answer the request too.
	 */
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	/**
	 * parseActivityResult ignores every result whose request code differs, so this must not match
	 * the activity's other request codes.
	 */
	public static final int REQUEST_CODE = 0x5CA7;

	Activity mActivity;

	public ZXingIntegrator(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Starts the scanner for a result. Without a scanner installed an alert says so.
	 */
	public void initiateScan() {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			alert.setTitle(R.string.app_name);
			alert.setMessage(R.string.alert_no_scanner);
			alert.setPositiveButton(R.string.button_ok, null);
			alert.show();
		}
	}

	/**
	 * Null when the result is not from a scan; a result with null contents when the scan was
	 * cancelled.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		// Any other result code, or no data, counts as cancelled. A missing SCAN_RESULT extra also
		// yields null contents.
		if (resultCode == Activity.RESULT_OK && data != null) {
			return new IntentResult(data.getStringExtra("SCAN_RESULT"));
		}
		return new IntentResult(null);
	}

	public static class IntentResult {
		String mContents;

		IntentResult(String contents) {
			mContents = contents;
		}

		/**
		 * The scanned text, null when nothing was scanned.
		 */
		public String getContents() {
			return mContents;
		}
	}
}
