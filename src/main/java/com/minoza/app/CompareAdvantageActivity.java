/*
 * Compares two vehicle styles, listing both vehicles and then advantage and disadvantage entries
 * read from the comparison table. Style ids come from saved state or launch extras, where 0 means
 * the current vehicle stored in preferences. The presence of an image URL for a slot marks that
 * vehicle as a used car, which changes how addItem reads its name and picture. The header's switch
 * button swaps the two vehicles and refreshes; download broadcasts also trigger a refresh.
 * fillData clears and rebuilds the whole tree on every call.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.drawable.BoundedColorDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelComparison;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.UsedModel;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class CompareAdvantageActivity extends Activity {

	FloatingButtonsLayout mContentView;
	MainDbInterface mDb;
	AppPreferences mPrefs;
	ProgressDialog mProgress;
	ButtonHeader mHeader;

	TreeViewGroup mTree;

	long mStyle1Id;
	long mStyle2Id;
	/**
	 * True when that slot is a used car, which is when an image URL was supplied for it.
	 */
	boolean mFirstCarUsed , mSecondCarUsed;
	
	String mImageURL1 ;
	String mImageURL2;
	
	/** Triggers a UI listview update */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		// Refreshes without forcing a load when the download-finished broadcast arrives, posted to
		// the UI thread.
		@Override
		public void onReceive(Context context, Intent intent) {
			CompareAdvantageActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fillData(false);
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize the number formats used for parsing/formatting
		Utils.initFormats(this);
		// hide the window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		
		// Restored state takes precedence over the intent extras, as in the other picker screens.
		if(savedInstanceState == null) savedInstanceState = getIntent().getExtras();
		mStyle1Id = savedInstanceState.getLong("selection1");
		mStyle2Id = savedInstanceState.getLong("selection2");
		// Only the presence of the key matters for the used flag; the URL is kept to load that
		// car's picture.
		if (savedInstanceState.containsKey("keySelectionImageUrl1")) {
			mFirstCarUsed = true;
			mImageURL1 = savedInstanceState.getString("keySelectionImageUrl1");
		}
		if (savedInstanceState.containsKey("keySelectionImageUrl2")) {
			mSecondCarUsed = true;
			mImageURL2 = savedInstanceState.getString("keySelectionImageUrl2");
		}
		
		// create the page header
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_compare));
		
		// create and initialize the switch button in the header
		GradientButton switchButton = new GradientButton(this, 0x40808080, R.string.button_switch, Utils.scale(32));
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids and URLs are swapped together, then the used flags are recomputed from URL
				// presence so each flag follows its vehicle: first used with URL A and second new
				// becomes first new and second used with URL A.
				mFirstCarUsed  = false;
				mSecondCarUsed = false;

				long tempId = mStyle2Id;
				mStyle2Id = mStyle1Id;
				mStyle1Id = tempId;
				String tempURL = mImageURL2;
				mImageURL2 = mImageURL1;
				mImageURL1 = tempURL;
				
				
				if (mImageURL1 != null)
					mFirstCarUsed = true;
				
				if (mImageURL2 != null)
					mSecondCarUsed = true;
					
				fillData(true);
			}
		});
		mHeader.setRightControl(switchButton);
		// A placeholder as wide as the switch button fills the left side, so both sides of the
		// header are equally wide.
		mHeader.setLeftControl(Utils.getPlaceholder(this, switchButton.getCalculatedWidth(), Utils.scale(32)));
		
		
		// create tree view
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.addView(mTree);
		
		mContentView = new FloatingButtonsLayout(this, contentLayout, (Button[]) null);
		mContentView.setHeader(mHeader);
		
		contentLayout.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		contentLayout.setPadding(0, 0, 0, 0);
		
		// register data updater broadcast receiver
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
		
		// initialize list
		fillData(true);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// URLs are saved only when set, because onCreate reads key presence as the used-car flag.
		outState.putLong("selection1", mStyle1Id);
		outState.putLong("selection2", mStyle2Id);
		if (mImageURL1 != null)
			outState.putString("keySelectionImageUrl1", mImageURL1);
		if (mImageURL2 != null)
			outState.putString("keySelectionImageUrl2", mImageURL2);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try { unregisterReceiver(mDataUpdateReceiver);} catch (Exception e) {e.printStackTrace();}
		// The loading dialog is closed here as well, so none is left open after the activity goes
		// away.
		if(mProgress != null) {
			try { mProgress.dismiss(); } catch (Exception e) {}
		}
	}


	public long adjustStyleId(long styleId) {
		// Turns the 0 placeholder into the current vehicle's style id for database queries.
		if(styleId == 0) {
			// read current vehicle
			ModelCurrentVehicle curVehicle = mPrefs.getCurrentVehicle();
			styleId = curVehicle.getStyleId();	
		}
		return styleId;
	}


	public void fillData(boolean forceLoad) {
		// remove the progress dialog
		if(mProgress != null) {
			try { mProgress.dismiss(); } catch (Exception e) {}
		}

		
		// The query gets the resolved ids, while addItem gets the raw ids so it can show the
		// current vehicle's own label and image for 0.
		Vector<ModelComparison> list = mDb.mTblComparison.getList(adjustStyleId(mStyle1Id), adjustStyleId(mStyle2Id), forceLoad);
		
		mTree.reset();
		// first group is 0: main vehicle
		addItem(mStyle1Id, R.string.label_main_vehicle, 0, "0");
		// second group is 1: compared vehicle
		addItem(mStyle2Id, R.string.label_compared_to, 1, "1");
		
		// Entries typed exactly "Advantage" or "Disadvantage" are shown; any other type is
		// skipped.
		for(ModelComparison m : list) {
			String sectionLabel = null;
			if(m.getType().equals("Advantage")) sectionLabel = getString(R.string.label_advantages);
			else if(m.getType().equals("Disadvantage")) sectionLabel = getString(R.string.label_disadvantages);
			if(sectionLabel != null) {
				// The localized section label is used as the group label, its hash code as the
				// order and the label itself as the sort key.
				TreeViewGroup.ItemGroup group = mTree.getOrAddGroup(sectionLabel, sectionLabel.hashCode(), sectionLabel);
				TextView view = new TextView(this);
				view.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
				view.setTextColor(Color.BLACK);
				TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this, view);
				// Descriptions are parsed as HTML, so markup in the stored text is rendered.
				view.setText(Html.fromHtml(m.getDescription()));
				group.getItems().add(item);
			}
		}
		mTree.commit();
		
		// show progress dialog if the service is running
		try {
			if(MinoZa.getNetService().isRequestInProgress()) {
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Adds one vehicle row to the group given by order and groupSort; main is order 0 and compared
	 * is order 1.
	 */
	void addItem(long styleId, int groupLabel, long order, String groupSort) {
		TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this);
		item.getDefaultView().setClickable(false);

		// A 0 id shows the current vehicle's year, division and model, with its cached style image
		// or a blank white 132 by 66 scaled box.
		if(styleId == 0) {
			// read current vehicle
			ModelCurrentVehicle curVehicle = mPrefs.getCurrentVehicle();
			item.getDefaultView().setLabel(curVehicle.getYear() + " " + curVehicle.getDivision());
			item.getDefaultView().setDetails(curVehicle.getModel());
			Drawable img = null;
			Bitmap image = mDb.mTblStyleImageCache.get(curVehicle.getStyleId(), true);
			if(image != null)
				img = new BitmapDrawable(image);
			else {
				img = new BoundedColorDrawable(Color.WHITE);
				((BoundedColorDrawable)img).setIntrinsicSize(Utils.scale(132), Utils.scale(66));
			}
			item.getDefaultView().setIcon(img);
		} else {
			String make;
			String model;
			String year;
			Drawable img = null;
			// read style
			ModelStyle s = mDb.mTblStyle.get(styleId);
			// An unknown style closes the whole screen rather than showing a partial comparison.
			if (s == null) {
				finish();
				return;
			}
			// Used slots read names from the used-model table and take their picture from the
			// stored URL; other slots use the regular model table and its icon.
			if ( (mFirstCarUsed && order == 0 )  || (mSecondCarUsed && order == 1)  ){
				UsedModel um = mDb.mTblUsedModel.get(s.getModelId());
				// A failed lookup returns before the item is added, so that vehicle's group does
				// not appear.
				if(um == null) return;
				ModelDivision md = mDb.mTblDivision.get(um.getDivisionId());
				if(md == null) return;
				model = um.getName();
				make  = md.getName();
				year  = um.getYear();
				if (order == 0)
					img = getDrawableForUrl(mImageURL1);
				else if (order == 1)
					img = getDrawableForUrl(mImageURL2);
			} else {
					ModelModel m = mDb.mTblModel.get(s.getModelId());
					if(m == null) return;
					ModelDivision d = mDb.mTblDivision.get(m.getDivisionId());
					if(d == null) return;
					img = m.getIcon(this);
					make  = d.getName();
					model = m.getName();
					year  = m.getYear();
			}
			item.getDefaultView().setLabel(year + " " + make);
			item.getDefaultView().setDetails(model);
			item.getDefaultView().setIcon(img);
		}
		// Rows are fixed at 66 scaled pixels high, with the icon the same height.
		item.getDefaultView().setHeight(Utils.scale(66));
		item.getDefaultView().setIconHeight(Utils.scale(66));
		TreeViewGroup.ItemGroup group = mTree.getOrAddGroup(groupLabel, order, groupSort);
		group.getItems().add(item);
	}
	
	/**
	 * Loads the URL's bitmap from the image cache and scales it to a fixed column width, or falls
	 * back to the placeholder drawable.
	 */
	private Drawable getDrawableForUrl(String url)
	{
		ImageCache cache = new ImageCache(this);
		Bitmap bmp = cache.getImageAsBitmap(url , false);
		Drawable img=null;
		int w = Utils.scale(130);
		if(bmp != null) {
			// scale the image to the column width, keeping the aspect ratio
			int wb = bmp.getWidth();
			int hb = bmp.getHeight();
			// Height keeps the aspect ratio: for w of 130 and a 260 by 130 bitmap, h is 0.5 × 130
			// = 65.
			int h = (int) (((float)w / wb) * hb);
			bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
			img = new BitmapDrawable(getResources(), bmp);
		} else {
			img = getResources().getDrawable(R.drawable.placeholder);
		}
		return img;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No child results are handled here; the call only reaches the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
