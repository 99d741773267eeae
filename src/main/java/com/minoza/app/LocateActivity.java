/*
 * Lets the user choose a make and a model through two browse screens, shows the model's picture,
 * and then asks the network service for a dealer. The dealer lookup uses either the last known
 * device location or the zip code stored with the user's info. The choices live in mDivision and
 * mModel and are saved as ids. updateControls syncs the buttons and picture with them, enabling
 * the dealer buttons only once a model is set. A DEALER_FOUND broadcast closes the progress dialog
 * and opens the dealer screen, or shows a no-match alert.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelUserInfo;
import com.minoza.app.utils.Utils;

public class LocateActivity extends Activity {
	FloatingButtonsLayout mContentView;
	AppPreferences mPrefs;
	MainDbInterface mDb;
	ProgressDialog mProgress;
	ButtonHeader mHeader;
	LinearLayout mParent;
	Button mMakeButton, mModelButton, mCurrentButton, mHomeButton;
	ImageView mCarImage;
	/**
	 * Written by updateControls and read by the image's onMeasure, so it must be set before the
	 * first layout pass; the updateControls call at the end of onCreate does that.
	 */
	Drawable mCurImage;
	ModelDivision mDivision;
	ModelModel mModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Utils.initFormats(this);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mPrefs = new AppPreferences(this);
	    mDb = new MainDbInterface(this);
	    // Without saved state the launch extras are read, and each id present is looked up in its
	    // table.
	    if (savedInstanceState == null) {
	    	savedInstanceState = getIntent().getExtras();
	    }
	    if (savedInstanceState != null) {
	    	if (savedInstanceState.containsKey("divisionId"))
	    		mDivision = mDb.mTblDivision.get(savedInstanceState.getLong("divisionId"));
	    	if (savedInstanceState.containsKey("modelId"))
	    		mModel = mDb.mTblModel.get(savedInstanceState.getLong("modelId"));
	    }
	    mHeader = new ButtonHeader(this);
	    mHeader.setLabel(getString(R.string.title_locate));
	    mParent = new LinearLayout(this);
	    mParent.setOrientation(LinearLayout.VERTICAL);
	    mParent.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new FloatingButtonsLayout(this, mParent, (Button[])null);
		mContentView.setHeader(mHeader);
		mParent.setBackgroundDrawable(new BackgroundDrawable(this, R.drawable.background));
		setContentView(mContentView);
		mParent.setPadding(Utils.scale(15), Utils.scale(10), 
				Utils.scale(15), Utils.scale(10));
		// Broadcasts from either dealer lookup below end in mDataUpdateReceiver.
		registerReceiver(mDataUpdateReceiver, new IntentFilter(
				"com.minoza.app.net.DEALER_FOUND"));
		//top part
		mMakeButton = new Button(LocateActivity.this);
		mMakeButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Request 120 opens the make list in selection mode; onActivityResult stores the returned
		// "divisionId".
		mMakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Show make selection
				Intent i = new Intent(LocateActivity.this, BrowseDivisionActivity.class);
				i.putExtra("selectionMode", true);
				startActivityForResult(i, 120);
			}
		});
		mParent.addView(mMakeButton);
		mModelButton = new Button(LocateActivity.this);
		mModelButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mModelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled without a make, and this check also stops a tap when
				// mDivision is null.
				if (mDivision != null) {
					//Show model selection
					Intent i = new Intent(LocateActivity.this, BrowseModelActivity.class);
					i.putExtra("divisionId", mDivision.getDivisionId());
					i.putExtra("selectionMode", true);
					startActivityForResult(i, 102);
				}
			}
		});
		mParent.addView(mModelButton);
		//image
		mCarImage = new ImageView(this) {
			@Override
		    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		        int width = MeasureSpec.getSize(widthMeasureSpec);
		        int height = mCurImage.getIntrinsicHeight() * width / mCurImage.getIntrinsicWidth();
		        setMeasuredDimension(width, height);
		    }
		};
		mCarImage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mCarImage.setPadding(Utils.scale(15), Utils.scale(10), 
				Utils.scale(15), Utils.scale(10));
		mParent.addView(mCarImage);
		//bottom part
		LinearLayout bottomButtons = new LinearLayout(this);
		// Filling the rest of the parent and using bottom gravity pushes the label and both dealer
		// buttons to the foot of the screen.
		bottomButtons.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomButtons.setGravity(Gravity.BOTTOM);
		bottomButtons.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(LocateActivity.this);
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		label.setText(R.string.label_locate_a_dealer);
		label.setTextColor(0xff2dbf00);
		bottomButtons.addView(label);
		mCurrentButton = new Button(LocateActivity.this);
		mCurrentButton.setText(R.string.button_current_location);
		mCurrentButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mCurrentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDivision != null && mModel != null) {
					LocationManager locManager = 
							(LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// With enabledOnly true only a switched-on provider is chosen; when none is on
					// or no fix is known, loc is null and the user is told so.
					String provider = locManager.getBestProvider(new Criteria(), true);
					Location loc = provider != null ? locManager.getLastKnownLocation(provider) : null;
					ModelUserInfo userInfo = mPrefs.getUserInfo();
					if (loc == null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(LocateActivity.this);
						dialog.setTitle(R.string.app_name);
						dialog.setMessage(R.string.alert_no_location);
						dialog.setPositiveButton(R.string.button_ok, null);
						dialog.show();
						return;
					}
					// The progress dialog appears only if the request is still running once the
					// call returns; any exception is dropped, and then no dialog is shown.
					try {
						MinoZa.getNetService().findDealerByLocation(loc.getLatitude(), 
								loc.getLongitude(), mDivision.getName(), 
								userInfo.getUserId());
						if (MinoZa.getNetService().isRequestInProgress()) {
							mProgress = ProgressDialog.show(LocateActivity.this, null, 
									getString(R.string.alert_loading), true, false);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		bottomButtons.addView(mCurrentButton);
		mHomeButton = new Button(LocateActivity.this);
		mHomeButton.setText(R.string.button_home);
		mHomeButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the location button but sends the zip from the stored user info, so
				// no location fix is needed.
				if (mDivision != null && mModel != null) {
					ModelUserInfo userInfo = mPrefs.getUserInfo();
					try {
						MinoZa.getNetService().findDealerByZip(userInfo.getZip(), 
								mDivision.getName(), userInfo.getUserId());
						if (MinoZa.getNetService().isRequestInProgress()) {
							mProgress = ProgressDialog.show(LocateActivity.this, null, 
									getString(R.string.alert_loading), true, false);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		bottomButtons.addView(mHomeButton);
		mParent.addView(bottomButtons);
		//track
		Tracker t = ((MinoZa) getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
	    t.setScreenName("LocateActivity");
	    t.send(new HitBuilders.AppViewBuilder().build());
		// Must run after every button and the image exist, since it sets their text, state and
		// picture.
		updateControls();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The ids go in before super is called, and only for choices that are set, so onCreate's
		// containsKey checks skip absent ones.
		if (mDivision != null)
			outState.putLong("divisionId", mDivision.getDivisionId());
		if (mModel != null)
			outState.putLong("modelId", mModel.getModelId());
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
	 * The model button is enabled only with a make, and both dealer buttons only with a model. The
	 * picture falls back to the placeholder when there is no model or the model has no icon.
	 */
	void updateControls() {
		if (mDivision != null) {
			mMakeButton.setText(mDivision.getName());
			mModelButton.setEnabled(true);
		} else {
			mMakeButton.setText(R.string.button_choose_make);
			mModelButton.setEnabled(false);
		}
		if (mModel != null) {
			mModelButton.setText(mModel.getName());
			mCurrentButton.setEnabled(true);
			mHomeButton.setEnabled(true);
			mCurImage = mModel.getIcon(this);
			if (mCurImage == null)
				mCurImage = getResources().getDrawable(R.drawable.placeholder);
		} else {
			mModelButton.setText(R.string.button_choose_model);
			mCurrentButton.setEnabled(false);
			mHomeButton.setEnabled(false);
			mCurImage = getResources().getDrawable(R.drawable.placeholder);
		}
		mCarImage.setImageDrawable(mCurImage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled, so backing out of a browse screen keeps the current choices.
		if (resultCode == RESULT_OK) switch (requestCode) {
		case 102:
			long modelId = intent.getLongExtra("modelId", 0);
			mModel = mDb.mTblModel.get(modelId);
			updateControls();
			break;

		case 120:
			long divId = intent.getLongExtra("divisionId", 0);
			// Picking a different make clears the model: make 5 with a model, then make 7, leaves
			// mModel null, while picking 5 again keeps it.
			if (mDivision != null && mDivision.getDivisionId() != divId)
				mModel = null;
			mDivision = mDb.mTblDivision.get(divId);
			updateControls();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Closes any progress dialog first. With a "dealerId" extra it opens the dealer screen with
	 * request 503, which onActivityResult drops in its default case; without it, an alert says no
	 * dealer was found.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        runOnUiThread(new Runnable() {
	            public void run() {
	    			if (mProgress != null) try { mProgress.dismiss(); } catch (Exception e) {}
	    			if (intent != null) {
	    				if (intent.hasExtra("dealerId")) {
		    				String dealerId = intent.getStringExtra("dealerId");
		    				Intent i = new Intent(LocateActivity.this, DealerViewActivity.class);
		    				i.putExtra("dealerId", dealerId);
		    				startActivityForResult(i, 503);
	    				} else {
		    				//No dealers found
		    				AlertDialog.Builder dialog = new AlertDialog.Builder(LocateActivity.this);
		    				dialog.setTitle(R.string.alert_title_no_match);
		    				dialog.setMessage(R.string.alert_no_dealer_found);
		    				dialog.setPositiveButton(R.string.button_ok, null);
		    				dialog.show();
	    				}
	    			}
	            }
	        });
	    }
	};
}
