/*
 * Shows one vehicle style's details. onCreate takes the style id from the launch intent or from
 * saved state, then loads the style, its model and its division from the database, and closes the
 * screen if any of them is missing. It builds a header and a tree of grouped rows that open
 * sub-screens, add the car to or remove it from the garage, show pricing, open the dialer and
 * search for a dealer. fillData rebuilds the whole tree every time something changes: a garage
 * toggle, a result from the option selector, or a download or dealer broadcast. The chosen options
 * list is shared by saved state, the option selector, garage storage and the price totals.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.DefaultTreeItemView;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelSavedCarOption;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelUserInfo;
import com.minoza.app.utils.Utils;

import java.util.Vector;

/**
 * Owns the style, model and division records that the nested StyleHeader reads directly, so those
 * records must be loaded before the header is built.
 */
public class StyleViewActivity extends Activity {

	FloatingButtonsLayout mContentView;
	
	/**
	 * Zero when the extra is missing, because Bundle.getLong falls back to 0.
	 */
	long mStyleId;
	ModelStyle mStyle;
	AppPreferences mPrefs;
	
	ButtonHeader mHeader;
	StyleHeader mStyleHeader;
	GradientButton mMinoZaButton;
	TreeViewGroup mTree;
	
	MainDbInterface mDb;
	ModelModel mModel;
	ModelDivision mDivision;
	
	/**
	 * Options chosen for this style. Their prices add up to the options row and the total, and
	 * they are stored with the car when it is added to the garage.
	 */
	Vector<ModelSavedCarOption> mOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);
        
        boolean justStarted = false;
        
        Bundle extras;
        // A null saved state means a fresh launch, so the id comes from the intent. Otherwise it
        // comes from what onSaveInstanceState wrote.
        if (savedInstanceState==null) {
        	justStarted = true;
        	extras = getIntent().getExtras();
        } else {
        	extras = savedInstanceState;
        }
        mStyleId = extras.getLong("styleId");
        
        mStyle = mDb.mTblStyle.get(mStyleId); 
        if (mStyle==null) {
        	finish();
        	return;
        }
        
        // The event is posted only on a fresh launch, so a screen rotation does not post it again.
        // Network failures are ignored so they cannot stop the screen from opening.
        if (justStarted) {
        	try {
        		MinoZa.getNetService().postEvent(10, ""+mStyleId);
        	} catch (Exception e) {
        	}
        }
        
        // Saved state always carries "options", so a restore keeps any unsaved selection. A fresh
        // launch without the extra falls back to the options stored for the style in the database.
        if (extras.containsKey("options")) {
        	mOptions = ModelSavedCarOption.fromJson(extras.getString("options"));
        } else {
        	mOptions = mDb.mTblSavedCarOption.getList(mStyleId);
        }
        
        mModel = mDb.mTblModel.get(mStyle.getModelId());
        if (mModel==null) {
        	finish();
        	return;
        }
        mDivision = mDb.mTblDivision.get(mModel.getDivisionId());
        if (mDivision==null) {
        	finish();
        	return;
        }
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_details));
        mMinoZaButton = new GradientButton(this, 0xffff9900, R.string.button_group_cars, Utils.scale(32.0F));
        mMinoZaButton.mTextPaint.setColor(0xffffffff);
        mMinoZaButton.setOnClickListener(new OnClickListener() { public void onClick(View v) {
        	callMinoZa(StyleViewActivity.this, R.string.alert_group_cars_expert); }});
        mHeader.setRightControl(mMinoZaButton);
        // A left placeholder of the same width and height as the right button gives both sides of
        // the label equal widths.
        mHeader.setLeftControl(Utils.getPlaceholder(this, mMinoZaButton.getCalculatedWidth(), Utils.scale(32.0F)));
        
        mStyleHeader = new StyleHeader(this);

		LinearLayout headerContainer = new LinearLayout(this);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.addView(mHeader);
		headerContainer.addView(mStyleHeader);
        
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTree.setStyle(1);
		mTree.setBackgroundColor(0x00000000);
		
		LinearLayout content = new LinearLayout(this);
		content.addView(mTree);
		
        // No floating buttons are passed. The header container is attached above the scrolling
        // content.
        mContentView = new FloatingButtonsLayout(this, content, (Button[]) null);
        mContentView.setHeader(headerContainer);
        content.setBackgroundColor(0xffffffff);
        setContentView(mContentView);
        content.setPadding(0, 0, 0, 0);
        
        IntentFilter filter;
        // Both broadcasts refresh the rows, and the dealer broadcast also ends a pending dealer
        // search.
        filter = new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED");
        filter.addAction("com.minoza.app.net.DEALER_FOUND");
        registerReceiver(mDataUpdateReceiver, filter);

        fillData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("styleId", mStyleId);
		outState.putString("options", ModelSavedCarOption.toJson(mOptions));
	}

	@Override
	protected void onDestroy() {
		// The try covers the case where onCreate finished early and never registered the receiver,
		// because unregistering an unknown receiver throws.
		super.onDestroy();
		try {
			unregisterReceiver(mDataUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the rows and closes the progress dialog on the UI thread. For a dealer result, it
	 * opens the dealer screen when an id came back and shows a no-match alert otherwise. A
	 * download broadcast only refreshes.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
	    public void onReceive(final Context ctx, final Intent i) {
	    	StyleViewActivity.this.runOnUiThread(new Runnable() { public void run() {
	    		fillData();
	    		if (mProgress!=null) try { mProgress.dismiss(); } catch (Exception e) { }
	    		if ("com.minoza.app.net.DEALER_FOUND".equals(i.getAction())) {
	    			if (i.hasExtra("dealerId")) {
	    				String dealerId = i.getStringExtra("dealerId");
	    				Intent dealerIntent = new Intent(StyleViewActivity.this, DealerViewActivity.class);
	    				dealerIntent.putExtra("dealerId", dealerId);
	    				startActivityForResult(dealerIntent, 503);
	    			} else {
	    				AlertDialog.Builder dialog = new AlertDialog.Builder(StyleViewActivity.this);
	    				dialog.setTitle(R.string.alert_title_no_match);
	    				dialog.setMessage(R.string.alert_no_dealer_found);
	    				dialog.setPositiveButton(R.string.button_ok, null);
	    				dialog.show();
	    			}
	    		}
	    	}});
	    }
	};
	
	/**
	 * Asks the saved-car table every time, so the answer always reflects the latest toggle.
	 */
	boolean isInGarage() {
		return mDb.mTblSavedCar.isSaved(mStyleId);
	}
	
	/**
	 * Shared by the header button and the call row. ACTION_DIAL only fills in the dialer and
	 * places no call. Failures such as a missing dialer app are ignored.
	 */
	public static void callMinoZa(final Activity ctx, int messageId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(messageId);
		alert.setNegativeButton(R.string.button_cancel, null);
		alert.setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int id) {
			try {
				ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "8005550100", null)));
			} catch (Exception e) {
			}
		}});
		alert.show();
	}

	/**
	 * Builds a price-capable row, links row and item in both directions, and adds an arrow when
	 * needsDisclosure is true and an icon when iconResId is nonzero. A null listener makes the row
	 * unclickable. The cell is returned so callers can set prices or styling.
	 */
	private PriceCell addItem(ItemGroup group, int labelResId, int iconResId, boolean needsDisclosure, OnClickListener click) {
		PriceCell cell = new PriceCell(this);
		TreeItem item = new TreeItem(this, cell);
		cell.setTreeItem(item);
		cell.setLabel(labelResId);
		if (needsDisclosure) cell.setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
		if (iconResId!=0) cell.setIcon(iconResId);
		if (click!=null) {
			cell.setOnClickListener(click);
		} else {
			cell.setClickable(false);
		}
		group.getItems().add(item); 
		return cell;
	}
	
	/**
	 * Clears the tree and adds every group again, so each call fully replaces the previous rows.
	 * Java evaluates arguments left to right, so addGroup(seq, ""+(seq++)) first passes 0 and "0",
	 * and the next call passes 1 and "1".
	 */
	public void fillData() {
		mTree.reset();
		long seq = 0;
    	ItemGroup group;
		
		group = mTree.addGroup(seq, ""+(seq++));
		group.setDefaultHeader(getString(R.string.style_label_details)).mHeaderView.mTextPaint.setColor(0xff000000);
    	// Each detail row starts its screen with the style id and its own request code. Only code
    	// 109 is handled in onActivityResult.
    	addItem(group, R.string.style_label_details_summary, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleSummaryViewActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 105);
		}});
    	addItem(group, R.string.style_label_details_description, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleDescriptionViewActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 106);
		}});
    	addItem(group, R.string.style_label_details_features, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleStandardViewActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 107);
		}});
    	addItem(group, R.string.style_label_details_warranty, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleWarrantyViewActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 108);
		}});
    	addItem(group, R.string.style_label_details_reviews, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleReviewActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 113);
		}});
    	addItem(group, R.string.style_label_details_color, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleColorActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 114);
		}});

		group = mTree.addGroup(seq, ""+(seq++));
		group.setDefaultHeader(getString(R.string.style_label_media)).mHeaderView.mTextPaint.setColor(0xff000000);
    	addItem(group, R.string.style_label_media_gallery, R.drawable.button_gallery, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, StyleGalleryViewActivity.class);
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 110);
		}});
    	addItem(group, R.string.style_label_media_360, R.drawable.button_360, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, Style360InteractiveActivity.class); 
    		i.putExtra("styleId", mStyleId);
    		startActivityForResult(i, 112);
		}});

		group = mTree.addGroup(seq, ""+(seq++));
		group.setDefaultHeader(getString(R.string.style_label_my_garage)).mHeaderView.mTextPaint.setColor(0xff000000);
    	// Comparing needs a current vehicle in the preferences. Without one, an alert is shown
    	// instead of the compare screen.
    	addItem(group, R.string.style_label_my_garage_compare, 0, false, new OnClickListener() { public void onClick(View v) {
    		ModelCurrentVehicle currentVehicle = mPrefs.getCurrentVehicle(); 
    		if (currentVehicle==null) {
        		AlertDialog.Builder dialog = new AlertDialog.Builder(StyleViewActivity.this);
        		dialog.setTitle(R.string.alert_title_no_current_vehicle);
        		dialog.setMessage(R.string.alert_no_current_vehicle);
        		dialog.setPositiveButton(R.string.button_ok, null);
                dialog.show();
    		} else {
	    		Intent i = new Intent(StyleViewActivity.this, CompareAdvantageActivity.class);
	    		i.putExtra("selection1", mStyleId);
	    		i.putExtra("selection2", 0);
	    		startActivityForResult(i, 401);
    		}
		}});
    	// The label is chosen when the tree is built. The click toggles the garage state and calls
    	// fillData, so the label flips to match. Saving stores the current options with the car.
    	addItem(group, isInGarage()?R.string.style_label_my_garage_remove:R.string.style_label_my_garage_add, 0, false, new OnClickListener() { public void onClick(View v) {
    		if (isInGarage()) {
    			mDb.mTblSavedCar.delete(mStyleId);
    		} else {
    			mDb.mTblSavedCar.save(mStyleId, mOptions);
    		}
			fillData();
		}});

		group = mTree.addGroup(seq, ""+(seq++));
		group.setDefaultHeader(getString(R.string.style_label_pricing)).mHeaderView.mTextPaint.setColor(0xff000000);
    	// Pricing cells are kept in fields so their prices can be set once all groups exist, near
    	// the end of this method.
    	mCellMsrp = addItem(group, R.string.style_label_pricing_msrp, 0, false, null);
    	mCellDestination = addItem(group, R.string.style_label_pricing_destination, 0, false, null);
    	// Passes the current selection as JSON. The edited list returns through onActivityResult
    	// under code 109.
    	mCellOptions = addItem(group, R.string.style_label_pricing_options, 0, true, new OnClickListener() { public void onClick(View v) {
    		Intent i = new Intent(StyleViewActivity.this, OptionSelectorActivity.class);
    		i.putExtra("styleId", mStyleId);
    		i.putExtra("options", ModelSavedCarOption.toJson(mOptions));
    		startActivityForResult(i, 109);
		}});
    	mCellTotal = addItem(group, R.string.style_label_pricing_total, 0, false, null);
    	
    	group = mTree.addGroup(seq, ""+(seq++));
    	group.setDefaultHeader(null);
    	// Styled as a button: custom background and white label. The pressed state is cleared
    	// before the dialog opens so the row does not stay highlighted behind it.
    	DefaultTreeItemView cell = addItem(group, 0, 0, false, new OnClickListener() { public void onClick(View v) {
    		v.setPressed(false);
    		v.postInvalidate();
    		callMinoZa(StyleViewActivity.this, R.string.alert_call_group_cars);
    	}});
    	cell.setBgDrawable(getResources().getDrawable(R.drawable.connect_button));
    	cell.setCustomBackground(true);
    	cell.getLabelPaint().setColor(0xffffffff);
		
    	group = mTree.addGroup(seq, ""+(seq++));
    	group.setDefaultHeader(null);
    	addItem(group, R.string.style_label_locate_dealer, 0, true, new OnClickListener() { public void onClick(View v) {
    		// Uses the last known position from the best enabled provider and makes no fresh fix.
    		// The request sends the division name and user id. The progress dialog opens only
    		// while the request is running, and the receiver closes it.
    		LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    		String provider = locManager.getBestProvider(new Criteria(), true);
    		// no enabled provider means no known location
    		Location loc = provider!=null ? locManager.getLastKnownLocation(provider) : null;
    		ModelUserInfo userInfo = mPrefs.getUserInfo();
    		if (loc!=null) {
    			try {
    				MinoZa.getNetService().findDealerByLocation(loc.getLatitude(), loc.getLongitude(), mDivision.getName(), userInfo.getUserId());
					if (MinoZa.getNetService().isRequestInProgress()) {
						mProgress = ProgressDialog.show(StyleViewActivity.this, null, 
								StyleViewActivity.this.getString(R.string.alert_loading), true, false); 
					}
    			} catch (Exception e) {
    				// Exceptions go to the shared handler instead of crashing the click.
    				Utils.CustomExceptionHandler.processException(e, "/sdcard/");
    			}
    		} else {
        		AlertDialog.Builder dialog = new AlertDialog.Builder(StyleViewActivity.this);
        		dialog.setTitle(R.string.app_name);
				dialog.setMessage(R.string.alert_no_location);
        		dialog.setPositiveButton(R.string.button_ok, null);
                dialog.show();
        	}
		}});

    	group = mTree.addGroup(seq, ""+(seq++));
    	group.setDefaultHeader(null);
    	
    	mCellMsrp.setPrice(mStyle.getMsrp());
    	mCellDestination.setPrice(mStyle.getDestination());
    	// The float sum is truncated only when displayed. For example, with an MSRP of 30000,
    	// destination 900 and options of 1200 and 350, options show "$1,550" and the total shows
    	// "$32,450".
    	float optionsPrice = 0;
    	for (ModelSavedCarOption option : mOptions) {
    		optionsPrice+=option.getPrice();
    	}
    	mCellOptions.setPrice(optionsPrice);
    	mCellTotal.setPrice(mStyle.getMsrp()+mStyle.getDestination()+optionsPrice);
		
    	// Called after every group is added, so the tree shows the full rebuilt set together.
    	mTree.commit();
	}
	
	/**
	 * Set by the dealer search and closed by the receiver when a broadcast arrives.
	 */
	ProgressDialog mProgress;
	PriceCell mCellMsrp; 
	PriceCell mCellDestination;
	PriceCell mCellOptions;
	PriceCell mCellTotal;
	
	// class PriceCell 
	class PriceCell extends DefaultTreeItemView {

		/**
		 * Starts as a copy of the details paint, then switches to grey.
		 */
		Paint mPricePaint;
		/**
		 * Stays null on rows that never get setPrice, and onDraw then draws no price.
		 */
		String mPrice;
		
		public PriceCell(Context ctx) {
			super(ctx, null);
			mPricePaint = new Paint(mDetailsPaint);
			mPricePaint.setColor(0xff666666);
		}
		
		public void setPrice(float price) {
			// The cast drops cents before formatting with grouping separators, so 32450.99 becomes
			// "$32,450".
			mPrice = String.format("$%,d", (int)price);
		}
		
		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);
			if (mPrice!=null) {
				FontMetrics priceMetrics = mPricePaint.getFontMetrics();
				// Right-aligns the price, leaving room for the arrow's width plus two margins,
				// even on rows that have no arrow.
				int x = this.getWidth()-Utils.getAdvance(mPricePaint, mPrice)-getResources().getDrawable(R.drawable.disclosure).getIntrinsicWidth()-Utils.scale(10.0F)*2;
				// This baseline roughly centres the text vertically. For a 100 px cell with 20 px
				// text and 5 px descent, y = (100 + 20 - 5) / 2 = 57.
				int y = (int)((this.getHeight()+mPricePaint.getTextSize()-priceMetrics.descent)/2);
				c.drawText(mPrice, x, y, mPricePaint);
			}
		}
		
	}
    
    // class StyleHeader
    public class StyleHeader extends ViewGroup {

		/**
		 * Header text views for the division, model year and name, style, and MSRP.
		 */
		TextView mDivision;
		TextView mModel;
		TextView mStyle;
		TextView mPrice;
		
		ImageView mImage;
		/**
		 * The full-size model picture. It is kept only until the first measure pass turns it into
		 * the rounded thumbnail.
		 */
		Bitmap mBaseImage;
		
		/**
		 * Fixed header height. Text sizes and the image size come from it.
		 */
		int mHeight; 
        
        /**
         * Reads the outer activity's style, model and division, so it only works after onCreate
         * has loaded them.
         */
        public StyleHeader(Context ctx) {
        	super(ctx);
        	
        	this.setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background));
        	
        	mHeight = Utils.scale(110.0F);
        	
        	// controls
        	
        	mDivision = new TextView(ctx);
        	mDivision.setTextColor(0xff111111);
        	// Each text size is a fraction of the header height, converted back with unScaleFloat
        	// and cut by 10%. Integer division happens before the conversion.
        	mDivision.setTextSize(Utils.unScaleFloat(mHeight/5)*0.9f);
        	mDivision.setGravity(Gravity.LEFT);
        	
        	mModel = new TextView(ctx);
        	mModel.setTextColor(0xff111111);
        	mModel.setTextSize(Utils.unScaleFloat(mHeight/5)*0.9f);
        	mModel.setGravity(Gravity.LEFT);
        	
        	mStyle = new TextView(ctx);
        	mStyle.setTextColor(0xff111111);
        	mStyle.setTextSize(Utils.unScaleFloat(mHeight/7)*0.9f);
        	mStyle.setGravity(Gravity.LEFT);
        	
        	mPrice = new TextView(ctx);
        	mPrice.setTextColor(0xffffffff);
        	mPrice.setTextSize(Utils.unScaleFloat(mHeight/4)*0.9f);
        	mPrice.setGravity(Gravity.LEFT);
        	
        	mImage = new ImageView(ctx);
        	
        	// fill data
        	
        	mDivision.setText(StyleViewActivity.this.mDivision.getName());
        	mModel.setText(StyleViewActivity.this.mModel.getYear()+" "+StyleViewActivity.this.mModel.getName());
        	mStyle.setText(StyleViewActivity.this.mStyle.getName());
        	// Html.fromHtml renders the "MSRP" label smaller than the amount. The amount uses the
        	// same truncating format as PriceCell.
        	mPrice.setText(Html.fromHtml("<small>MSRP</small> "+String.format("$%,d", (int)StyleViewActivity.this.mStyle.getMsrp())));
        	mBaseImage = StyleViewActivity.this.mModel.getBitmap(ctx);
        	
        	updateControls();
        }
        
        /**
         * Clears the children and adds them again in a fixed order, with the image first.
         */
        private void updateControls() {
        	removeAllViews();
        	addView(mImage);
        	addView(mDivision);
        	addView(mModel);
        	addView(mStyle);
        	addView(mPrice);
        }
        
		/**
		 * The first pass scales the base picture to twice its height, with the height set to
		 * mHeight minus 20, so a 220 px header gives 400 by 200. It rounds the corners, then
		 * recycles the original and sets it to null so later passes skip this work. The header's
		 * own height is always mHeight, whatever the parent offers.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			
			if (mBaseImage!=null) {
				int imageHeight = mHeight-20;
				int imageWidth = 2*imageHeight;
				Bitmap bitmap = Utils.getResizedBitmap(mBaseImage, imageWidth, imageHeight);
				bitmap = Utils.getRoundedCornerBitmap(bitmap, Utils.scale(5.0F), false, false, false, false);
				mImage.setImageBitmap(bitmap);
				mBaseImage.recycle();
				mBaseImage = null;
			}
			
			// Every child is measured with the full width and height as upper limits. Layout then
			// positions them itself.
			mImage.measure(View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        	mDivision.measure(View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        	mModel.measure(View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        	mStyle.measure(View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        	mPrice.measure(View.MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        	
			setMeasuredDimension(w, mHeight);
		}

		/**
		 * The image sits at the top-left margin. The text column starts one margin to the right of
		 * it and stretches to the header's right edge.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			int x, y;
			
			x = Utils.scale(5.0F);
			y = Utils.scale(5.0F);
			mImage.layout(x, y, x+mImage.getMeasuredWidth(), y+mImage.getMeasuredHeight());
			
			x = 2*Utils.scale(5.0F)+mImage.getMeasuredWidth();
			y = 0;
			// The height the four texts leave free is split into fifths. With a 220 px header and
			// texts of 40, 40, 30 and 50 px, 60 px remain, so the gap is 12. The texts then start
			// at y = 0, 52, 104 and 146.
			int gap = (mHeight-mDivision.getMeasuredHeight()-mModel.getMeasuredHeight()-mStyle.getMeasuredHeight()-mPrice.getMeasuredHeight())/5;

			mDivision.layout(x, y, getMeasuredWidth(), y+mDivision.getMeasuredHeight());
			y+=mDivision.getMeasuredHeight()+gap;
			
			mModel.layout(x, y, getMeasuredWidth(), y+mModel.getMeasuredHeight());
			y+=mModel.getMeasuredHeight()+gap;
			
			mStyle.layout(x, y, getMeasuredWidth(), y+mStyle.getMeasuredHeight());
			y+=mStyle.getMeasuredHeight()+gap;

			mPrice.layout(x, y, getMeasuredWidth(), y+mPrice.getMeasuredHeight());
			y+=mPrice.getMeasuredHeight()+gap;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only an OK result from the option selector (request 109) is handled. Cancelled results
		// and other request codes change nothing.
		if (resultCode==RESULT_OK) {
	        switch (requestCode) { 
	        case 109: // option selector
	        	// Replaces the selection with the returned JSON. The database copy is updated only
	        	// if the car is in the garage. The tree is rebuilt so the prices and total update.
	        	mOptions = ModelSavedCarOption.fromJson(intent.getStringExtra("options"));
	        	if (isInGarage()) {
	        		mDb.mTblSavedCarOption.replace(mStyleId, mOptions);
	        	}
    			fillData();
	        	break;
	        }
		}
	}
	
}
