/*
 * Lets the user browse the paint colors of one style through a name label, a 4:3 thumbnail and a
 * ColorSelectorView stacked in a scrolling column. onCreate builds the views, registers for
 * download broadcasts and calls updateContent with download true. updateContent loads the color
 * list for the style, repopulates the selector, shows the selected color's image from the cache
 * and, while the network service still has a request running, shows a loading dialog that the next
 * refresh dismisses. Each broadcast stores the current selection in mSelection first, so the
 * refresh keeps the user's choice.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.ColorSelectorView;
import com.minoza.app.controls.ColorSelectorView.ColorListener;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelColor;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class StyleColorActivity extends Activity {
	LinearLayout mParent;
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	MainDbInterface mDb;
	ColorSelectorView mColorSelector;
	ImageView mColorThumbnail;
	TextView mColorName;
	ProgressDialog mProgress;
	/**
	 * Selection carried across refreshes; the receiver sets it just before calling updateContent.
	 */
	ModelColor mSelection;
	AppPreferences mPrefs;
	long mStyleId;
	ImageCache mCache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Utils.initFormats(this);

		mCache = new ImageCache(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
        	bundle = getIntent().getExtras();
        }
        
        // getLong returns 0 when the key is absent.
        mStyleId = bundle.getLong("styleId");
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_colors));
        
        ScrollView scrollParent = new ScrollView(this);
        scrollParent.setBackgroundColor(Color.WHITE);
        
        mParent = new LinearLayout(this);
        mParent.setGravity(Gravity.CENTER_HORIZONTAL);
        mParent.setOrientation(LinearLayout.VERTICAL);
        mContentView = new FloatingButtonsLayout(this, scrollParent, (android.widget.Button[]) null);
        
        scrollParent.addView(mParent);
        
        mContentView.setHeader(mHeader);
        
        mParent.setBackgroundColor(Color.WHITE);
        
        setContentView(mContentView);
        
        mColorName = new TextView(this);
        mColorName.setBackgroundColor(Color.TRANSPARENT);
        mColorName.setTextColor(Color.DKGRAY);
        // getTextSize reports pixels, so the size goes through Utils.unScaleFloat before the 1.8
        // factor is applied and it is passed to setTextSize.
        mColorName.setTextSize(Utils.unScaleFloat(mColorName.getTextSize())*1.8f);
        mColorName.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mColorName.setGravity(Gravity.CENTER);
        mParent.addView(mColorName);
        
        // thumbnail fills the width at a 4:3 ratio
        mColorThumbnail = new ImageView(this) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// Example: a width of 800 gives a height of 800*3/4 = 600; the height spec is
				// ignored.
				int height = width*3/4;

				setMeasuredDimension(width, height);
			}
        };
        
        mColorThumbnail.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        mParent.addView(mColorThumbnail);
        
        mColorSelector = new ColorSelectorView(this);
        mColorSelector.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mColorSelector.setListener(new ColorListener() {
			@Override
			public void colorSelected(ModelColor modelColor) {
		        // The image URL is built from the color's image id and file name, and the
		        // thumbnail and label change together on each selection.
		        String url = "https://s3.amazonaws.com/gc_media/color/" + modelColor.getImageId()+ "/" + modelColor.getImageFileName();
		        if (TextUtils.isEmpty(url)) {
		        	mColorThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.no_color_image));
		        } else {
		        	mColorThumbnail.setImageDrawable(mCache.getImage(url));
		        }
		        mColorName.setText(modelColor.getName());
			}
		});
        mParent.addView(mColorSelector);

        IntentFilter intentFilter = new IntentFilter("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
        intentFilter.addAction("com.minoza.app.net.DOWNLOAD_FINISHED");
        registerReceiver(mDataUpdateReceiver, intentFilter);

        updateContent(true);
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
	
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putLong("styleId", mStyleId);
    	super.onSaveInstanceState(outState);
	}
        
    protected void updateContent(boolean download) {
        // The download flag goes to the color table's getList: the first call passes true,
        // broadcast refreshes pass false.
        Vector<ModelColor> vec = mDb.mTblColor.getList(this.mStyleId, download);
        // Any earlier loading dialog is closed first, so at most one is open after each refresh.
        if (mProgress != null) {
        	try {
        		mProgress.dismiss();
        	} catch (Exception e) { }
        }
        
        mColorSelector.setColors(vec);
        // setColors replaces the list, so the choice saved by the receiver is applied again here.
        if (mSelection != null) {
        	mColorSelector.setSelectedColor(mSelection);
        }
        
        if (mColorSelector.getSelectedColor() != null) {
        	ModelColor mcolor = mColorSelector.getSelectedColor();
            String url = "https://s3.amazonaws.com/gc_media/color/" + mcolor.getImageId() + "/" + mcolor.getImageFileName();
            if (TextUtils.isEmpty(url)) {
            	mColorThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.no_color_image));
            } else {
            	mColorThumbnail.setImageDrawable(mCache.getImage(url));
            }
            mColorName.setText(mcolor.getName());
        } else {
        	// With no selected color the placeholder image is shown and the name label keeps its
        	// previous text.
        	mColorThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.no_color_image));
        }
        
        try {
			if (MinoZa.getNetService().isRequestInProgress()) {
				// This dialog is not cancelable and stays until the next broadcast refresh
				// dismisses it; errors from the network service are ignored.
				mProgress = ProgressDialog.show(StyleColorActivity.this, null, getString(R.string.alert_loading), true, false);
			}
		} catch (Exception e) {
		}
    }

	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	StyleColorActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                	// Read before updateContent rebuilds the selector's list.
                	mSelection = mColorSelector.getSelectedColor();
                	updateContent(false);
                }
            });
        }
    };
}
