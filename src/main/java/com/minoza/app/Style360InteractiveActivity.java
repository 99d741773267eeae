/*
 * Shows a draggable 360-degree spin of a style's exterior, built from up to 36 cached frame
 * images. onCreate loads the style by the id taken from saved state or intent extras, builds the
 * layout, registers for download broadcasts and shows a cancelable progress dialog before the
 * first updateControls call. updateControls gathers frame URLs into mImages in order and enables
 * display once all 36 are in the cache, and each broadcast calls it again to continue. Horizontal
 * drags on the image map the finger's offset to a frame index, and updateImageView draws that
 * frame from the cache.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class Style360InteractiveActivity extends Activity {
	LinearLayout mParent;
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	MainDbInterface mDb;
    boolean mDisplayEnabled;
	ImageView mImageView;
	int mImageIndex;
	Vector<String> mImages;
	ProgressDialog mProgress;
	AppPreferences mPrefs;
	ModelStyle mStyle;
	long mStyleId;
	ImageCache mCache;

	/**
	 * Touch state: mDownX is where the finger went down, and once the drag passes MIN_SWIPE,
	 * mTrackX and mStartingIndex record the position and frame from which later offsets are
	 * counted.
	 */
	float mDownX;
	float mTrackX;
	int mStartingIndex;
	boolean mTrackingStarted;
    
    /**
     * Both are set in onCreate through Utils.scale: MIN_SWIPE is the movement needed before a drag
     * starts rotating, and SWIPE_PRECISION is the distance per frame step.
     */
    public int MIN_SWIPE;
    public int SWIPE_PRECISION;
   
    /**
     * Frame shown now; the image view's onMeasure reads it to size itself.
     */
    Drawable mCurImage;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Utils.initFormats(this);

        MIN_SWIPE = Utils.scale(10);
        SWIPE_PRECISION = Utils.scale(10);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		mCache = new ImageCache(this);
		
        // A saved state takes priority over the intent extras so a recreated activity keeps its
        // style; with neither, mStyleId stays 0.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
        	bundle = getIntent().getExtras();
        }
        
        if ((bundle != null) && bundle.containsKey("styleId")) {
        	mStyleId = bundle.getLong("styleId");
        }
        
        mImageIndex = 0;
        mDisplayEnabled = false;
        
        mStyle = mDb.mTblStyle.get(mStyleId);
        if (mStyle == null) {
        	// For an unknown style the activity closes before any view, receiver or dialog is
        	// created.
        	finish();
        	return;
        }
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_360_interactive));
               
        mParent = new LinearLayout(this);
        mParent.setOrientation(LinearLayout.VERTICAL);
        mParent.setGravity(Gravity.CENTER);
        mContentView = new FloatingButtonsLayout(this, mParent, (android.widget.Button[]) null);
        mContentView.setHeader(mHeader);
        
        mParent.setBackgroundColor(Color.WHITE);
        
        setContentView(mContentView);
        mParent.setPadding(0, 0, 0, 0);
        

        IntentFilter intentFilter = new IntentFilter("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
        intentFilter.addAction("com.minoza.app.net.DOWNLOAD_FINISHED");
        registerReceiver(mDataUpdateReceiver, intentFilter);

	    // The dialog is cancelable, and cancelling it finishes the activity, since nothing is
	    // drawn until every frame is present.
	    mProgress = ProgressDialog.show(Style360InteractiveActivity.this, null, getString(R.string.alert_loading), true, true);
	    mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Style360InteractiveActivity.this.finish();
			}
		});
	    
        mImageView = new ImageView(this) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				if (mCurImage == null) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					// keep the image's aspect ratio at the full available width
					int width = MeasureSpec.getSize(widthMeasureSpec);
					// Example: a 640x480 frame measured at a width of 1080 gets a height of
					// 1080*480/640 = 810.
					int height = mCurImage.getIntrinsicHeight()*width/mCurImage.getIntrinsicWidth();

					setMeasuredDimension(width, height);
				}
			}
        };
        
        mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: 
						mDownX = event.getX();
						mTrackingStarted = false;
						break;
					case MotionEvent.ACTION_MOVE:
						if (!mTrackingStarted) {
							// Movements no larger than MIN_SWIPE are ignored, so a tap does not
							// change the frame.
							if (Math.abs(mDownX-event.getX()) > MIN_SWIPE) {
								mTrackX = event.getX();
								mStartingIndex = mImageIndex;
								mTrackingStarted = true;
							}
						} else {
							// rotate through the frames, wrapping around at both ends
							mImageIndex = mStartingIndex-(int)((event.getX()-mTrackX)/SWIPE_PRECISION);
							// The remainder wraps a drag of any length, even past a full set of
							// frames.
							mImageIndex %= mImages.size();
							// Example with SWIPE_PRECISION 10, starting index 2 and a drag 35 px
							// right of mTrackX: 35/10 truncates to 3, 2-3 = -1, -1 % 36 stays -1
							// in Java, and adding 36 gives frame 35.
							if (mImageIndex < 0) mImageIndex+=mImages.size();
						}
						updateImageView();
						mImageView.invalidate();
						break;
				}
				// Returning true from ACTION_DOWN is what keeps the MOVE events coming to this
				// listener.
				return true;
			}
		});
        
        mParent.addView(mImageView);
        updateControls(true);
	}

	/**
	 * Does nothing until updateControls has gathered every frame, so early drags only move
	 * mImageIndex.
	 */
	void updateImageView() {
		if (mDisplayEnabled) {
			mCurImage = mCache.getImage(mImages.elementAt(mImageIndex));
	    	mImageView.setImageDrawable(mCurImage);
		}		
	}
	
	protected void onSaveInstanceState(Bundle outState) {
    	// Saves the style id so onCreate can reload the same style after recreation.
    	outState.putLong("styleId", mStyleId);
    	super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// updateControls may already have unregistered the receiver, and onCreate may finish
		// before registering it; unregisterReceiver throws in both cases, so the error is caught.
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mProgress != null) {
			try {
				mProgress.dismiss();
			} catch (Exception e) { }
		}
	}

	/**
	 * Both download actions trigger the same refresh with download false, so a broadcast never
	 * requests the gallery again.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Style360InteractiveActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                	updateControls(false);
                }
            });
        }
    };
    
    public void updateControls(boolean download) {
    	// Reread on every call, so the getEvoxId check after a broadcast sees the record as stored
    	// at that moment.
    	mStyle = mDb.mTblStyle.get(mStyleId);
    	if (mStyle.getEvoxId() != 0) {
    		if (mImages == null) {
    			mImages = new Vector<String>();
    		}
    		
			// collect the 36 spin frames; stop at the first one not cached yet
			for (int i=mImages.size()+1; i<=36; ++i) {
				try {
			    	mProgress.setMessage(String.format(getString(R.string.label_image_progress), i, 36));
				} catch (Exception e) { }
				// The frame number is zero-padded to three digits, so frame 7 appears as 007 in
				// the file name.
				String url = String.format("https://s3.amazonaws.com/gc_media/exterior_036_spinframes_0640/%d/%d_sp0640_%03d.jpg", Long.valueOf(mStyle.getEvoxId()), Long.valueOf(mStyle.getEvoxId()), i);
				Drawable img = mCache.getImage(url);
				if (img != null) {
					mImages.add(url);
				} else {
					// Returning here leaves the dialog up and display off; the URLs already
					// gathered stay in mImages, so the next broadcast resumes the loop at
					// mImages.size()+1, for example at frame 13 after 12 were found.
					return;
				}
			}
			
	    	if (mProgress != null) {
	    		try {
	    			mProgress.dismiss();
	    		} catch (Exception e) { }
	    	}
	    	
	    	mDisplayEnabled = true;
	    	updateImageView();
    	} else {
    		// With no frame source yet, the first call asks the network service for the style
    		// gallery; the broadcast that follows repeats the check with download false.
    		if (download) {
    		    try {
					MinoZa.getNetService().downloadStyleGallery(mStyleId);
				} catch (Exception e) {
				}
    		} else {
    	    	if (mProgress != null) {
    	    		try {
    	    			mProgress.dismiss();
    	    		} catch (Exception e) { }
    	    	}
    	    	// No frames can come now, so later broadcasts must not stack more alerts.
    	    	try {
    	    		unregisterReceiver(mDataUpdateReceiver);
    	    	} catch (Exception e) { }
    	    	
				// Both the OK button and any other dismissal of the alert end the activity.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.app_name);
				alert.setMessage(R.string.alert_no_360);
				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Style360InteractiveActivity.this.finish();
					}
				});
				
				Dialog noImagesDialog = alert.show();
				noImagesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Style360InteractiveActivity.this.finish();
					}
				});
    		}
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
