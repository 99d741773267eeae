/*
 * Shows a style's editorial highlights text in a TreeViewGroup. onCreate reads the style id,
 * builds the layout, registers for DOWNLOAD_FINISHED broadcasts and calls fillData with download
 * true, and each broadcast calls fillData again with download false. fillData clears the tree,
 * loads the editorial list, adds the entry whose description is MODEL_HIGHLIGHTS as HTML text and
 * commits the tree, then shows a non-cancelable loading dialog while a network request is still
 * running.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelEditorial;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class StyleDescriptionViewActivity extends Activity {
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	MainDbInterface mDb;
	ProgressDialog mProgress;
	AppPreferences mPrefs;
	long mStyleId;
	TreeViewGroup mTree;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Utils.initFormats(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
        	bundle = getIntent().getExtras();
        }
        
        mStyleId = bundle.getLong("styleId");
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_description));
        
        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(Color.WHITE);
        
        LinearLayout parent = new LinearLayout(this);
        parent.addView(mTree);
        mContentView = new FloatingButtonsLayout(this, parent, (android.widget.Button[]) null);
        mContentView.setHeader(mHeader);
        
        parent.setBackgroundColor(Color.WHITE);
        
        setContentView(mContentView);
        parent.setPadding(0, 0, 0, 0);

        // Unlike the color and 360 screens, only DOWNLOAD_FINISHED triggers a refresh here, not
        // IMAGE_DOWNLOAD_FINISHED.
        IntentFilter intentFilter = new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED");
        registerReceiver(mDataUpdateReceiver, intentFilter);

        fillData(true);
	}
	
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    	outState.putLong("styleId", mStyleId);
	}
	
	@Override
	protected void onDestroy() {
		// A failure to unregister is printed and does not stop the teardown.
		super.onDestroy();
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	StyleDescriptionViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                	fillData(false);
                }
            });
        }
    };
    
    public void fillData(boolean download) {
    	if (mProgress != null) {
    		try {
    			mProgress.dismiss();
    		} catch (Exception e) { }
    	}

    	// The tree is reset before refilling so repeated refreshes do not stack duplicate items;
    	// commit follows only after the items are added.
    	mTree.reset();
        Vector<ModelEditorial> vec = mDb.mTblEditorial.getList(mStyleId, download);
    	TreeViewGroup.ItemGroup data = mTree.getGroup(-1);
        
        addItem(data, vec, "MODEL_HIGHLIGHTS");
        mTree.commit();
        
		try {
			// A dialog shown here is dismissed at the start of the next fillData.
			if (MinoZa.getNetService().isRequestInProgress()) {
				mProgress = ProgressDialog.show(StyleDescriptionViewActivity.this, null, getString(R.string.alert_loading), true, false);
			}
		} catch (Exception e) {
		}
	}
    
    /**
     * When no entry matches type, nothing is added and the group stays empty.
     */
    public void addItem(TreeViewGroup.ItemGroup data, Vector<ModelEditorial> vec, String type) {
    	ModelEditorial review = getReviewByDescription(vec, type);
    	if (review != null) {
    		TextView text = new TextView(this);
    		text.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
    		text.setTextColor(Color.BLACK);
    		TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this, text);
    		// The editorial value is parsed as HTML, so its markup is rendered rather than shown
    		// as raw text.
    		text.setText(Html.fromHtml(review.getValue()));
    		
    		data.getItems().add(item);
    	}
    }
    
    /**
     * Returns the first entry whose description equals type exactly and case-sensitively, or null
     * when nothing matches or the vector is empty.
     */
    public ModelEditorial getReviewByDescription(Vector<ModelEditorial> vec, String type) {
    	for (ModelEditorial review : vec) {
    		if (review.getDescription().equals(type)) {
    			return review;
    		}
    	}
    	
    	return null;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
