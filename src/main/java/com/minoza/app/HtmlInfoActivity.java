package com.minoza.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.utils.Utils;

/**
 * Shows a raw HTML page under a header. Int extras: "title", a string id, and "content", a raw
 * resource id.
 */
public class HtmlInfoActivity extends Activity {
	ButtonHeader mHeader;
	FloatingButtonsLayout mContentView;
	WebView mParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.initFormats(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();

		mHeader = new ButtonHeader(this);
		mHeader.setLabel(extras.getInt("title"));

		mParent = new WebView(this);

		// The cast makes null the Button[] argument itself, not one element of it.
		mContentView = new FloatingButtonsLayout(this, mParent, (Button[]) null);
		mParent.setPadding(0, 0, 0, 0);
		mContentView.setHeader(mHeader);

		setContentView(mContentView);

		// The stream is read as UTF-8 and closed by convertStreamToString, so nothing is left open
		// here.
		String page = Utils.convertStreamToString(getResources().openRawResource(extras.getInt("content")));
		// Relative image paths in the page resolve to app drawables.
		mParent.loadDataWithBaseURL("file:///android_res/drawable/", page, "text/html", "utf-8", null);
	}
}
