/*
 * Shows the images of one style in a full-screen Gallery that the user can swipe through. onCreate
 * takes the style id, type and selected item id from the intent or from saved state. If the style
 * is not in the database the screen finishes; otherwise it sets the Gallery as content, registers
 * for image-download broadcasts and fills it through updateContent. ImageAdapter uses the
 * full-size image if the cache returns one and falls back to the thumbnail. On each broadcast the
 * selected item's id is recorded and the adapter is rebuilt, so items rebind against the cache's
 * current contents without losing position.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelStyleGallery;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class GalleryViewActivity extends Activity {
	MainDbInterface mDb;
	Gallery mGallery;
	ImageCache mCache;
	long mStyleId;
	int mType;
	ModelStyle mStyle;
	Vector<ModelStyleGallery> mGalleryItems;
	long mSelection;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDb = new MainDbInterface(this);
        mCache = new ImageCache(this);
        
        // Intent extras are used only on a fresh start. Any key missing from both sources leaves
        // its field at 0.
        Bundle extras = null;
        if (savedInstanceState == null) {
        	extras=getIntent().getExtras();
        }
        if(extras==null){
        	extras=savedInstanceState;
        }
        if (extras != null) {
            if(extras.containsKey("styleId")){
                mStyleId = extras.getLong("styleId");
            }
            if(extras.containsKey("type")){
                mType = extras.getInt("type");
            }
            if(extras.containsKey("selection")){
                mSelection = extras.getLong("selection");
            }
        }
        
        mStyle = mDb.mTblStyle.get(mStyleId);
        // finish() does not return early; the else branch skips the rest. On this path the
        // receiver is never registered, so onDestroy's unregister throws and is caught.
        if(mStyle==null){
        	finish();
        }else{
        
	        mGallery = new Gallery(this);
	        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Bounds check against the current list, since a selection event can arrive
					// for a position the list does not hold.
					if(position<mGalleryItems.size()){
						ModelStyleGallery galleryItem=mGalleryItems.elementAt(position);
						// Requests the full image as soon as an item is selected, instead of
						// waiting until it is drawn.
						mCache.getImage(galleryItem.getFullUrl());
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	        setContentView(mGallery); /* main content */
	
	        IntentFilter dataUpdateFilter = new IntentFilter("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
	        registerReceiver(mDataUpdateReceiver, dataUpdateFilter);
	        updateContent();
        }
    }

	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
		     		// The selected id is captured before updateContent calls setAdapter, so the
		     		// same item can be selected again afterwards.
		     		mSelection=mGallery.getSelectedItemId();
					updateContent();
				}
			});     	
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(mDataUpdateReceiver);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putLong("styleId", mStyleId);
	    outState.putLong("selection", mGallery.getSelectedItemId());
	    outState.putInt("type", mType);
	}
    
    public void updateContent(){
    	// A new adapter is set after the list is reassigned, because ImageAdapter reads
    	// mGalleryItems directly. The selection is restored by id, not by position; if no id
    	// matches, the gallery keeps the adapter's default selection.
    	mGalleryItems=mDb.mTblStyleGallery.getList(mStyleId, mType, false);
    	mGallery.setAdapter(new ImageAdapter(this));
    	for(int i=0; i<mGalleryItems.size(); ++i){
    		if(mGalleryItems.get(i).getId()==mSelection){
    			mGallery.setSelection(i);
    			break;
    		}
    	}
    }
    
    /**
     * Has no list of its own: every method reads the outer activity's mGalleryItems and mCache.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds only the drawable bound by the most recent getView call.
         */
        Drawable mCurImage;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mGalleryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mGalleryItems.elementAt(position);
        }

        @Override
        public long getItemId(int position) {
            return mGalleryItems.elementAt(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call creates a new view.
            ImageView imageView = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int w = MeasureSpec.getSize(widthMeasureSpec);
                    // The height keeps the image's aspect ratio. For example, width 480 and a
                    // 640x480 image give 480*480/640 = 360. Without a drawable the height is
                    // w/4*3; the division comes first, so w = 481 gives 120*3 = 360.
                    int h = getDrawable() != null? getDrawable().getIntrinsicHeight() * w / getDrawable().getIntrinsicWidth(): w / 4 * 3;  /* Use 4/3 if image is null */
                    setMeasuredDimension(w, h);
                }
            };
            ModelStyleGallery galleryItem=mGalleryItems.elementAt(position);
            // The full image is tried first with the two-argument call; if it returns null, the
            // thumbnail is shown instead.
            mCurImage = mCache.getImage(galleryItem.getFullUrl(), false);
            if(mCurImage==null){
            	mCurImage=mCache.getImage(galleryItem.getThumbUrl());
            }
            imageView.setImageDrawable(mCurImage);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setBackgroundColor(Color.TRANSPARENT);
            return imageView;
        }
    }
}
