/*
 * Shows the gallery thumbnails of one style as a grid of square buttons, four per row, with a
 * footer toggle that switches between two picture types (segment 0 and 1). onCreate takes styleId
 * and type from saved state or the launch extras, loads the style, builds a header, a scrolling
 * column and the footer, registers for two broadcast actions and then calls createControls(true).
 * createControls rebuilds every row from the gallery table and shows a blocking progress dialog
 * while the network service reports a request in progress. Broadcasts either refresh only the
 * buttons whose thumbnail URL just arrived or rebuild the whole grid. Tapping a button whose
 * thumbnail is loaded opens GalleryViewActivity on that picture.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientSegmentButton;
import com.minoza.app.controls.drawable.CustomGradientDrawable;
import com.minoza.app.controls.drawable.PaddedFrameDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelStyleGallery;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class StyleGalleryViewActivity extends Activity {
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	GalleryFooter mFooter;
	LinearLayout mParent;
	
	ImageCache mCache;
	AppPreferences mPrefs;
	MainDbInterface mDb;
	ModelStyle mStyle;
	
	/**
	 * Gallery entries for the current style and type, replaced on every createControls call.
	 */
	Vector<ModelStyleGallery> mGalleryItems;
	ProgressDialog mProgress;

	/**
	 * Selected picture type, kept equal to the footer segment index and passed on when a thumbnail
	 * is opened.
	 */
	int mType;
	/**
	 * Stays 0 when neither the saved state nor the launch extras carry a styleId.
	 */
	long mStyleId;
	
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
		mCache = new ImageCache(this);
		
		mType = 0;
		
		// On first launch there is no saved state, so the launch extras are read with the same
		// keys that onSaveInstanceState writes.
		if(savedInstanceState==null) {
			savedInstanceState = getIntent().getExtras();
		}
		if(savedInstanceState!=null) {
			if(savedInstanceState.containsKey("styleId"))
				mStyleId = savedInstanceState.getLong("styleId");
			if(savedInstanceState.containsKey("type"))
				mType = savedInstanceState.getInt("type");
		}
		mStyle = mDb.mTblStyle.get(mStyleId);
		// With no matching style the activity closes before any views are built or the receiver is
		// registered.
		if(mStyle==null) {
			finish();
		}
		else {
			mHeader = new ButtonHeader(this);
			mHeader.setLabel(getString(R.string.title_gallery));

			mFooter = new GalleryFooter(this);

			ScrollView scrollParent = new ScrollView(this);
			scrollParent.setBackgroundColor(Color.WHITE);
            
			mParent = new LinearLayout(this);
			mParent.setOrientation(LinearLayout.VERTICAL);
			mParent.setGravity(Gravity.CENTER_HORIZONTAL);
			mContentView = new FloatingButtonsLayout(this, scrollParent, (Button[]) null);
			scrollParent.addView(mParent);
			mContentView.setHeader(mHeader);
			mContentView.setFooter(mFooter);
			mParent.setBackgroundColor(Color.WHITE);
			setContentView(mContentView);

			scrollParent.setPadding(0, 0, 0, 0);
			
			// Either action reaches mDataUpdateReceiver, which tells them apart by action name.
			IntentFilter filter = new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED");
			filter.addAction("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
			registerReceiver(mDataUpdateReceiver, filter);
			
			createControls(true);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("styleId", mStyleId);
		outState.putInt("type", mType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any earlier progress dialog is dismissed first, so repeated rebuilds do not stack dialogs.
	 */
	void createControls(boolean download) {
		try {
			if(mProgress!=null)
				mProgress.dismiss();
		} catch(Exception e) { }			

		// The style is read again because a finished download may have changed it since onCreate.
		mStyle = mDb.mTblStyle.get(mStyleId);
		// Only the broadcast path passes download=false. If the style then has an evox id of 0, an
		// alert is shown and the activity finishes when OK is pressed or the dialog is dismissed
		// in any other way, without rebuilding the grid.
		if(!download && mStyle.getEvoxId()==0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(R.string.alert_no_gallery);

			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			Dialog dlg = alert.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			return;
		}

		mGalleryItems = mDb.mTblStyleGallery.getList(mStyleId, mType, true);
		
		mParent.removeAllViews();
		// Takes items in groups of four and pads the last row with nulls. For example, 6 items
		// give rows [0,1,2,3] and [4,5,null,null]; the null cells still take an equal share of the
		// width, so the columns line up.
		int i = 0;
		while(i<mGalleryItems.size()) {
			addRow(new ModelStyleGallery[] {
				mGalleryItems.elementAt(i),
				i+1<mGalleryItems.size()? mGalleryItems.elementAt(i+1): null,
				i+2<mGalleryItems.size()? mGalleryItems.elementAt(i+2): null,
				i+3<mGalleryItems.size()? mGalleryItems.elementAt(i+3): null	
			});
			i+=4;
		}

		// Any exception from the service check or from showing the dialog is ignored, leaving no
		// dialog on screen.
		try {
			if(MinoZa.getNetService().isRequestInProgress())
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
		}
		catch(Exception e) { }
	}

	/**
	 * Each entry, null included, becomes a GalleryButton with layout weight 1 in a new horizontal
	 * row.
	 */
	void addRow(ModelStyleGallery[] items) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);		
		for(ModelStyleGallery item: items) {
			GalleryButton button = new GalleryButton(item);
			row.addView(button);
		}
		mParent.addView(row);
	}
	/**
	 * Walks rows and then buttons, and refreshes every button whose thumbnail URL equals url.
	 * Padding cells report an empty URL, and a null url matches nothing.
	 */
	void updateControls(String url) {
		for(int i = 0; i<mParent.getChildCount(); i++) {
			View vrow = mParent.getChildAt(i);
			if(vrow instanceof LinearLayout) {
				for(int j = 0; j<((LinearLayout)vrow).getChildCount(); j++) {
					View vcol = ((LinearLayout)vrow).getChildAt(j);
					if(vcol instanceof GalleryButton) {
						if(((GalleryButton)vcol).getUrl().equals(url)) {
							((GalleryButton)vcol).updateImage();
						}
					}
				}
			}
				
		}
	}

	/**
	 * mNoImage stays true until the image cache returns the thumbnail, and taps are ignored while
	 * it is true. This also keeps the null padding cells inert.
	 */
	public class GalleryButton extends ImageButton {
		ModelStyleGallery mModel;
		boolean mNoImage;
		
		public GalleryButton(ModelStyleGallery model) {
			super(StyleGalleryViewActivity.this);
			mModel = model;
			mNoImage = true;
			if(mModel==null)
				setClickable(false);
			setBackgroundResource(R.drawable.empty_button);
			// Weight 1 with fill width splits each row evenly among its four buttons.
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			updateImage();
			
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!mNoImage) {
						Intent i = new Intent(StyleGalleryViewActivity.this, GalleryViewActivity.class);
						i.putExtra("styleId", mStyleId);
						i.putExtra("type", mType);
						// The model id tells the detail screen which picture to open. The result
						// with request code 111 is only handed to the superclass.
						i.putExtra("selection", mModel.getId());
						StyleGalleryViewActivity.this.startActivityForResult(i, 111);
					}
				}
			});
		}
		public String getUrl() {
			return mModel==null? "": mModel.getThumbUrl();
		}
		/**
		 * If the thumbnail is not yet cached, a placeholder is shown and mNoImage stays true. A
		 * later updateControls call with the same URL swaps in the real image. Either drawable is
		 * framed with Utils.scale(3) padding.
		 */
		public void updateImage() {
			if(mModel!=null) {
				mNoImage = true;
				Drawable img = mCache.getImage(getUrl());
				if(img==null)
					img = getContext().getResources().getDrawable(R.drawable.placeholder_thumb);
				else
					mNoImage = false;
				setImageDrawable(new PaddedFrameDrawable(img, Utils.scale(3)));
			}
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * A footer bar Utils.scale(44) high that holds the two-segment type selector.
	 */
	public class GalleryFooter extends LinearLayout {
		GradientSegmentButton mTypeSelector;
		
		public GalleryFooter(Context ctx) {
			super(ctx);
			setBackgroundDrawable(new CustomGradientDrawable(Color.BLACK, 0xFF101010, 0xFF505050));
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Utils.scale(44)));
			setGravity(Gravity.CENTER);
	        
			mTypeSelector = new GradientSegmentButton(ctx, 0xFF333333, new int[] { R.string.label_exterior, R.string.label_interior }, Utils.scale(32));
			// The footer is built after mType is read in onCreate, so a restored type starts
			// selected.
			mTypeSelector.setSelectedIndex(mType);
			mTypeSelector.setOnSegmentClickListener(new GradientSegmentButton.OnSegmentClickListener() {
				@Override
				public void segmentClicked(GradientSegmentButton view, int index) {
					// Switching type rebuilds the grid with download=true for the new type.
					mType = index;
					mTypeSelector.setSelectedIndex(mType);
					createControls(true);
				}
				@Override
				public void onCreateSegmentContextMenu(GradientSegmentButton view, int index, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {					
				}
			});
			addView(mTypeSelector);
		}
	}
	
	/**
	 * Handles both registered actions through runOnUiThread, because each one changes views.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, final Intent i) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An image broadcast refreshes only the matching thumbnails, using its "url"
					// extra. Any other action rebuilds the grid with download=false, which can
					// lead to the no-gallery alert.
					if("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED".equals(i.getAction())) {
						updateControls(i.getStringExtra("url"));
					}
					else {
						createControls(false);
					}
				}
			});
		}
	};

}
