/*
 * Shows a vehicle style's city, highway and combined fuel figures on a screen built entirely in
 * code. onCreate reads the style id, builds the layout with "not available" placeholders,
 * registers a receiver for the download-finished broadcast and then calls fillData with download
 * set to true. fillData reads tech specs from the local database, picks three of them by title id,
 * and opens a progress dialog while the network service reports a request in progress. Each
 * broadcast calls fillData again with download set to false, which closes that dialog and
 * refreshes the values. mStyleId is saved in onSaveInstanceState so a recreated screen reloads the
 * same style.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelTechSpec;
import com.minoza.app.utils.Utils;

import java.util.Iterator;
import java.util.Vector;

public class FuelEconomyActivity extends Activity {
	MainDbInterface mDb;
	long mStyleId;
	ButtonHeader mHeader;
	FloatingButtonsLayout mContentView;
	
	TextView mCitySpecs, mHighwaySpecs, mCombinedSpecs;
	ProgressDialog mProgress;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Saved state takes priority over the launch intent, so a recreated screen keeps its
        // style. When there is no saved state, the intent must carry extras, because the bundle is
        // read without a null check.
        Bundle extras = savedInstanceState != null? savedInstanceState: getIntent().getExtras();

        mStyleId = extras.getLong("styleId");
        
        mDb = new MainDbInterface(this);
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.label_fuel_economy));

        LinearLayout panelCarSpecsHolder = new LinearLayout(this);
	    panelCarSpecsHolder.setOrientation(LinearLayout.HORIZONTAL);
	    panelCarSpecsHolder.setGravity(Gravity.CENTER);
	    LinearLayout cityHolder = new LinearLayout(this);
	    // Weight 1 on both the city and highway holders makes them split the row's spare width
	    // equally on either side of the pump image.
	    cityHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
	    cityHolder.setOrientation(LinearLayout.VERTICAL);
	    cityHolder.setGravity(Gravity.CENTER_HORIZONTAL);

	    TextView tvCity = new TextView(this);
	    tvCity.setText(R.string.label_profile_city);
	    tvCity.setTextSize(20.0f);
	    tvCity.setTypeface(Typeface.DEFAULT_BOLD);
	    tvCity.setTextColor(Color.BLACK);
	    cityHolder.addView(tvCity);
	    tvCity.setGravity(Gravity.CENTER_HORIZONTAL);

	    mCitySpecs = new TextView(this);
	    mCitySpecs.setText(R.string.label_not_available_short);
	    mCitySpecs.setTextSize(23.0f);
	    mCitySpecs.setTypeface(Typeface.DEFAULT_BOLD);
	    mCitySpecs.setTextColor(Color.BLACK);
	    mCitySpecs.setGravity(Gravity.CENTER_HORIZONTAL);
	    cityHolder.addView(mCitySpecs);
	    panelCarSpecsHolder.addView(cityHolder);

	    ImageView viewPic = new ImageView(this);
	    viewPic.setImageResource(R.drawable.petrol);
	    viewPic.setScaleType(ScaleType.CENTER);
	    viewPic.setPadding(Utils.scale(1), Utils.scale(5), Utils.scale(1), Utils.scale(5));
	    panelCarSpecsHolder.addView(viewPic);

	    LinearLayout highwayHolder = new LinearLayout(this);
	    highwayHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

	    highwayHolder.setOrientation(LinearLayout.VERTICAL);
	    highwayHolder.setGravity(Gravity.CENTER_HORIZONTAL);

	    TextView tvHighway = new TextView(this);
	    tvHighway.setText(R.string.label_highway);
	    tvHighway.setTextSize(20.0f);
	    tvHighway.setTypeface(Typeface.DEFAULT_BOLD);
	    tvHighway.setTextColor(Color.BLACK);
	    tvHighway.setGravity(Gravity.CENTER_HORIZONTAL);
	    highwayHolder.addView(tvHighway);

	    mHighwaySpecs = new TextView(this);
	    mHighwaySpecs.setText(R.string.label_not_available_short);
	    mHighwaySpecs.setTextSize(23.0f);
	    mHighwaySpecs.setTypeface(Typeface.DEFAULT_BOLD);
	    mHighwaySpecs.setTextColor(Color.BLACK);
	    mHighwaySpecs.setGravity(Gravity.CENTER_HORIZONTAL);
	    highwayHolder.addView(mHighwaySpecs);

	    panelCarSpecsHolder.addView(highwayHolder);

	    LinearLayout tableCarSpecs = new LinearLayout(this);
	    tableCarSpecs.setOrientation(LinearLayout.VERTICAL);
	    tableCarSpecs.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    tableCarSpecs.addView(panelCarSpecsHolder);

	    LinearLayout combinedHolder = new LinearLayout(this);
	    combinedHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));


	    combinedHolder.setOrientation(LinearLayout.HORIZONTAL);
	    combinedHolder.setGravity(Gravity.CENTER_HORIZONTAL);

	    TextView tvCombined = new TextView(this);
	    // The two trailing spaces separate the label from the value, since both sit side by side
	    // in one horizontal row.
	    tvCombined.setText(getString(R.string.label_combined)+"  ");
	    tvCombined.setTextSize(20.0f);
	    tvCombined.setTypeface(Typeface.DEFAULT_BOLD);
	    tvCombined.setTextColor(Color.BLACK);
	    combinedHolder.addView(tvCombined);

	    mCombinedSpecs = new TextView(this);
	    mCombinedSpecs.setText(R.string.label_not_available_short);
	    mCombinedSpecs.setTextSize(23.0f);
	    mCombinedSpecs.setTypeface(Typeface.DEFAULT_BOLD);
	    mCombinedSpecs.setTextColor(Color.BLACK);
	    combinedHolder.addView(mCombinedSpecs);

	    tableCarSpecs.addView(combinedHolder);

	    // The cast on null tells the compiler which constructor to use; no floating buttons are
	    // passed.
	    mContentView = new FloatingButtonsLayout(this, tableCarSpecs, (Button[]) null);
	    mContentView.setHeader(mHeader);
	    
	    tableCarSpecs.setBackgroundColor(Color.WHITE);
	    setContentView(mContentView);
	    tableCarSpecs.setPadding(0, 0, 0, 0);

	    // Unregistered in onDestroy; registered before the first fill so that its answer is not
	    // missed. The receiver only rereads local data.
	    registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));

	    fillData(true);
    }
	
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Uses false here, unlike the true passed from onCreate, so a refresh
					// triggered by a finished download rereads the data with download off.
					fillData(false);
				}
			});     	
        }
    };
    
    /**
     * Fills the three value views from the database, leaving any whose spec is missing at their
     * current text. It must run on the UI thread, because it touches views and may show a dialog.
     */
    public void fillData(boolean download){
    	Vector<ModelTechSpec> values=mDb.mTblTechSpec.getList(mStyleId,download);
        
        // Closes the dialog opened by an earlier call. Any exception, for example from a window
        // that is already gone, is ignored so that the refresh still happens.
        if(mProgress!=null){
        	try{
        		mProgress.dismiss();
        	}catch(Exception ex){
        		
        	}
        }
        
        if(values!=null){
 	       // Specs are matched by title id: 26 feeds the city view, 27 the highway view and 25 the
 	       // combined view.
 	       ModelTechSpec carSpecsCity = getSpecById(values, 26L);
 	       ModelTechSpec carSpecsHighway = getSpecById(values, 27L);
 	       ModelTechSpec carSpecsCombined = getSpecById(values, 25L);

 	       if(carSpecsCity!=null)
               mCitySpecs.setText(carSpecsCity.getValue()+" "+carSpecsCity.getUnit());
           if(carSpecsHighway!=null)
               mHighwaySpecs.setText(carSpecsHighway.getValue()+" "+carSpecsHighway.getUnit());
           if(carSpecsCombined!=null){
               String val=carSpecsCombined.getValue();
               // When the combined figure is "N/A" but both other figures exist, the combined
               // value is replaced by their integer mean. For example, city "18" and highway "27"
               // give (18+27)/2 = 22, with the .5 truncated, shown with the combined spec's unit.
               if(val.equals("N/A") && carSpecsCity!=null && carSpecsHighway!=null){
            	   try{
            		   val=""+((Integer.parseInt(carSpecsCity.getValue())+Integer.parseInt(carSpecsHighway.getValue()))/2);
            	   }catch(NumberFormatException ex){
            		   // city or highway value isn't a whole number; keep "N/A"
            	   }
               }
               mCombinedSpecs.setText(val+" "+carSpecsCombined.getUnit());
           }
        }
        
        try{
        	// The dialog is indeterminate and cannot be cancelled; the next fillData call,
        	// normally from the broadcast, closes it. Errors from the network service are ignored,
        	// so the data stays visible without a dialog.
        	if(MinoZa.getNetService().isRequestInProgress()){
        		mProgress=ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
        	}
  		}catch(Exception ex){
  			
  		}
    }
    
    /**
     * Linear scan that returns the first spec whose title id matches, or null when none does.
     * values and its elements must be non-null.
     */
    public static ModelTechSpec getSpecById(Vector<ModelTechSpec> values, long id) {
        Iterator<ModelTechSpec> it = values.iterator();
        while (it.hasNext()) {
            ModelTechSpec spec = it.next();
            if (spec.getTitleId() == id) {
                return spec;
            }
        }
        return null;
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store the selected state for use in onCreate() and onRestoreInstanceState():
        outState.putLong("styleId", mStyleId);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered. That exception is caught
		// and logged so that teardown continues.
		try{
			unregisterReceiver(mDataUpdateReceiver);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
}
