/*
 * Shows a used car's images as a scrolling grid of square thumbnail buttons, four per row.
 * onCreate loads the car either from the database by id or by parsing a JSON string, read from the
 * saved state or else from the launching intent's extras. createControls splits the car's
 * comma-separated image URL list and builds the rows through addRow, with each cell a
 * GalleryButton that takes its bitmap from the image cache. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, refreshes only the buttons whose URL matches a finished
 * download. Tapping a button whose image has loaded opens the full gallery and passes on the same
 * car reference.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.PaddedFrameDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelUsedCar;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UsedCarGalleryViewActivity extends Activity{
	MainDbInterface mDb;
	AppPreferences mPrefs;
	ImageCache mCache;
	ModelUsedCar mUsedCar;
	/**
	 * Nonzero only when the car came from the database, and onSaveInstanceState treats zero as
	 * meaning the JSON form.
	 */
	long mSavedUsedCarId;
	/**
	 * Stays null when the car was given by id, and the click handler uses that to decide which
	 * extra to forward.
	 */
	String mJSONCar;
	ProgressDialog mProgress;
	Vector<String> mGalleryItems;
	
	FloatingButtonsLayout mContentView;
	
	LinearLayout mParent;
	ButtonHeader mHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		mCache = new ImageCache(this);
		
		// With no saved state the intent extras are read, so the intent must carry extras holding
		// one of the two keys below.
		if(savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		
		if(savedInstanceState.containsKey("usedCarDbId")){
			mSavedUsedCarId = savedInstanceState.getLong("usedCarDbId");
			mUsedCar = mDb.mTblUsedCar.get(mSavedUsedCarId);
		}else{
			// A malformed JSON string is only logged, and mUsedCar is left null.
			try {
				mJSONCar = savedInstanceState.getString("usedCarJsonObject");
				JSONObject usedCar = new JSONObject(mJSONCar);
				if(usedCar != null)
					mUsedCar = new ModelUsedCar(usedCar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_gallery));
		
		ScrollView scrollParent = new ScrollView(this);
		scrollParent.setBackgroundColor(0xffffffff);
		mParent = new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new FloatingButtonsLayout(this,scrollParent,(Button[])null);
		
		scrollParent.addView(mParent);
		mContentView.setHeader(mHeader);
		mParent.setBackgroundColor(0xFFFFFFFF);
		setContentView(mContentView);
		scrollParent.setPadding(0, 0, 0, 0);
		// listen to image download broadcast
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED"));
		createControls(true);
	}
	
	
	void createControls(boolean download){
		// For example, "a.jpg,b.jpg,c.jpg" gives three entries, and the first is dropped below,
		// leaving two, while a lone URL is kept. An empty list string yields one empty entry,
		// which becomes a button set non-clickable.
		mGalleryItems = createVector(this.mUsedCar.getImagesURLs().split(","));
		
		// skip the first url when there are several
		if(mGalleryItems.size() > 1)
			mGalleryItems.remove(0);
		
		// Clearing first lets createControls run again, as the receiver does for other actions,
		// without duplicating rows.
		mParent.removeAllViews();
		// Every row is given four slots padded with null. Five URLs give one full row and a second
		// row of one URL plus three nulls.
		for(int i=0;i<mGalleryItems.size();i+=4){
			addRow(new String[]{
					mGalleryItems.elementAt(i),
					(i+1<mGalleryItems.size()?mGalleryItems.elementAt(i+1):null),
					(i+2<mGalleryItems.size()?mGalleryItems.elementAt(i+2):null),
					(i+3<mGalleryItems.size()?mGalleryItems.elementAt(i+3):null)
			});
		}
	}
	
	void addRow(String[] carImagesURLs){
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for(String imageURL : carImagesURLs){
			// Null URLs still get a button, so short rows keep four equal columns.
			GalleryButton item = new GalleryButton(imageURL);
			row.addView(item);
		}
		mParent.addView(row);
	}
	
    Vector<String> createVector(String[] arr){
    	Vector<String> vec = new Vector<String>();
    	
    	for(int i=0;i<arr.length;i++)
    		vec.add(arr[i]);
    	
    	return vec;
    }
	/**
	 * Plug and play -> will update without closing
	 * Receive data update notifications
	 */
    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context ctx, final Intent i) {
			// The work touches views, so it is posted to the UI thread, and the intent is captured
			// as final for the Runnable.
			UsedCarGalleryViewActivity.this.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// response for image downloads
					if("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED".equals(i.getAction())) {
						updateControls(i.getStringExtra("url"));
					}else
						// if not image related then its probably data download
						createControls(false);
				}
			});
		}
	};
	
	public class GalleryButton extends ImageButton{
		String mImageUrl;
		/**
		 * Stays true while the placeholder is shown, and clicks are ignored then, so an image can
		 * be opened only once its bitmap has loaded.
		 */
		boolean mNoImage;

		public GalleryButton(String url) {
			super(UsedCarGalleryViewActivity.this);
			mImageUrl = url;
			mNoImage = true;
			if(mImageUrl == null || mImageUrl.equals("")){
				setClickable(false);
			}
			
			setBackgroundResource(R.drawable.empty_button);
			
			// Full width with weight 1 splits the row evenly among its four buttons, and onMeasure
			// then sets the height equal to that width.
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));

			updateImage();
			setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(mNoImage)
						return;
					
					Intent i = new Intent(UsedCarGalleryViewActivity.this, UsedCarGalleryActivity.class);
					if(mJSONCar != null)
						i.putExtra("usedCarJsonObject", mJSONCar);
					else
						i.putExtra("usedCarDbId", mSavedUsedCarId);
					
					// The selection is sent as the URL's hash code, not as the URL string.
					i.putExtra("selection", mImageUrl.hashCode());
					UsedCarGalleryViewActivity.this.startActivityForResult(i, 111);
				}
			});
		}
		
		public String getUrl(){
			return mImageUrl;
		}
		
		/**
		 * Called at construction and again from updateControls when this URL's download finishes.
		 * A null bitmap from the cache shows the placeholder.
		 */
		public void updateImage(){
			
			Drawable image = null;
			if(mImageUrl != null)
				image = createThumbnail(mCache.getImageAsBitmap(mImageUrl, true));
			
			if(image == null){
				image = getContext().getResources().getDrawable(R.drawable.placeholder_thumb);
				mNoImage = true;
			}else
				mNoImage = false;
			
			setImageDrawable(new PaddedFrameDrawable(image, Utils.scale(3)));
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			// keep the button square
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}
		
		/**
		 * Scales to a fixed width of Utils.scale(140) and keeps the aspect ratio. If that width is
		 * 140, a 700×525 bitmap gives a scale of 0.2 and a height of 105. The compound assignment
		 * truncates the height to an int.
		 */
		private Drawable createThumbnail(Bitmap bmp){
			Drawable image = null;
			if(bmp != null){
				int width = Utils.scale(140);
				int iconWidth = bmp.getWidth();
				int iconHeight = bmp.getHeight();
				float scale = width;
				scale /= iconWidth;
				iconHeight *= scale;
				Bitmap bmpNew = Bitmap.createScaledBitmap(bmp, width, iconHeight, true);
				image = new BitmapDrawable(getResources(),bmpNew);
			}	
			return image;
		}
	}
	
    void updateControls(String url){
    	
    	// Scans every row and every button, so repeated URLs all refresh. Null-URL padding cells
    	// are skipped by the check below.
    	for(int i=0;i<mParent.getChildCount();i++){
    		View row = mParent.getChildAt(i);
    		if(row instanceof LinearLayout){
    			for(int j=0;j<((LinearLayout) row).getChildCount();j++){
    				View item =((LinearLayout) row).getChildAt(j);
    				if(item instanceof GalleryButton){
    					GalleryButton button = (GalleryButton)item;
    		    		if(button.getUrl() != null && button.getUrl().equals(url)){
    		    			button.updateImage();
    		    		}
    				}
    			}
    		}
    	}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only one key is saved, matching the branch onCreate takes on restore.
		if(mSavedUsedCarId != 0)
			outState.putLong("usedCarDbId", mSavedUsedCarId);
		else
			outState.putString("usedCarJsonObject", mJSONCar);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// remove the event listener
		try{unregisterReceiver(mDataUpdateReceiver);}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
