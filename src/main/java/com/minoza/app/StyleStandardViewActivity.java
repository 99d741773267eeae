/*
 * Lists the standard equipment of one style in a tree grouped by header name. Each entry's HTML
 * description becomes one text row. onCreate reads styleId, builds the screen, registers for
 * DOWNLOAD_FINISHED and calls fillData(true); each broadcast then calls fillData(false). A
 * progress dialog is shown while the network service reports a request in progress.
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
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelStandard;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class StyleStandardViewActivity extends Activity {
	FloatingButtonsLayout mContentView;
	TreeViewGroup mTree;
	ButtonHeader mHeader;
	
	AppPreferences mPrefs;
	MainDbInterface mDb;

	long mStyleId;
	ProgressDialog mProgress;
	
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		
        if(savedInstanceState==null) {
	    	savedInstanceState = getIntent().getExtras();
        }
        // The activity must be launched with an extras bundle. A bundle without styleId yields 0.
        mStyleId = savedInstanceState.getLong("styleId");

		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_standard));

		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);
		
		LinearLayout parent = new LinearLayout(this);
		parent.addView(mTree);
		mContentView = new FloatingButtonsLayout(this, parent, (Button[]) null);
		mContentView.setHeader(mHeader);
		parent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);

		parent.setPadding(0, 0, 0, 0);
		
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
		
		fillData(true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("styleId", mStyleId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgress!=null && mProgress.isShowing())
			mProgress.dismiss();
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries the entries, replaces any old progress dialog, and then rebuilds every group and row
	 * between reset and commit.
	 */
	public void fillData(boolean download) {
		Vector<ModelStandard> items = mDb.mTblStandard.getList(mStyleId, download);
		
		try {
			if(mProgress!=null)
				mProgress.dismiss();
		} catch(Exception e) { }			

		mTree.reset();
		for(ModelStandard standard: items) {
			// The header is capitalized before grouping, so entries whose headers match after
			// capitalization pass the same string and the same hashCode id to getOrAddGroup.
			String header = Utils.capitalize(standard.getHeaderName());
			
			ItemGroup group = mTree.getOrAddGroup(header, header.hashCode(), header);
			
			TextView textView = new TextView(this);
			textView.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
			textView.setTextColor(Color.BLACK);
			TreeItem item = new TreeItem(this, textView);
			// The description is parsed as HTML with no extra tag handler, so only Html.fromHtml's
			// own tags are rendered.
			textView.setText(Html.fromHtml(standard.getDescription()));

			group.getItems().add(item);
		}
		mTree.commit();

		// Any exception from the service check or from showing the dialog is ignored, leaving no
		// dialog on screen.
		try {
			if(MinoZa.getNetService().isRequestInProgress())
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
		}
		catch(Exception e) { }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Every DOWNLOAD_FINISHED broadcast rebuilds the list with download=false through
	 * runOnUiThread.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fillData(false);
				}
			});
		}
	};
}
