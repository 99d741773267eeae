/*
 * Lets the user pick a sort field (price, miles, model or year) and a direction, keeping the
 * choice in preferences under "sortingField" and "sortingOrder". onCreate reads both keys into
 * mField and mOrderIncreasing, and fillData draws two groups of checkable items from that state.
 * Each item's listener only changes the state and calls fillData again, so the check marks and the
 * direction labels always follow the current choice. saveOrder turns the state back into the
 * stored codes; it runs when Done is pressed and also whenever instance state is saved, so a
 * choice can be kept without pressing Done.
 */
package com.minoza.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.utils.Utils;

public class SortByActivity extends Activity {
	
	FloatingButtonsLayout mContentView;
	TreeViewGroup mTree;
	AppPreferences mPrefs;	
	ButtonHeader mHeader;
	/**
	 * Holds one of PRICE, MILES, MODEL or YEAR.
	 */
	String mField;
	/**
	 * Direction flag; the stored code depends on both this and whether the field is MODEL.
	 */
	boolean mOrderIncreasing;
	
	public static final String PRICE = "price";
	public static final String MILES = "miles";
	public static final String MODEL = "model";
	public static final String YEAR = "year";
	
	public static final String A_TO_Z = "A";
	public static final String Z_TO_A = "Z";
	public static final String HIGH_TO_LOW = "H";
	public static final String LOW_TO_HIGH = "L";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPrefs = new AppPreferences(this);
		mField = mPrefs.getString("sortingField");
		String order = mPrefs.getString("sortingOrder");
		// "A" or "H" give false; "Z", "L" or any other stored value give true.
		mOrderIncreasing = !order.equals(A_TO_Z) && !order.equals(HIGH_TO_LOW);
		
		LinearLayout container;
	    mHeader = new ButtonHeader(this);
		mHeader.setLabel(R.string.button_sort_by);
		GradientButton btn = new GradientButton(this, 0x40808080, R.string.button_done, Utils.scale(32));
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithParams();
			}
		});
		mHeader.setRightControl(btn);
		mHeader.setLeftControl(Utils.getPlaceholder(this, btn.getCalculatedWidth(), Utils.scale(32)));	
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setStyle(1);
		mTree.setBackgroundColor(Color.TRANSPARENT);
		container = new LinearLayout(SortByActivity.this);
		container.addView(mTree);
		mContentView = new FloatingButtonsLayout(this, container, 
				(Button[])null);
		mContentView.setHeader(mHeader);
		container.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));		
		setContentView(mContentView);
		container.setPadding(0, 0, 0, 0);
		fillData();
	}
	
	private void finishWithParams()
	{		
		saveOrder();
		setResult(RESULT_OK, null);
		finish();
	}
	
	private void fillData() {
		// The whole tree is rebuilt from mField and mOrderIncreasing on every tap, so items are
		// added fresh between reset and commit.
		mTree.reset();
		long groupId = 0;
		TreeViewGroup.ItemGroup group = mTree.addGroup(groupId, "" + groupId);
		groupId++;
		group.setDefaultHeader(getString(R.string.label_field)).
			mHeaderView.mTextPaint.setColor(Color.BLACK);
		boolean check = false;
		if (mField.equals(PRICE)) check = true;
		addItem(group, getString(R.string.label_price), check, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mField = PRICE;
				fillData();
			}
		});
		check = false;
		if (mField.equals(MILES)) check = true;
		addItem(group, getString(R.string.label_miles_capt), check, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mField = MILES;
				fillData();
			}
		});
		check = false;
		if (mField.equals(MODEL)) check = true;
		addItem(group, getString(R.string.label_model_name), check, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mField = MODEL;
				fillData();
			}
		});
		check = false;
		if (mField.equals(YEAR)) check = true;
		addItem(group, getString(R.string.label_year), check, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mField = YEAR;
				fillData();
			}
		});
		check = false;
		
		// The increment happens after groupId is read, so this adds group 1 with name "1" and
		// leaves groupId at 2.
		group = mTree.addGroup(groupId, "" + (groupId++));
		group.setDefaultHeader(getString(R.string.label_order)).
			mHeaderView.mTextPaint.setColor(Color.BLACK);
		String label;
		// For MODEL the not-increasing item is labeled with the A-to-Z string; every other field
		// uses the high-to-low string.
		if (mField.equals(MODEL)) label = getString(R.string.label_a_to_z);
		else label = getString(R.string.label_high_to_low);
		// Exactly one of the two direction items is checked, since one tests the flag and the
		// other its negation.
		if (!mOrderIncreasing) check = true;
		addItem(group, label, check, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOrderIncreasing = false;
				fillData();
			}
		});
		if (mField.equals(MODEL)) label = getString(R.string.label_z_to_a);
		else label = getString(R.string.label_low_to_high);
		check = false;
		if (mOrderIncreasing) check = true;
		addItem(group, label, check, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOrderIncreasing = true;
				fillData();
			}
		});
		mTree.commit();
	}
	
	private void addItem(TreeViewGroup.ItemGroup group, String label, boolean check, 
			OnClickListener listener) {	
	    TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this);
		item.getDefaultView().setLabel(label);
		// Only a checked item gets an accessory image; the others show none.
		if (check)  {
			item.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check_selected));
		}
		item.getDefaultView().setOnClickListener(listener);
		group.getItems().add(item);			
	}
	
	private void saveOrder() {	
		mPrefs.setString("sortingField", mField);
		// MODEL with the flag set stores "Z" and otherwise "A"; other fields store "L" or "H",
		// which onCreate maps back to the same flag.
		if (mField.equals(MODEL)) {
			if (mOrderIncreasing) {
				mPrefs.setString("sortingOrder", Z_TO_A);
			} else {
				mPrefs.setString("sortingOrder", A_TO_Z);
			}
		} else {
			if (mOrderIncreasing) {
				mPrefs.setString("sortingOrder", LOW_TO_HIGH);
			} else {
				mPrefs.setString("sortingOrder", HIGH_TO_LOW);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveOrder();		
	}
}
