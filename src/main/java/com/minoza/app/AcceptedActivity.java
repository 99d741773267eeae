/*
 * Shows a confirmation screen for one inventory car, found by the VIN stored under "vin" in the
 * saved state or the launch extras. onCreate loads that car from the database and finishes at once
 * if it is absent. Otherwise it builds a header row with a Finished button that returns RESULT_OK,
 * a CarHeader that shows the car's make, year and model, and trim, and a white column with a
 * title, a details text and a logo. It then sends one screen view to the analytics tracker.
 * onSaveInstanceState writes the VIN back under the same key, so a recreated activity reloads the
 * same car.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minoza.app.MinoZa.TrackerName;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDealer;
import com.minoza.app.model.ModelInventoryCar;
import com.minoza.app.utils.Utils;

public class AcceptedActivity extends Activity {

	/**
	 * Not assigned in the code shown here.
	 */
	ModelDealer mDealer;
	CarHeader mCarHeader;
	ButtonHeader mHeader;
	AppPreferences mPrefs;
	MainDbInterface mDb;
	ProgressDialog mProgress;
	FloatingButtonsLayout mContentView;
	
	ModelInventoryCar mCar;
	
	boolean mNoCarDisplayed;
	
	String mVin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);

		// Saved state takes precedence over the launch intent, and both use the "vin" key. The
		// launching intent must therefore carry extras on a fresh start.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		
		mVin = extras.getString("vin");

		// If no row matches this VIN, the else branch is skipped, so no views are built before
		// finish() runs.
		mCar = mDb.mTblInventoryCar.get(mVin, false);
		if (mCar == null)
			finish();
		else
		{
			mHeader = new ButtonHeader(this);
			mHeader.setLabel(getString(R.string.app_name));

			GradientButton btn = new GradientButton(this, 0x40808080, R.string.button_finished, Utils.scale(32));
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Signals the caller through RESULT_OK before closing, so the caller can tell
					// a Finished tap from a back press.
					setResult(RESULT_OK);
					finish();
				}
			});
			mHeader.setRightControl(btn);
			// A placeholder as wide as the right-hand button fills the left slot, so both sides of
			// the header take the same width.
			mHeader.setLeftControl(Utils.getPlaceholder(this, btn.getCalculatedWidth(), Utils.scale(32)));
			
			mCarHeader = new CarHeader(this);
			mCarHeader.updateLabels(mCar);
			
			LinearLayout head = new LinearLayout(this);
			head.setOrientation(LinearLayout.VERTICAL);
			head.addView(mHeader);
			head.addView(mCarHeader);
			
			LinearLayout content = new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			// No floating buttons are passed. The layout only wraps the content column under the
			// header built above.
			mContentView = new FloatingButtonsLayout(this, content, (Button[])null);
			mContentView.setHeader(head);
			
			content.setBackgroundColor(Color.WHITE);
			content.setPadding(0, 0, 0, 0);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			setContentView(mContentView);

			TextView tv = new TextView(this);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextSize(32);
			tv.setTextColor(Color.BLACK);
			tv.setText(R.string.label_accepted_title);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(Utils.scale(20), Utils.scale(20), Utils.scale(20), Utils.scale(20));
			content.addView(tv);

			tv = new TextView(this);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			tv.setText(R.string.label_accepted_details);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(Utils.scale(20), 0, Utils.scale(20), Utils.scale(20));
			content.addView(tv);

			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.aa_logo);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			content.addView(iv);
			
			{
				// Get tracker.
				Tracker t = ((MinoZa) getApplication()).getTracker(
						TrackerName.APP_TRACKER);
				// Set screen name.
				t.setScreenName("AcceptedActivity");
				// Send a screen view.
				t.send(new HitBuilders.AppViewBuilder().build());
			}
			
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
		// Uses the key that onCreate reads first, which lets the car be looked up again after the
		// activity is recreated.
		outState.putString("vin", mVin);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A fixed-height strip with the car picture on the left and three stacked text lines on the
	 * right. It does its own measuring and layout instead of using a stock layout.
	 */
	public class CarHeader extends ViewGroup
	{
		TextView mDivision;
		TextView mModel;
		TextView mStyle;
		
		ImageView mImage;
		Bitmap mBaseImage;
		int mHeight;
		
		public CarHeader(Context ctx)
		{
			super(ctx);
			
			setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background));
			
			// This one height sets both the strip's measured height and the font sizes. Make and
			// model lines use a fifth of it and trim uses a seventh, each times 0.9; with integer
			// division 96/5 gives 19 and 96/7 gives 13 before unscaling.
			mHeight = Utils.scale(96);
			
			mDivision = new TextView(ctx);
			mDivision.setTextColor(0xff111111);
			mDivision.setTextSize(Utils.unScaleFloat(mHeight / 5) * 0.9f);
			mDivision.setGravity(Gravity.LEFT);

			mModel = new TextView(ctx);
			mModel.setTextColor(0xff111111);
			mModel.setTextSize(Utils.unScaleFloat(mHeight / 5) * 0.9f);
			mModel.setGravity(Gravity.LEFT);

			mStyle = new TextView(ctx);
			mStyle.setTextColor(0xff111111);
			mStyle.setTextSize(Utils.unScaleFloat(mHeight / 7) * 0.9f);
			mStyle.setGravity(Gravity.LEFT);
			
			mImage = new ImageView(ctx);

			// The drawable must be a BitmapDrawable for this cast. The bitmap is kept unscaled
			// until the first measure pass knows the available width.
			mBaseImage = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.placeholder)).getBitmap();
			
			updateControls();
		}
		
		/**
		 * Clears the children first, so calling it again does not add duplicates. The add order
		 * fixes the child order: picture, then make, model and trim.
		 */
		private void updateControls()
		{
			removeAllViews();
			
			addView(mImage);
			addView(mDivision);
			addView(mModel);
			addView(mStyle);
		}
		
		public void updateLabels(ModelInventoryCar car)
		{
			mDivision.setText(car.getMake());
			// Year and model are joined with one space, so year 2012 and model "X" give "2012 X".
			mModel.setText(car.getYear() + " " + car.getModel());
			mStyle.setText(car.getTrim());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
			
			// Scale the placeholder once, on the first measure pass
			if (mBaseImage != null)
			{
				// The picture gets two fifths of the width, and its height keeps the bitmap's
				// aspect ratio. With a maxWidth of 500 and a 300×200 bitmap, w = 200 and h =
				// 200*200/300 = 133.
				int w = maxWidth * 2 / 5;
				int h = w * mBaseImage.getHeight() / mBaseImage.getWidth();
				Bitmap b = Utils.getResizedBitmap(mBaseImage, w, h);
				b = Utils.getRoundedCornerBitmap(b, Utils.scale(5), false, false, false, false);
				mImage.setImageBitmap(b);
				// Clearing the base bitmap makes the scaling run only once. Later measure passes
				// with a different width keep the first scaled picture.
				mBaseImage = null;
			}

			// Each child may take up to the full size offered, but the strip's own height stays
			// mHeight whatever heightMeasureSpec says.
			mImage.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
			mDivision.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
			mModel.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
			mStyle.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
			setMeasuredDimension(maxWidth, mHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

			int border = Utils.scale(5);
			
			mImage.layout(border, border, border + mImage.getMeasuredWidth(), border + mImage.getMeasuredHeight());
			// r is reused as the left edge of the text column: the picture width plus one border
			// on each side. With border 5 and a 200-wide picture, the text starts at x = 210.
			r = border * 2 + mImage.getMeasuredWidth();
			
			int y = 0;
			// The height left after the three text lines is split into fifths, and one fifth
			// follows each line. With heights 25, 25 and 18 in a 96 strip, space = 28/5 = 5. Text
			// starts at y = 0, so any remaining gap ends up below the trim line.
			int space = (mHeight - mDivision.getMeasuredHeight() - mModel.getMeasuredHeight() - mStyle.getMeasuredHeight()) / 5;
			
			mDivision.layout(r, y, getMeasuredWidth(), y + mDivision.getMeasuredHeight());
			y += mDivision.getMeasuredHeight() + space;
			
			mModel.layout(r, y, getMeasuredWidth(), y + mModel.getMeasuredHeight());
			y += mModel.getMeasuredHeight() + space;
			
			mStyle.layout(r, y, getMeasuredWidth(), y + mStyle.getMeasuredHeight());
			y += mStyle.getMeasuredHeight() + space;
		}
	}
	
}
