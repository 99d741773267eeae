/*
 * Shows a single-group settings list for location search: a near-me toggle, a zip row and a search
 * radius row, each built from AppPreferences values. fillData rebuilds the whole tree from the
 * current preferences. It runs after creation, after each near-me tap and after any RESULT_OK
 * return from a child activity. The radius row opens SelectorActivity with the choices from
 * getRadiusValues, and onActivityResult saves the digits of the chosen string. The zip row opens
 * EnterZipActivity unless near-me is on, in which case it shows an off label and is not clickable.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.DefaultTreeItemView;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.utils.Utils;

import java.util.ArrayList;

public class LocationActivity extends Activity {
	
	/**
	 * Tree row that draws the default item, then an optional text label and an optional icon on
	 * its right side.
	 */
	class DefaultCell extends DefaultTreeItemView {
		public DefaultCell(Context ctx) {
			super(ctx, null);
			mPaint.setColor(0xFF666666);
			mPaint.setTextSize(30);
		}
		
		protected int mRightIconWidth;
		public void setRightLabel(String label) {
			mRightLabel = label;
		}
		
		public void setRightIcon(Drawable drawable) {
			mRightIcon = drawable;
		}
		
		String mRightLabel;
		Drawable mRightIcon;
		/**
		 * Copied from the base details paint and then recoloured and resized in the constructor;
		 * only the right label is drawn with it.
		 */
		Paint mPaint = new Paint(mDetailsPaint);
		
		protected void onDraw(Canvas c) {
			super.onDraw(c);
			if( mRightLabel != null ) {
				FontMetrics fm = mPaint.getFontMetrics();
				// Places the label's left edge so it ends before the disclosure icon's width plus
				// two scaled gaps. For example, if Utils.scale(10) gives 10, a 640-wide row with a
				// 100-wide label and a 20-wide icon gives x = 640 - 100 - 20 - 20 = 500.
				int x = getWidth() - Utils.getAdvance(mPaint, mRightLabel) - getResources().getDrawable(R.drawable.disclosure).getIntrinsicWidth() - Utils.scale(10) * 2;
				// Approximately centres the text vertically: height 80, text size 30 and descent 8
				// give a baseline at (80 + 30 - 8) / 2 = 51.
				int y = (int) ((getHeight() + mPaint.getTextSize() - fm.descent)/2);
				c.drawText(mRightLabel, x, y, mPaint);
			}
			
			if( mRightIcon != null ) {
				int offset = Utils.scale(35);
				// Recomputed on every draw; the icon sits vertically centred with its right edge a
				// scaled 35 in from the row's right edge.
				mRightIconWidth = offset + mRightIcon.getIntrinsicWidth();
				mRightIcon.setBounds(getWidth() - mRightIconWidth, (getHeight() - mRightIcon.getIntrinsicHeight()) / 2, getWidth() - offset, (getHeight() + mRightIcon.getIntrinsicHeight()) / 2);
				mRightIcon.draw(c);
			}
		}
	}
	
	ButtonHeader mHeader;
	TreeViewGroup mTree ;
	LinearLayout mParent;
	/**
	 * Set by the parent layout's onMeasure and read by the spacer view.
	 */
	int mHeaderHeight;
	
	AppPreferences  mPrefs;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPrefs = new AppPreferences(this);
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(R.string.label_location);

        mParent = new LinearLayout(this){
        	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        		// Header height is 180/640 of the available width, so 720 gives 202. It is set
        		// before super.onMeasure because measuring the children makes the spacer read it.
        		mHeaderHeight = MeasureSpec.getSize(widthMeasureSpec) * 180 / 640;
        		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	}
	    };
        mParent.setOrientation(LinearLayout.VERTICAL);
        mParent.setGravity(Gravity.CENTER_HORIZONTAL);
        mParent.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mParent.setBackgroundColor(0x00000000);
        BackgroundDrawable bkg = new BackgroundDrawable(this, R.drawable.login_background);
        
        // create scroller
        ScrollView scroller = new ScrollView(this);
        scroller.addView(mParent);
        
        // the main content view wraps the scroller
        FloatingButtonsLayout contentView = new FloatingButtonsLayout(this, scroller, (Button[])null);
        scroller.setBackgroundDrawable(bkg);
        setContentView(contentView);
        scroller.setPadding(0, 0, 0, 0);
        contentView.setHeader(mHeader);
        
        // spacer that keeps the list below the header
        mParent.addView(new View(this){
        	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        		// Reports the header height computed by the parent in the same measure pass.
        		setMeasuredDimension(10,  mHeaderHeight);
        	}
        });
        
        // create the list
        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTree.setStyle(1);
        mTree.setBackgroundColor(0x00000000);
        mParent.addView(mTree);

        fillData();
    }
    
    /**
     * Clears the tree before rebuilding because this runs again after every change; otherwise the
     * rows would be duplicated. The single group has id 0 and the rows are added in the order near
     * me, zip, radius.
     */
    private void fillData() {
    	long groupId = 0;
        mTree.reset();
        
        ItemGroup group = mTree.addGroup(groupId, "" + groupId);
        group.setDefaultHeader("").mHeaderView.mTextPaint.setColor(0xFF000000);
        
        addNearMeCell(group);
        addZipCell(group);
        addRadiusCell(group);
        
        mTree.commit();
    }

	private void addRadiusCell(ItemGroup group) {
		String label;
		// An empty stored radius means no limit and shows the all-vehicles label; otherwise it
		// shows, for example, "100 miles".
		if(mPrefs.getString("radiusSearch").equals("")){
			label = getString(R.string.label_all_vehicles);
		} else{
			label = mPrefs.getString("radiusSearch") + " " + getString(R.string.label_miles);
		}
		DefaultCell cell = new DefaultCell(this);
		TreeItem treeItem = new TreeItem(this, cell);
		treeItem.getDefaultView().setTreeItem(treeItem);
		treeItem.getDefaultView().setLabel(R.string.label_radius);
		treeItem.getDefaultView().setRightLabel(label);
	    cell.setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
	    treeItem.getDefaultView().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LocationActivity.this, SelectorActivity.class);
			    i.putExtra("arrayForSelector", getRadiusValues());
			    i.putExtra("selectorTitle", getString(R.string.label_radius));
			    // Uses the same "number plus miles label" form as the getRadiusValues entries.
			    i.putExtra("selectedItem", mPrefs.getString("radiusSearch") + " " + getString(R.string.label_miles));
			    startActivityForResult(i, SELECT_RADIUS_ACTIVITY);
			}
		});
	    group.getItems().add(treeItem);
	}

	/**
	 * Returns eleven entries, "50 miles" through "500 miles" in steps of 50, followed by the
	 * all-vehicles label.
	 */
	public ArrayList<String> getRadiusValues(){
		ArrayList<String> values = new ArrayList<String>();
		for (int i=50;i<=500;i+=50){
			values.add(String.valueOf(i) + " " + getString(R.string.label_miles));
		}
		values.add(getString(R.string.label_all_vehicles));
		return values;
	}
	
    private void addNearMeCell(ItemGroup group) {
    	int iconId = 0;
    	// The check icon is shown only while near-me is stored as true.
    	if(mPrefs.getBoolean("nearMe"))
    		iconId = R.drawable.check_selected;
    		
    	DefaultCell cell = new DefaultCell(this);
		TreeItem treeItem = new TreeItem(this, cell);
		treeItem.getDefaultView().setTreeItem(treeItem);
		treeItem.getDefaultView().setLabel(getString(R.string.label_near_me));
		
		if(iconId != 0)
			cell.setRightIcon(getResources().getDrawable(iconId));
		
		treeItem.getDefaultView().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mPrefs.getBoolean("nearMe"))
					mPrefs.setBoolean("nearMe", false);
				else
					mPrefs.setBoolean("nearMe", true);
				// Rebuilding also refreshes the zip row, whose look and clickability depend on
				// near-me.
				fillData();
			}
		});
		group.getItems().add(treeItem);
	}
    
	private void addZipCell(ItemGroup group) {
		DefaultCell cell = new DefaultCell(this);
		TreeItem treeItem = new TreeItem(this, cell);
		treeItem.getDefaultView().setTreeItem(treeItem);
		treeItem.getDefaultView().setLabel(R.string.label_zip);
		
		// While near-me is on, the zip row is disabled and gets no disclosure or click listener.
		if(mPrefs.getBoolean("nearMe")){
			treeItem.getDefaultView().setRightLabel(R.string.label_off);
			treeItem.getDefaultView().setClickable(false);
		}else{
			if( mPrefs.getString(AppPreferences.ZIP).equals(""))
				treeItem.getDefaultView().setRightLabel(R.string.label_enter_zip);
			else
				treeItem.getDefaultView().setRightLabel(mPrefs.getString(AppPreferences.ZIP));
		    cell.setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
		    treeItem.getDefaultView().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(LocationActivity.this, EnterZipActivity.class);
				    startActivityForResult(i, ENTER_ZIP_ACTIVITY);
				}
			});
		}
		group.getItems().add(treeItem);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {    
		super.onActivityResult(requestCode, resultCode, intent);
		// A RESULT_OK for the zip request reads nothing from the intent; the rebuild just picks up
		// whatever the preferences now hold.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case SELECT_RADIUS_ACTIVITY:
					// Removes every run of non-digits, so "150 miles" is stored as "150"; a chosen
					// label with no digits stores "", which addRadiusCell shows as all vehicles.
					String value = intent.getStringExtra("selectedItem").replaceAll("\\D+","");
					mPrefs.setString("radiusSearch", value);
			}
			fillData();
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell the two child activities apart.
	 */
	private static final int ENTER_ZIP_ACTIVITY = 308;
	private static final int SELECT_RADIUS_ACTIVITY = 307;
	
}
