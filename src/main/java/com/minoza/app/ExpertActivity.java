/*
 * Shows a list of experts as a tree with two groups, online experts first and offline second,
 * where each row has a photo, a name, a description and optional call and email buttons. onCreate
 * builds the header and tree inside a FloatingButtonsLayout, registers a receiver for download
 * broadcasts and calls fillData. The receiver calls fillData again on the UI thread. fillData
 * reads the experts from the database table, splits them by their online flag and rebuilds the
 * tree through addItems, which wraps each expert in an ExpertCell. While the net service reports a
 * request in progress, fillData shows a progress dialog that the next fillData dismisses.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelExpert;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class ExpertActivity extends Activity {

	/**
	 * Broadcasts can arrive off the UI thread, so the rebuild is posted to the UI thread. Passing
	 * true asks for the experts again only when the stored list is empty or stale, so a first
	 * request lost before the service was bound is made once it is.
	 */
	BroadcastReceiver mDataUpdateReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fillData(true);

				}
			});
			
		}
	};

	/**
	 * The fields are set once in onCreate. fillData and addItems depend on mDb, mTree and mCache
	 * being set before they run.
	 */
	AppPreferences mPrefs;
	MainDbInterface mDb;
	ButtonHeader mHeader;
	TreeViewGroup mTree;
	FloatingButtonsLayout mContentView;
	/**
	 * The dialog is created non-cancelable, so it stays up until a later fillData call dismisses
	 * it.
	 */
	ProgressDialog mProgress;
	ImageCache mCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		mCache=new ImageCache(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs=new AppPreferences(this);
		mDb=new MainDbInterface(this);
		mHeader=new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_expert));
		mTree=new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);
		LinearLayout content=new LinearLayout(this);
		content.addView(mTree);
		mContentView=new FloatingButtonsLayout(this,content,(Button[])null);
		mContentView.setHeader(mHeader);
		content.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		content.setPadding(0, 0, 0, 0);		
		// Both a data download and an image download trigger a full rebuild, so photos that were
		// missing on the first pass appear once their download finishes.
		IntentFilter filter = new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED");
		filter.addAction("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
		// The receiver is registered before the first fillData, so a broadcast from a download
		// that fill starts is not missed. It stays registered until onDestroy, so updates also
		// arrive while the activity is in the background.
		registerReceiver(mDataUpdateReceiver,filter);
		// The first fill may start a download. The receiver refills, and asks again while the list
		// is empty or stale.
		fillData(true);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// the exception is caught and logged instead of crashing the teardown.
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void fillData(boolean downloadIfRequired)
	{
		// Each rebuild first closes any earlier dialog, so repeated broadcasts do not stack
		// dialogs.
		if (mProgress!=null)
		{
			try {
				mProgress.dismiss();				
			} catch (Exception e) {

			}
		}
		Vector<ModelExpert> available=mDb.mTblExpert.getList(downloadIfRequired);
		Vector<ModelExpert> availableOn=new Vector<ModelExpert>();
		Vector<ModelExpert> availableOff=new Vector<ModelExpert>();
		// An expert whose getOnline is false goes to the offline group, so every expert lands in
		// exactly one group. An empty list leaves both groups empty, but both are still added.
		for (ModelExpert expert:available)
		{
			if (expert.getOnline())
				availableOn.add(expert);
			else 
				availableOff.add(expert);
		}
		// Available
		mTree.reset();
		ItemGroup group=mTree.getOrAddGroup(getString(R.string.label_expert_available), 0, "0");
		addItems(group,availableOn);
		group=mTree.getOrAddGroup(getString(R.string.label_expert_offline), 1, "1");
		addItems(group,availableOff);
		mTree.commit();
		// The dialog opens only after the tree is committed, so the current data stays visible
		// behind it. Any exception from the service lookup is swallowed, and the list is then
		// shown without a dialog.
		try {
			if (MinoZa.getNetService().isRequestInProgress())
			{
				mProgress=ProgressDialog.show(this, null,getString(R.string.alert_loading), true,false);	
			}	
		} catch (Exception e) {			
		}		
	}
	
	public void addItems(ItemGroup group,Vector<ModelExpert> experts)
	{
		for (ModelExpert expert:experts)
		{
			// The result may be null when the image is not cached yet. ExpertCell then leaves the
			// photo empty, and a later image broadcast rebuilds the row.
			BitmapDrawable photo=(BitmapDrawable)mCache.getImage(expert.getLargeUrl(), true);
			ExpertCell cell=new ExpertCell(this, photo, expert.getName(), expert.getDescription(), expert.getPhone(), expert.getEmail());
			TreeItem item=new TreeItem(this,cell);
			// Only the cell is made non-clickable. The call and email buttons inside it still take
			// clicks.
			cell.setClickable(false);
			group.getItems().add(item);
		}
	
	}
	/**
	 * One row is built as a vertical root holding a horizontal line (the photo, then a column with
	 * the name, details and buttons) followed by a separator.
	 */
	public class ExpertCell extends LinearLayout
	{

		public ExpertCell(Context context, BitmapDrawable image, String name, String details,String phone,String email) {
			super(context);
			setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			setOrientation(VERTICAL);
			LinearLayout parent=new LinearLayout(context);
			parent.setOrientation(HORIZONTAL);
			setBackgroundColor(Color.WHITE);
			LinearLayout child=new LinearLayout(context);
			child.setOrientation(VERTICAL);
			child.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView text=new TextView(context);
			text.setText(name);
			text.setTextColor(Color.BLACK);
			// The name is drawn at 1.5 times and the details at 1.3 times the TextView default
			// size, found by passing the pixel size from getTextSize through Utils.unScaleFloat.
			text.setTextSize(Utils.unScaleFloat(text.getTextSize())*1.5f);
			text.setBackgroundColor(Color.TRANSPARENT);
			child.addView(text);
			text=new TextView(context);
			text.setText(details);
			text.setTextColor(0xFF666666);
			text.setTextSize(Utils.unScaleFloat(text.getTextSize())*1.3f);
			text.setBackgroundColor(Color.TRANSPARENT);
			child.addView(text);
			LinearLayout buttons=new LinearLayout(context);
			buttons.setOrientation(HORIZONTAL);
			buttons.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			buttons.setGravity(Gravity.RIGHT);
			// A null or empty phone number adds no Call button. If both phone and email are empty,
			// the button row stays empty.
			if (phone!=null&&phone.length()>0)
			{
				Button button=new Button(context);
				button.setText(R.string.button_call);
				
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// ACTION_DIAL only opens the dialer with the number filled in. The
							// catch covers devices with no app for the intent, which throws
							// ActivityNotFoundException.
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
						} catch (Exception e) {
						}						
					}
				});
				buttons.addView(button);
			}
			if (email!=null&&email.length()>0)
			{
				Button button=new Button(context);
				button.setText(R.string.button_email);
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto",email, null)));
						} catch (Exception e) {
						}						
					}
				});
				buttons.addView(button);
			}
			child.addView(buttons);
			ImageView imageView=new ImageView(context);
			if (image!=null)
			{
				// The photo is resized to scale(60) on each side with corners rounded by scale(5).
				// When there is no image, the padding still keeps a small gap on the left.
				imageView.setImageBitmap(Utils.getRoundedCornerBitmap(Utils.getResizedBitmap(image.getBitmap(),Utils.scale(60),Utils.scale(60)), Utils.scale(5), false, false, false, false));
			}
			imageView.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
			parent.addView(imageView);
			parent.addView(child);
			addView(parent);
			addView(Utils.getSeparatorView(context));

		}
	
	}
}
