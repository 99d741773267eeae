/*
 * Lets the user pick options for one vehicle style, listed from the local database under their
 * header groups with a checked or empty accessory. The selection lives in mOptions. Together with
 * styleId, it is restored as JSON from saved state or the launching intent and written back in
 * onSaveInstanceState. Each tap toggles an option, sets the updated JSON as the RESULT_OK result
 * and rebuilds the list. A DOWNLOAD_FINISHED broadcast also rebuilds, with a false download flag.
 * fillData dismisses any earlier loading dialog and shows a new one while the net service reports
 * a request in progress.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.DefaultTreeItemView;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelOption;
import com.minoza.app.model.ModelSavedCarOption;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class OptionSelectorActivity extends Activity {
	
	ButtonHeader mHeader;
	TreeViewGroup mTree ;
	long mStyleId;
	Vector<ModelSavedCarOption> mOptions; 
	ProgressDialog mProgress;
	FloatingButtonsLayout mContentView;
	MainDbInterface mDb;
    
    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context ctx, Intent i){
    		// Posts the rebuild to the UI thread because it replaces the tree's views.
    		runOnUiThread(new Runnable(){
    			public void run(){
    				fillData(false);
    			}
    		});
    	}
    };
	
    AppPreferences mPrefs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);

        // On first creation the launching intent's extras must supply styleId and the options
        // JSON.
        if(savedInstanceState==null)
        	savedInstanceState = getIntent().getExtras();
        mStyleId = savedInstanceState.getLong("styleId");
        mOptions = ModelSavedCarOption.fromJson(savedInstanceState.getString("options"));
        // create the header
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_options));
        
        // create the list
        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(0xFFFFFFFF);
        
        // create the parent layout
        LinearLayout parent = new LinearLayout(this);
        parent.addView(mTree);
        
        // the main content view wraps the parent layout
        mContentView = new FloatingButtonsLayout(this, parent, (Button[])null);
        mContentView.setHeader(mHeader);
        parent.setBackgroundColor(0xFFFFFFFF);
        setContentView(mContentView);
        parent.setPadding(0, 0, 0, 0);
        
        // Stays registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
        
        fillData(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
    	super.onSaveInstanceState(b);
    	b.putLong("styleId", mStyleId);
    	b.putString("options", ModelSavedCarOption.toJson(mOptions));
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Catches any failure from unregistering so teardown still finishes.
    	try{
    		unregisterReceiver(mDataUpdateReceiver);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }

    /**
     * Matches on option code only, scanning the whole saved list.
     */
    public boolean isSelected(ModelOption option){
    	boolean result = false;
    	for (ModelSavedCarOption opt:mOptions){
    		if( opt.getOptionCode().equals(option.getOptionCode()) ){
    			result = true;
    			break;
    		}
    	}
    	return result;
    }

    public void toggleSelection(ModelOption option){
    	if(isSelected(option))
    		removeOption(option);
    	else
    		addOption(option);
    }
    
    public void removeOption(ModelOption option){
    	// Removes only the first entry with a matching code; the break also stops the loop after
    	// the indices have shifted.
    	for( int i = 0; i < mOptions.size(); i++ ) {
			ModelSavedCarOption opt = mOptions.elementAt(i);
			if( opt.getOptionCode().equals(option.getOptionCode()) ) {
				mOptions.remove(i);
				break;
			}
    	}
    }
    
    public void addOption(ModelOption option){
    	// Loads the style's full option list so that every option sharing the new option's type
    	// filter can be found.
    	Vector<ModelOption> options = mDb.mTblOption.getList(mStyleId, false);
    	// options sharing a type filter are exclusive
    	if( option.getTypeFilter() != null && option.getTypeFilter().length() != 0 && !option.getTypeFilter().equals("0")) {
    		for( ModelOption opt : options ) {
    			if ( opt.getTypeFilter().equals(option.getTypeFilter())) {
    				removeOption(opt);
				}
    		}
    	}
    	ModelSavedCarOption opt = new ModelSavedCarOption(option);
    	mOptions.add(opt);
    }
    
    public void fillData(boolean download) {
        Vector<ModelOption> options = mDb.mTblOption.getList(mStyleId, download);

        if( mProgress != null ) {
        	try {
				mProgress.dismiss();
			} catch (Exception e) {
			}
        }
        mTree.reset();
        
        for(ModelOption option: options){
            // The third argument is the header id zero-padded to four digits, so 7 becomes "0007".
            ItemGroup group = mTree.getOrAddGroup(Utils.capitalize(option.getHeaderName()), option.getHeaderId(), String.format("%04d", option.getHeaderId()));
            TreeItem treeItem = new TreeItem(this);
            treeItem.getDefaultView().setLabel(Utils.capitalize(option.getDescription()));
            if( option.getMsrp() != 0 )
            	treeItem.getDefaultView().setDetails(String.format("$%,d", (int)option.getMsrp()));
            // Swaps the label and details paints so the description is drawn in the details style
            // and the price in the label style.
            Paint p = treeItem.getDefaultView().getLabelPaint();
            treeItem.getDefaultView().setLabelPaint(treeItem.getDefaultView().getDetailsPaint());
            treeItem.getDefaultView().setDetailsPaint(p);
            treeItem.getDefaultView().setRightAlignDetails(true);
            treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(isSelected(option)? R.drawable.check : R.drawable.check_empty));
            // The cookie carries the option to the click listener, which reads it back through the
            // clicked view's tree item.
            treeItem.setCookie(option);
            treeItem.getDefaultView().setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				ModelOption option = (ModelOption) ((DefaultTreeItemView)v).getTreeItem().getCookie();
    				toggleSelection(option);
    				Intent i = new Intent();
    				// The result is replaced on every toggle, so leaving the screen at any point
    				// returns the current selection.
    				i.putExtra("options", ModelSavedCarOption.toJson(mOptions));
    		        setResult(Activity.RESULT_OK, i);
    		        fillData(true);
    			}
            });
            group.getItems().add(treeItem);
        }
        
        mTree.commit();
        
        try{
        	// Any failure while checking the net service or showing the dialog is ignored, leaving
        	// the list without a progress dialog.
        	if( MinoZa.getNetService().isRequestInProgress() )
        		mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
        } catch(Exception e) {}
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {    
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
