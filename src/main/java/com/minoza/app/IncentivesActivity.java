/*
 * Shows the promotions returned for the "vin" and "zip" extras as a tree of groups and lets the
 * user pick one incentive, which is handed back as the activity result under "selection". fillData
 * reads the promotions table and rebuilds every group. It marks the current pick with a check
 * drawable. Each pick sets the result and calls fillData again so the checks move. A
 * download-finished broadcast also refills from the table. SelectedIncentive stores a pick as a
 * promotion index plus an offer index, with -1 standing for the total-cash row.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelPromotion;
import com.minoza.app.model.ModelPromotionOffer;
import com.minoza.app.model.ModelPromotionSpecial;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class IncentivesActivity extends Activity {
	FloatingButtonsLayout mContentView;
	AppPreferences mPrefs;
	MainDbInterface mDb;
	ProgressDialog mProgress;
	ButtonHeader mHeader;
	LinearLayout mParent;
	String mVin, mZip;
	TreeViewGroup mTree;
	/**
	 * Null until restored, until fillData picks a default, or until the user taps a row; an offer
	 * index of -1 means the total-cash row.
	 */
	SelectedIncentive mSelection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Utils.initFormats(this);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mPrefs = new AppPreferences(this);
	    mDb = new MainDbInterface(this);
	    // Without saved state the launch extras are read under the same keys, so a first launch
	    // and a recreation share one path.
	    if (savedInstanceState == null) {
	    	savedInstanceState = getIntent().getExtras();
	    }
	    if (savedInstanceState != null) {
	    	mVin = savedInstanceState.getString("vin");
	    	mZip = savedInstanceState.getString("zip");
	    	if (savedInstanceState.containsKey("selection"))
	    		mSelection = new SelectedIncentive(savedInstanceState.getBundle("selection"));
	    	else
	    		mSelection = null;
	    }
	    mHeader = new ButtonHeader(this);
	    mHeader.setLabel(getString(R.string.title_incentives));
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);
		LinearLayout parent = new LinearLayout(this);
		parent.addView(mTree);
		mContentView = new FloatingButtonsLayout(this, parent, (Button[])null);
        mContentView.setHeader(mHeader);
		parent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		parent.setPadding(0, 0, 0, 0);
		// The first fill passes true as getList's download argument; fills after a tap or a
		// broadcast pass false.
		registerReceiver(mDataUpdateReceiver, new IntentFilter(
				"com.minoza.app.net.DOWNLOAD_FINISHED"));
		fillData(true);
	 }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current selection is saved too, so a restore keeps the pick instead of the default.
		outState.putString("vin", mVin);
		outState.putString("zip", mZip);
		if (mSelection != null)
			outState.putBundle("selection", mSelection.toBundle());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The result set by a pick does not survive recreation, so the restored pick is set again.
		if (mSelection != null) {
			Intent i = new Intent();
			i.putExtra("selection", mSelection.toBundle());
			setResult(RESULT_OK, i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is wrapped.
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole tree from the table on each call, so a call after a pick or a broadcast
	 * fully redraws the check marks and groups.
	 */
	void fillData(boolean download) {
		Vector<ModelPromotion> promotions = mDb.mTblPromotion.getList(mVin, mZip, 
				download);
		// Drops the dialog from an earlier fill; a new one is shown at the end only while a
		// request is still running.
		if (mProgress != null) try { mProgress.dismiss(); } catch (Exception e) {}
		// A default is chosen only when nothing is picked yet: a first promotion with total cash
		// 500 gives (0,-1), one with cash 0 and two offers gives (0,0), and one with neither
		// leaves it null.
		if (mSelection == null && promotions.size() != 0) {
			mSelection = SelectedIncentive.getDefault(promotions);
		}
		mTree.reset();
		// Group ids run across all promotions: promotion 0 with cash and offers takes ids 0 and 1,
		// then a specials group of promotion 1 takes 2.
		int groupId = 0;
		for (int i = 0; i < promotions.size(); i++) {
			ModelPromotion promotion = promotions.get(i);
			// The cast truncates the amount, so 1500.7 is shown as "$1,500" where the default
			// locale groups digits with commas.
			if (promotion.getTotalCash() > 0) {
				TreeViewGroup.ItemGroup group = mTree.addGroup(groupId, ""+groupId);
				groupId++;
				group.setDefaultHeader(getString(R.string.label_incentive_total)).mHeaderView.mTextPaint.setColor(Color.WHITE);
				TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(IncentivesActivity.this);
				treeItem.getDefaultView().setLabel(
			    		String.format("$%,d", (int)promotion.getTotalCash()));
				treeItem.getDefaultView().setAccessoryView(
						getResources().getDrawable(SelectedIncentive.equal(mSelection, 
								new SelectedIncentive(i, -1)) ? R.drawable.check 
										: R.drawable.check_empty));
				// the cookie holds the promotion index
				treeItem.setCookie(i);
				treeItem.getDefaultView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result is set on every tap, so leaving the screen returns the latest
						// pick, and fillData(false) moves the check to this row.
						int promotionIndex = (Integer)((TreeViewGroup.DefaultTreeItemView)v)
								.getTreeItem().getCookie();
						mSelection = new SelectedIncentive(promotionIndex, -1);
						Intent i = new Intent();
						i.putExtra("selection", mSelection.toBundle());
						setResult(RESULT_OK, i);
						fillData(false);
					}
				});
			    group.getItems().add(treeItem);
			}
			if (promotion.getOffers().size() != 0) {
				TreeViewGroup.ItemGroup group = mTree.addGroup(groupId, ""+groupId);
				groupId++;
				group.setDefaultHeader(promotion.getTotalCashGroup()).mHeaderView.mTextPaint.setColor(Color.WHITE);
				// The bonus row gets no cookie and no listener, so it can't be picked, and the
				// offer index j below still counts only offers.
				if (promotion.getBonusCash() > 0) {
			    	TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(IncentivesActivity.this);
			    	treeItem.getDefaultView().setLabel(
			    			String.format(getString(R.string.label_bonus_cash_template), 
									(int)promotion.getBonusCash(), promotion.getBonusCashGroup()));
			    	group.getItems().add(treeItem);
				}
				for (int j = 0; j < promotion.getOffers().size(); j++) {
					ModelPromotionOffer offer = promotion.getOffers().get(j);
			    	TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(IncentivesActivity.this);
			    	// An offer with time 36 and value 1.9 reads as "36 " plus the months label,
			    	// four spaces, then "1.9%".
			    	treeItem.getDefaultView().setLabel(
			    			offer.getTime()+" "+getString(R.string.label_months)+"    "+
			    					offer.getValue()+"%");
			    	// The cookie is the SelectedIncentive itself, so the tap handler can assign it
			    	// to mSelection unchanged.
			    	SelectedIncentive cookie = new SelectedIncentive(i, j);
			    	treeItem.getDefaultView().setAccessoryView(
							getResources().getDrawable(SelectedIncentive.equal(mSelection, cookie) 
									? R.drawable.check : R.drawable.check_empty));
					treeItem.setCookie(cookie);
					treeItem.getDefaultView().setOnClickListener(
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSelection = (SelectedIncentive)((TreeViewGroup.DefaultTreeItemView)v)
									.getTreeItem().getCookie();
							Intent i = new Intent();
							i.putExtra("selection", mSelection.toBundle());
							setResult(RESULT_OK, i);
							fillData(false);
						}
					});
			    	group.getItems().add(treeItem);
				}
			}
			if (promotion.getSpecials().size() != 0) {
				TreeViewGroup.ItemGroup group = mTree.addGroup(groupId, ""+groupId);
				groupId++;
				group.setDefaultHeader(getString(R.string.label_incentive_special)).mHeaderView.mTextPaint.setColor(Color.WHITE);

				// Specials use a multiline view with no listener, so they are shown for reading
				// only.
				for (ModelPromotionSpecial special : promotion.getSpecials()) {
					TreeViewGroup.MultilineTreeItemView itemView = new TreeViewGroup.MultilineTreeItemView(IncentivesActivity.this);
					TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(IncentivesActivity.this, itemView);
					itemView.setTreeItem(treeItem);
					itemView.setDetails(special.getText());
			    	group.getItems().add(treeItem);
				}
			}
		}
		// The no-incentives label is set as the tree's empty view only on fills with download
		// false, so the first fill in onCreate does not set it.
		if (!download) {
			TextView label = new TextView(this);
			label.setTextColor(Color.BLACK);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setPadding(Utils.scale(10), Utils.scale(10), Utils.scale(10), 0);
			label.setText(R.string.label_no_incentives);
			mTree.setEmptyView(label);
		}
		mTree.commit();
		try {
			// Any failure in this check is ignored, and then no dialog is shown.
			if (MinoZa.getNetService().isRequestInProgress()) {
				mProgress = ProgressDialog.show(IncentivesActivity.this, null, 
						getString(R.string.alert_loading), true, false);
			}
		} catch (Exception e) {
		}
	}
	
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // fillData touches views, so the refill is posted to the UI thread.
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	fillData(false);
	            }
	        });
	    }
	};
	
	/**
	 * A pick held as two indexes into the promotions list that fillData used, so it stays valid
	 * only while that list keeps the same order.
	 */
	public static class SelectedIncentive {
		private final static String KEY_P_INDEX = "pIndex";
		private final static String KEY_O_INDEX = "oIndex";
		int mPromotionIndex;
		int mOfferIndex;
		public SelectedIncentive(int promotionIndex, int offerIndex) {
			mPromotionIndex = promotionIndex;
			mOfferIndex = offerIndex;
		}
		static SelectedIncentive getDefault(Vector<ModelPromotion> promotions) {
    		SelectedIncentive incentive = null;
    		if (promotions.size() != 0) {
    			ModelPromotion promotion = promotions.elementAt(0);
    			if (promotion.getTotalCash() != 0) {
    				incentive = new SelectedIncentive(0, -1);
    			} else if (promotion.getOffers().size() != 0) {
    				incentive = new SelectedIncentive(0, 0);
    			}
    		}
    		return incentive;
    	}
    	/**
    	 * Reads only the first promotion, whatever is picked; an empty list gives 0.
    	 */
    	static int getTotalAmount(Vector<ModelPromotion> promotions) {
    		int amount = 0;
    		if (promotions.size() != 0) {
    			ModelPromotion promotion = promotions.elementAt(0);
    			amount = (int)promotion.getTotalCash();
    		}
    		return amount;
    	}
		/**
		 * An index past the list gives 0; -1 gives the total cash, and any offer index gives the
		 * promotion's bonus cash.
		 */
		int getAmount(Vector<ModelPromotion> promotions) {
    		int amount = 0;
			if (mPromotionIndex < promotions.size()) {
				ModelPromotion promotion = promotions.elementAt(mPromotionIndex);
				amount = mOfferIndex == -1 ? (int)promotion.getTotalCash() : (int)promotion.getBonusCash();
			}
    		return amount;
    	}
		/**
		 * Null on either side gives false, so two nulls are not equal and no row is checked while
		 * nothing is picked.
		 */
		public static boolean equal(SelectedIncentive first, 
				SelectedIncentive second) {
			return first != null && second != null &&
					first.mPromotionIndex == second.mPromotionIndex && 
					first.mOfferIndex == second.mOfferIndex;
		}
		public SelectedIncentive(Bundle bundle) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without these keys reads as
			// (0,0).
			mPromotionIndex = bundle.getInt(KEY_P_INDEX);
			mOfferIndex = bundle.getInt(KEY_O_INDEX);
		}
		public Bundle toBundle() {
			Bundle b = new Bundle();
			b.putInt(KEY_P_INDEX, mPromotionIndex);
			b.putInt(KEY_O_INDEX, mOfferIndex);
			return b;
		}
	}
}
