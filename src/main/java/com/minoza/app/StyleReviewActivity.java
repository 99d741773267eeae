/*
 * Lists the reviews of one style in a tree. The first group holds five rating rows from five stars
 * down to one, each with its review count. If any review has text, a second group lists each of
 * those reviews as HTML with a star image, date and optional zip. onCreate reads styleId, builds
 * the screen, registers for DOWNLOAD_FINISHED and calls fillData(true); each broadcast then calls
 * fillData(false). A progress dialog is shown while the network service reports a request in
 * progress.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.controls.drawable.RowDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelReview;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class StyleReviewActivity extends Activity {
	FloatingButtonsLayout mContentView;
	TreeViewGroup mTree;
	ButtonHeader mHeader;
	
	AppPreferences mPrefs;
	MainDbInterface mDb;

	long mStyleId;
	ProgressDialog mProgress;
	
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		
        if(savedInstanceState==null) {
	    	savedInstanceState = getIntent().getExtras();
        }
        // The activity must be launched with an extras bundle. A bundle without styleId yields 0.
        mStyleId = savedInstanceState.getLong("styleId");

		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_reviews));

		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);
		
		LinearLayout parent = new LinearLayout(this);
		parent.addView(mTree);
		mContentView = new FloatingButtonsLayout(this, parent, (Button[]) null);
		mContentView.setHeader(mHeader);
		parent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);

		parent.setPadding(0, 0, 0, 0);
		
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
		
		fillData(true);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("styleId", mStyleId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgress!=null && mProgress.isShowing())
			mProgress.dismiss();
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries the reviews first, then replaces the old progress dialog and rebuilds the whole tree
	 * between reset and commit.
	 */
	public void fillData(boolean download) {
		Vector<ModelReview> items = mDb.mTblReview.getList(mStyleId, download);
		
		try {
			if(mProgress!=null)
				mProgress.dismiss();
		} catch(Exception e) { }			

		mTree.reset();
		// Count of reviews per rating, where index = stars - 1.
		int[] stars = new int[] {0, 0, 0, 0, 0};
		int textCount = 0;
		for(ModelReview review: items) {
			// Ratings outside 1 to 5 are left out of the histogram, but their text is still
			// listed. textCount counts only reviews with non-empty text.
			if(review.getStars()>=1 && review.getStars()<=5)
				stars[review.getStars()-1]++;
			if(review.getText()!=null && review.getText().length()!=0)
				textCount++;
		}
		// The rating summary goes into the group with id -1, ahead of the text group added below.
		ItemGroup header = mTree.getGroup(-1L);
		// Walks from index 4 down so that five stars comes first. For example, counts {0,0,1,0,2}
		// give "2" for five stars, 0 for four, the single label for three, and 0 for two and one.
		for(int i = stars.length-1; i>=0; i--) {
			TreeItem item = new TreeItem(this);
			// A count of exactly 1 uses the singular string. Every other count, 0 included, is
			// formatted into label_review.
			if(stars[i]==1)
				item.getDefaultView().setLabel(R.string.label_review_single);
			else
				item.getDefaultView().setLabel(String.format(getString(R.string.label_review), stars[i]));
			item.getDefaultView().setClickable(false);
			item.getDefaultView().setIcon(getStarsDrawable(i+1));
			
			header.getItems().add(item);
		}
		
		// The text group is created only when at least one review has non-empty text.
		if(textCount!=0) {
			header = mTree.getOrAddGroup(R.string.label_reviews, 1, "1");
			for(ModelReview review: items) {
				if(review.getText()==null || review.getText().length()==0)
					continue;
				// The review text, date and zip are HTML-escaped before being wrapped in markup,
				// so any markup in a review shows as literal text.
				String label = TextUtils.htmlEncode(review.getText());
				label = "<big><stars>&nbsp;</stars><b>"+
						TextUtils.htmlEncode(Utils.dateToShortStr(review.getSubmitted()))+
						((review.getZip()==null||review.getZip().length()<=0)?
								"":
									(" "+String.format(getString(R.string.label_review_zip), TextUtils.htmlEncode(review.getZip()))))+
						"</b> <br>"+ label+"</big>";
				
				// Each review row draws a one-pixel light gray line along its bottom edge as a
				// separator.
				TextView textView = new TextView(this) {
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						Paint paint = new Paint();
						paint.setColor(Color.LTGRAY);
						canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, paint);
					}
				
				};
				// The three arrays are handed to ExtraTagsHandler together, position by position:
				// the "stars" tag, the StarsMark marker and the rating ImageSpan for that tag.
				String[] tags = new String[] { "stars" };

				Object[] spans = {
					new StarsMark()
				};

				Drawable ratingImage = getStarsDrawable(review.getStars());
				// An ImageSpan sizes itself from the drawable bounds, so the bounds must be set
				// before the span is used.
				ratingImage.setBounds(0, 0, ratingImage.getIntrinsicWidth(), ratingImage.getIntrinsicHeight());
				Object[] replaces = {
					new ImageSpan(ratingImage, DynamicDrawableSpan.ALIGN_BASELINE)
				};
				textView.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
				textView.setTextColor(Color.BLACK);
				TreeItem item = new TreeItem(this, textView);
				textView.setText(Html.fromHtml(label, null, new Utils.ExtraTagsHandler(tags, spans, replaces)));

				header.getItems().add(item);
			}
		}
		mTree.commit();

		try {
			if(MinoZa.getNetService().isRequestInProgress())
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
		}
		catch(Exception e) { }
	}
	/**
	 * Lights the first max(stars, 1) of five stars with Utils.scale(5) spacing. For example, 3
	 * gives on, on, on, off, off, and 0 or less still lights the first star.
	 */
	Drawable getStarsDrawable(int stars) {
		return new RowDrawable(this, Utils.scale(5), 
				new int[] { 
					R.drawable.star_small_on,
					(stars>1? R.drawable.star_small_on: R.drawable.star_small_off),
					(stars>2? R.drawable.star_small_on: R.drawable.star_small_off),
					(stars>3? R.drawable.star_small_on: R.drawable.star_small_off),
					(stars>4? R.drawable.star_small_on: R.drawable.star_small_off)
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Empty marker type passed to the tag handler for the "stars" tag.
	 */
	static class StarsMark {
	}
	/**
	 * Every DOWNLOAD_FINISHED broadcast rebuilds the list with download=false through
	 * runOnUiThread.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fillData(false);						
				}
			});
		}
	};
}
