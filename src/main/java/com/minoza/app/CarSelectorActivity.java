/*
 * A drill-down picker that walks from model year to make (division), then model, then trim style,
 * one level per instance of this same activity. Each level reads its selection so far from extras
 * or saved state, and getCurrentMode derives from it which list to show. fillData loads that list
 * from the database and builds the tree. Tapping an entry either starts a deeper instance for
 * result with request code 300, or, at the style level, returns the full selection.
 * onActivityResult passes a child's OK result up the chain, so the whole stack of pickers closes
 * at once.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.BaseModel;
import com.minoza.app.model.ModelChromeDivision;
import com.minoza.app.model.ModelChromeModel;
import com.minoza.app.model.ModelChromeYear;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class CarSelectorActivity extends Activity {
	
	/** Identifies that years should be displayed */
	public static final int MODE_YEAR = 0;
	/** Identifies that divisions should be displayed */
	public static final int MODE_DIVISION = 1;
	/** Identifies that models should be displayed */
	public static final int MODE_MODEL = 2;
	/** Identifies that matching styles should be displayed */
	public static final int MODE_STYLE = 3;

	FloatingButtonsLayout mContentView;
	MainDbInterface mDb;
	AppPreferences mPrefs;
	ProgressDialog mProgress;
	ButtonHeader mHeader;
	
	
	TreeViewGroup mTree;
	
	/** Currently selected chrome year */
	String mYear;
	/** Currently selected chrome division */
	long mDivisionId;
	/** Currently selected chrome model */
	long mModelId;

	/** Triggers a UI listview update */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		// Refills the list with forceLoad false whenever the download-finished broadcast
		// registered in onCreate arrives; the refill is posted through runOnUiThread because it
		// rebuilds views.
		@Override
		public void onReceive(Context context, Intent intent) {
			CarSelectorActivity.this.runOnUiThread(new Runnable() {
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
		
		
		// Restored state wins over the launching intent's extras; a missing long key reads as 0,
		// which getCurrentMode treats as "not chosen yet".
		if(savedInstanceState == null) savedInstanceState = getIntent().getExtras();
		if(savedInstanceState != null) {
			mYear = savedInstanceState.getString("year");
			mDivisionId = savedInstanceState.getLong("divisionId");
			mModelId = savedInstanceState.getLong("modelId");
		}
		
		// create the page header
		mHeader = new ButtonHeader(this);
		// The header title follows the same mode that fillData uses to pick the list.
		switch(getCurrentMode()) {
		case MODE_YEAR:
			mHeader.setLabel(R.string.title_select_year);
			break;
		case MODE_DIVISION:
			mHeader.setLabel(R.string.title_select_make);
			break;
		case MODE_MODEL:
			mHeader.setLabel(R.string.title_select_model);
			break;
		case MODE_STYLE:
			mHeader.setLabel(R.string.title_select_trim);
			break;
		}
		
		// create tree view
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.addView(mTree);
		
		// No floating buttons are passed; the layout only wraps the tree and the header.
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
		// Saves the same three keys onCreate reads, so a recreated instance comes back at the same
		// level.
		outState.putString("year", mYear);
		outState.putLong("divisionId", mDivisionId);
		outState.putLong("modelId", mModelId);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped because it throws if the receiver is not registered.
		try { unregisterReceiver(mDataUpdateReceiver);} catch (Exception e) {e.printStackTrace();}
	}

	
	public int getCurrentMode() {
		// An empty year means the year level; otherwise zero ids mark the first unset level, e.g.
		// year "2010", divisionId 7, modelId 0 gives MODE_MODEL.
		return mYear == null ? MODE_YEAR : (mDivisionId == 0 ? MODE_DIVISION : (mModelId == 0 ? MODE_MODEL : MODE_STYLE));
	}


	@SuppressWarnings("unchecked")
	public void fillData(boolean forceLoad) {
		Vector<?> list = null;
		switch(getCurrentMode()) {
		case MODE_YEAR:
			list = mDb.mTblChromeYear.getSorted(forceLoad);
			break;
		case MODE_DIVISION:
			list = mDb.mTblChromeDivision.getSorted(mYear, forceLoad);
			break;
		case MODE_MODEL:
			list = mDb.mTblChromeModel.getSorted(mYear, mDivisionId, forceLoad);
			break;
		case MODE_STYLE:
			list = mDb.mTblStyle.getSorted(mModelId, forceLoad);
			break;
		}
		
		// remove the progress dialog
		if(mProgress != null) {
			// An open loading dialog is closed before rebuilding; it is shown again below if a
			// request is still running.
			try { mProgress.dismiss(); } catch (Exception e) {}
		}
		
		mTree.reset();
		TreeViewGroup.ItemGroup group = mTree.getGroup(-1);
		// The list's element type depends on the mode; any model type not matched below keeps an
		// empty label.
		for(BaseModel m : (Vector<BaseModel>) list) {
			TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this);
			String label = "";
			if(m instanceof ModelChromeYear) {
				label = ((ModelChromeYear)m).getYear();
			} else if(m instanceof ModelChromeDivision) {
				label = ((ModelChromeDivision)m).getName();
			} else if(m instanceof ModelChromeModel) {
				label = ((ModelChromeModel)m).getName();
			} else if(m instanceof ModelStyle) {
				label = ((ModelStyle)m).getName();
			}
			item.getDefaultView().setLabel(label);
			// The model is stored as the item's cookie so the click handler can recover what was
			// tapped.
			item.setCookie(m);
			item.getDefaultView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// get the cookie
					BaseModel m = (BaseModel)((TreeViewGroup.DefaultTreeItemView)v).getTreeItem().getCookie();
					
					// The child starts with the current selection and only the tapped level is
					// overwritten, e.g. tapping division 7 under year "2010" sends "2010", 7, 0,
					// which opens the child in MODE_MODEL.
					Intent intent = new Intent();
					intent.putExtra("year", mYear);
					intent.putExtra("divisionId", mDivisionId);
					intent.putExtra("modelId", mModelId);
					
					if(m instanceof ModelStyle) {
						// since the style is the final item, this is a result ready to be returned
						intent.putExtra("styleId", ((ModelStyle)m).getStyleId());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// create a new activity
						intent.setClass(CarSelectorActivity.this, CarSelectorActivity.class);
						if(m instanceof ModelChromeYear) {
							intent.putExtra("year", ((ModelChromeYear)m).getYear());
						} else if(m instanceof ModelChromeDivision) {
							intent.putExtra("divisionId", ((ModelChromeDivision)m).getDivisionId());
						} else if(m instanceof ModelChromeModel) {
							intent.putExtra("modelId", ((ModelChromeModel)m).getModelId());
						}
						// Request code 300 is the one onActivityResult forwards to this activity's
						// own caller.
						startActivityForResult(intent, 300);
					}
				}
			});
			group.getItems().add(item);
		}
		mTree.commit();
		
		// show progress dialog if the service is running
		try {
			// Errors while checking the network service are ignored, so the list still shows
			// without a dialog.
			if(MinoZa.getNetService().isRequestInProgress()) {
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
			}
		} catch (Exception e) {
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK for request 300 is forwarded; a cancelled child just returns the user to
		// this level.
		switch(resultCode) {
		case RESULT_OK:
			// check the requestCode
			switch(requestCode) {
			case 300:
				// return the result to the parent
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}

	
}
