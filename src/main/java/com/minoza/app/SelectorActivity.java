/*
 * Shows a list of strings as a single-choice picker, marks the current choice with a check, and on
 * a tap returns that string as "selectedItem" with RESULT_OK before finishing. The items, the
 * current choice and the title come from the saved state when the activity is recreated, otherwise
 * from the launch intent; onSaveInstanceState writes them back under the same keys. fillData
 * builds one tree group per item and records the checked item's vertical offset, which a post
 * after measuring uses to scroll to that item on a fresh start.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.utils.Utils;

import java.util.ArrayList;

public class SelectorActivity extends Activity {
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	TreeViewGroup mTree;
	String mSelectedItem;
	ArrayList<String> mItems;
	Handler mHandler;
	/**
	 * True only when started from an intent; it is cleared after the first scroll, so later
	 * measure passes do not move the list again.
	 */
	boolean mJustStarted;
	int mScrollingPosY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mJustStarted = false;
		// On recreation the saved state holds the same three keys that onSaveInstanceState writes,
		// so both sources are read the same way.
		Bundle extras = savedInstanceState;
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			mJustStarted = true;
		}
		mItems = extras.getStringArrayList("arrayForSelector");
		mSelectedItem = extras.getString("selectedItem");
		mHandler = new Handler();

		mHeader = new ButtonHeader(this);
		mHeader.setLabel(extras.getString("selectorTitle"));

		mTree = new TreeViewGroup(this) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Posting runs the scroll after the current measure pass. onMeasure may run
				// several times, but the mJustStarted flag limits the scroll to once.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mJustStarted) {
							mTree.scrollTo(0, mScrollingPosY);
							mJustStarted = false;
						}
					}
				});
			}
		};
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);
		
		LinearLayout bigContainer = new LinearLayout(this);
		bigContainer.addView(mTree);
		mContentView = new FloatingButtonsLayout(this, bigContainer, (Button[]) null);
		mContentView.setHeader(mHeader);
		
		bigContainer.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		bigContainer.setPadding(0, 0, 0, 0);
		
		fillData();
	}

	public void fillData() {
		mTree.reset();

		for (int i = 0; i < mItems.size(); i++) {
			String item = mItems.get(i);
			TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(this);
			treeItem.getDefaultView().setTreeItem(treeItem);
			treeItem.setCookie(item);
			treeItem.getDefaultView().setLabel(item);
			if (mSelectedItem.equals(item)) {
				treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check_selected));
				// The offset assumes every row is getViewHeight tall; for example, the fourth item
				// (i = 3) with 48-pixel rows gives 144.
				mScrollingPosY = treeItem.getDefaultView().getViewHeight() * i;
			}
		
			treeItem.getDefaultView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cookie holds the item string, so the tapped view's tree item gives back
					// the value to return.
					String item = (String)((TreeViewGroup.DefaultTreeItemView)v).getTreeItem().getCookie();
					Intent intent = new Intent();
					intent.putExtra("selectedItem", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			
			// Each item gets its own group with id 1 and an empty title.
			TreeViewGroup.ItemGroup group = mTree.addGroup(1L, "");
			group.getItems().add(treeItem);
		}
		
		// Commit after all groups are added, once the tree holds the full list.
		mTree.commit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("arrayForSelector", mItems);
		outState.putString("selectedItem", mSelectedItem);
		outState.putString("selectorTitle", mHeader.getLabel());
	}
}
