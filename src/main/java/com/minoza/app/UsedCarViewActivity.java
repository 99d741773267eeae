/*
 * Shows the details of one used car and lets the user act on it. onCreate rebuilds the car from a
 * database row id or from a JSON string, read from the saved state or else the launch extras. It
 * then builds a header with the car's picture and titles above a tree of grouped cells, and calls
 * fillData. fillData loads the car's style, refreshes the header, rebuilds every cell through
 * fillDataCells, and shows a loading dialog while the network service reports a request in
 * progress. A download-finished broadcast runs fillData again, and the garage cell saves or
 * deletes the car's row and rebuilds the cells.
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
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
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
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.TreeViewGroup.DefaultTreeItemView;
import com.minoza.app.controls.TreeViewGroup.ItemGroup;
import com.minoza.app.controls.TreeViewGroup.TreeItem;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelUsedCar;
import com.minoza.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedCarViewActivity extends Activity 
{
	/**
	 * Longest right-hand label a DetailsCell keeps; longer labels are cut to their last 23
	 * characters behind "...".
	 */
	private static final int MAX_CHAR_NUMBER = 23;

	/**
	 * Loading dialog opened by fillData while a network request runs; fillData dismisses the
	 * previous one first, and onDestroy dismisses it if still showing.
	 */
	ProgressDialog mProgress;
	ButtonHeader mHeader;
	StyleHeader mStyleHeader;
	TreeViewGroup mTree;
	FloatingButtonsLayout mContentView;

	AppPreferences mPrefs;
	ModelUsedCar mUsedCar;
	ModelStyle mStyle;
	/**
	 * JSON of the car; set when the car was opened from JSON, or built by getJSONCar when a car
	 * opened by row id is removed from the garage.
	 */
	String mJSONCar;
	/**
	 * Row id the car was opened with, or 0 when it came as JSON or its row was deleted here;
	 * onSaveInstanceState and the gallery cell choose their key by it.
	 */
	long mSavedUsedCarId;
	MainDbInterface mDb;
	
	/**
	 * Registered in onCreate for the download-finished action and unregistered in onDestroy; each
	 * broadcast rebuilds header and cells with fillData(false), posted to the UI thread since it
	 * touches views.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fillData(false);
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		boolean justStarted = false;
		// On first creation the launch extras are read with the same keys that onSaveInstanceState
		// writes, so both paths share the code below; justStarted later picks the flag passed to
		// the style lookup.
		if(savedInstanceState == null){
			justStarted = true;
			savedInstanceState = getIntent().getExtras();
		}
		// A row id takes precedence over JSON when both keys are present.
		if(savedInstanceState.containsKey("usedCarDbId")){
			mSavedUsedCarId = savedInstanceState.getLong("usedCarDbId");
			mUsedCar = mDb.mTblUsedCar.get(mSavedUsedCarId);
		}else{
			try {
				// A parse failure is only logged.
				mJSONCar = savedInstanceState.getString("usedCarJsonObject");
				JSONObject usedCar = new JSONObject(mJSONCar);
				if(usedCar!=null){
					mUsedCar = new ModelUsedCar(usedCar);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//Header
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_details));
		mStyleHeader = new StyleHeader(this);
		LinearLayout headerContainer = new LinearLayout(this);//header container
		headerContainer.setOrientation(LinearLayout.VERTICAL);//header container
		headerContainer.addView(mHeader);//header container,  title header
		headerContainer.addView(mStyleHeader);//header container, style header 
		//Layout
		mTree = new TreeViewGroup(this);//detail treeview
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mTree.setStyle(1);
		mTree.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout parent = new LinearLayout(this);//parent
		parent.addView(mTree);//parent, detail treeview
		// No floating buttons are passed; the header container with the title and style header
		// sits above the parent that holds the tree.
		mContentView = new FloatingButtonsLayout(this, parent, (Button [])null);//content
		mContentView.setHeader(headerContainer);//content, header = headerContainer
		parent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);//content
		parent.setPadding(0, 0, 0, 0);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
		// Reports this screen view to the application's analytics tracker.
		Tracker tracker = ((MinoZa) getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
		tracker.setScreenName("UsedCarViewActivity");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// Only the first creation passes true, which fillData hands on to the style table lookup.
		if(justStarted)fillData(true);
		else fillData(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgress != null && mProgress.isShowing())mProgress.dismiss();
		// unregisterReceiver throws when the receiver is not registered; any exception here is
		// only logged so destruction completes.
		try{ unregisterReceiver(mDataUpdateReceiver); }catch(Exception e){ e.printStackTrace(); }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An id of 0 marks a car that did not come from the database, or was removed from the
		// garage here, so the JSON is saved so that the same car can be rebuilt.
		if(mSavedUsedCarId!=0L)outState.putLong("usedCarDbId", mSavedUsedCarId);
		else outState.putString("usedCarJsonObject",mJSONCar);
	}

	/**
	 * Tree cell that draws an extra gray text on top of the default cell drawing, placed either
	 * against the right edge or at a third of the width.
	 */
	class DetailsCell extends DefaultTreeItemView 
	{
		String mDetailsLabel;
		boolean mPositionCenter;
		/**
		 * Copied from the inherited mDetailsPaint so the gray color set below leaves the original
		 * paint unchanged.
		 */
		Paint mPaint = new Paint(mDetailsPaint);
		
		public DetailsCell(Context ctx) {
			super(ctx, null);
			mPaint.setColor(0xff666666);
		}

		@Override
		public void setRightLabel(String label) {
			mDetailsLabel = label;
			// Example: a 30-character label becomes "..." plus its last 23 characters, 26
			// characters in all.
			int len = mDetailsLabel.length();
			// keep only the tail of long labels
			if(len > MAX_CHAR_NUMBER){
				mDetailsLabel = "..." + mDetailsLabel.substring(len - MAX_CHAR_NUMBER);
			}
		}
		
		public void labelAlignCenter(boolean center){
			mPositionCenter = center;
		}

		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);
			if(mDetailsLabel != null){
				FontMetrics labelMetrics = mPaint.getFontMetrics();
				int xPos;
				// Right-aligned text ends 25 scaled units before the right edge; the "center" mode
				// starts the text at one third of the width rather than truly centering it.
				if(!mPositionCenter)xPos = getWidth() - Utils.getAdvance(mPaint, mDetailsLabel) - Utils.scale(25);
				else xPos = getWidth()/3;
				// Baseline halfway down after adding text size minus descent; e.g. height 88, text
				// size 30, descent 8 gives (88 + 30 - 8) / 2 = 55.
				int yPos = (int)((getHeight() + mPaint.getTextSize() - labelMetrics.descent) / 2);
				c.drawText(mDetailsLabel, xPos, yPos, mPaint);
			}
		}
	}
	
	/**
	 * Fixed-height header with the car picture on the left and three white bold lines beside it;
	 * update reads the activity's mUsedCar, so it must run after the car is loaded.
	 */
	public class StyleHeader extends ViewGroup {
		int mHeight;
		TextView mYearAndDivision;
		TextView mModelAndTrim;
		TextView mStockNumber;
		ImageView mImage;

		public StyleHeader(Context ctx) {
			super(ctx);

			setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background));
			// Text sizes below derive from this height: a fifth of it for the two title lines and
			// a sixth for the stock number, passed through Utils.unScaleFloat and reduced by 10
			// percent.
			mHeight = Utils.scale(90); 
			
			mYearAndDivision = new TextView(ctx);
			mYearAndDivision.setTextColor(0xffffffff);
			mYearAndDivision.setTextSize(Utils.unScaleFloat((mHeight/5)) * 0.9f);
			mYearAndDivision.setTypeface(Typeface.DEFAULT_BOLD);
			mYearAndDivision.setEllipsize(TruncateAt.END);
			mYearAndDivision.setGravity(Gravity.LEFT);
			
			mModelAndTrim = new TextView(ctx);
			mModelAndTrim.setTextColor(0xffffffff);
			mModelAndTrim.setTextSize(Utils.unScaleFloat((mHeight/5)) * 0.9f);
			mModelAndTrim.setTypeface(Typeface.DEFAULT_BOLD);
			mModelAndTrim.setEllipsize(TruncateAt.END);
			mModelAndTrim.setGravity(Gravity.LEFT);
			
			mStockNumber = new TextView(ctx);
			mStockNumber.setTextColor(0xffffffff);
			mStockNumber.setTextSize(Utils.unScaleFloat((mHeight/6)) * 0.9f);
			mStockNumber.setTypeface(Typeface.DEFAULT_BOLD);
			mStockNumber.setEllipsize(TruncateAt.END);
			mStockNumber.setGravity(Gravity.LEFT);
			
			mImage = new ImageView(ctx);

			updateControls();
		}

		private void updateControls(){
			// Clearing first keeps repeated calls from adding the same children twice; the image
			// is added first, before the three texts.
			removeAllViews();
			addView(mImage);
			addView(mYearAndDivision);
			addView(mModelAndTrim);
			addView(mStockNumber);
		}

		public void update(){
			ModelUsedCar usedCar = mUsedCar;
			mYearAndDivision.setText(usedCar.getYear() + " " + usedCar.getMake());
			mModelAndTrim.setText(usedCar.getModel() + " " + usedCar.getTrim());
			mStockNumber.setText(getString(R.string.label_stock_number) + ": " + usedCar.getStockNumber());

			Context ctx = getContext();
			// The picture is scaled to a fixed height keeping its aspect ratio; e.g. a 320x240
			// bitmap at height 80 gives scale 0.333 and width 106 after truncation.
			Bitmap bmp = usedCar.getBitmap(ctx);
			if(bmp != null){
				int height = Utils.scale(80);
				int iconWidth = bmp.getWidth();
				int iconHeight = bmp.getHeight();
				float scale = (height /(float)(iconHeight));
				iconWidth = (int)(iconWidth * scale);
				Bitmap bmpNew = Bitmap.createScaledBitmap(bmp, iconWidth, height, true);
				Drawable image = new BitmapDrawable(ctx.getResources(), bmpNew);
				mImage.setImageDrawable(image);
			}
			else{		
				// Used whenever the car has no bitmap yet.
				mImage.setImageResource(R.drawable.placeholder);
			}			
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			
			// The text widths subtract the image width just measured.
			mImage.measure(
					MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.AT_MOST));

			mYearAndDivision.measure(
					MeasureSpec.makeMeasureSpec(widthSpecSize - mImage.getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.AT_MOST));
			
			mModelAndTrim.measure(
					MeasureSpec.makeMeasureSpec(widthSpecSize - mImage.getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.AT_MOST));
			
			mStockNumber.measure(
					MeasureSpec.makeMeasureSpec(widthSpecSize - mImage.getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.AT_MOST));
			
			// The height is always mHeight whatever the parent offers; the width takes the full
			// spec size.
			setMeasuredDimension(widthSpecSize, mHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// A margin of 5 scaled units around the image; the text column starts after the image
			// plus two margins, and the first line two margins from the top.
			int xPos = Utils.scale(5); 
			int yPos = xPos;
			mImage.layout(xPos, yPos, xPos + mImage.getMeasuredWidth(), yPos + mImage.getMeasuredHeight());

			int x = xPos*2 + mImage.getMeasuredWidth();
			int y = xPos*2; 
			// A fifth of the height left after the three lines goes between lines; e.g. height 90
			// and lines of 20, 20 and 17 give (90 - 57) / 5 = 6.
			int spaceBetween = (mHeight - mYearAndDivision.getMeasuredHeight() 
					- mModelAndTrim.getMeasuredHeight() - mStockNumber.getMeasuredHeight())/5;

			mYearAndDivision.layout(
					x, y , 
					getMeasuredWidth(), y + mYearAndDivision.getMeasuredHeight());

			y += mYearAndDivision.getMeasuredHeight() + spaceBetween;

			mModelAndTrim.layout(
					x, y, 
					getMeasuredWidth(), y + mModelAndTrim.getMeasuredHeight());

			y += mModelAndTrim.getMeasuredHeight() + spaceBetween;

			mStockNumber.layout(
					x, y,
					getMeasuredWidth(), y + mStockNumber.getMeasuredHeight());

			y += mStockNumber.getMeasuredHeight() + spaceBetween;
		}   	  
	}

	/**
	 * Creates a DetailsCell, links it with its TreeItem in both directions and appends the item to
	 * the group. The disclosure arrow wins over accessoryOther, an iconRes of 0 means no icon, and
	 * a null listener makes the cell unclickable.
	 */
	private DetailsCell addItem(ItemGroup group, int nameRes, int iconRes, boolean accessoryDisclosure, Drawable accessoryOther, OnClickListener onClick){
		DetailsCell cell = new DetailsCell(this);
		TreeItem item = new TreeItem(this, cell);
		cell.setTreeItem(item);
		cell.setLabel(nameRes);
		if(accessoryDisclosure)
			cell.setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
		else if(accessoryOther != null)
			cell.setAccessoryView(accessoryOther);
		if(iconRes != 0)cell.setIcon(iconRes);
		if(onClick != null)cell.setOnClickListener(onClick);
		else cell.setClickable(false);
		group.getItems().add(item);
		return cell;
	}

	/**
	 * The style is loaded before the header and cells are rebuilt; the old dialog is dismissed
	 * before a new one may open, and dialog errors are swallowed.
	 */
	private void fillData(boolean fullRequest){		
		mStyle = mDb.mTblStyle.get(mUsedCar.getStyleID(), fullRequest);
		mStyleHeader.update();
		fillDataCells();
		if(mProgress != null){
			try{mProgress.dismiss();}
			catch(Exception e){}
		}
		try{if(MinoZa.getNetService().isRequestInProgress())
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
		}catch(Exception e){}
	}
	
	/**
	 * Resets the tree, then adds groups with ids 0, 1, 2 and so on: details, colors, media,
	 * mileage, garage, pricing, a button group and an empty last group, followed by one commit. It
	 * is run on every fillData and after each garage change.
	 */
	private void fillDataCells(){//if u need to refresh only part of cells need rewrite a bit

		mTree.reset();
		long id = 0;
		ItemGroup group;

		group = mTree.addGroup(id, "" + id);
		id++;
		group
		.setDefaultHeader(getString(R.string.style_label_details))
		.mHeaderView.mTextPaint.setColor(Color.BLACK);
		addItem(group, R.string.style_label_details_summary, 0, true, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UsedCarViewActivity.this, StyleSummaryViewActivity.class);
				i.putExtra("styleId", mUsedCar.getStyleID());
				startActivityForResult(i, 105);
			}
		});	

		addItem(group, R.string.style_label_details_description, 0, true, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UsedCarViewActivity.this, StyleDescriptionViewActivity.class);
				i.putExtra("styleId", mUsedCar.getStyleID());
				startActivityForResult(i, 106);
			}
		});

		addItem(group, R.string.style_label_details_features, 0, true, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UsedCarViewActivity.this, StyleStandardViewActivity.class);
				i.putExtra("styleId", mUsedCar.getStyleID());
				startActivityForResult(i, 107);
			}
		});
		addItem(group, R.string.label_carfax_report, 0, true, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the car's report address in whatever app handles ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUsedCar.getCarFaxReportURL())));
			}
		});

		group = mTree.addGroup(id, "" + id);
		id++;
		group
		.setDefaultHeader(getString(R.string.style_label_details_color))
		.mHeaderView.mTextPaint.setColor(Color.BLACK);
		// The accessory is a rectangle painted from the color name; the right label shows the
		// name, or the short not-available string when the name is empty or the literal "null".
		DetailsCell cell = addItem(group, R.string.label_exterior, 0, false, getColoredRect(mUsedCar.getColorExt()), null);
		cell.labelAlignCenter(true);
		cell.setRightLabel(!mUsedCar.getColorExt().equals("") 
				&& !mUsedCar.getColorExt().equals("null")? mUsedCar.getColorExt() : getString(R.string.label_not_available_short));
		cell = addItem(group, R.string.label_interior, 0, false, getColoredRect(mUsedCar.getColorInt()), null);
		cell.labelAlignCenter(true);
		cell.setRightLabel(!mUsedCar.getColorInt().equals("") 
				&& !mUsedCar.getColorInt().equals("null")? mUsedCar.getColorInt() : getString(R.string.label_not_available_short));

		group = mTree.addGroup(id, "" + id);
		id++;
		group
		.setDefaultHeader(getString(R.string.style_label_media))
		.mHeaderView.mTextPaint.setColor(Color.BLACK);
		addItem(group, R.string.style_label_media_gallery, R.drawable.button_gallery, true, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UsedCarViewActivity.this, UsedCarGalleryViewActivity.class);
				// The gallery gets the same kind of key this screen uses; after a garage removal
				// mJSONCar is set, so JSON is passed.
				if(mJSONCar!=null)i.putExtra("usedCarJsonObject", mJSONCar);
				else i.putExtra("usedCarDbId", mSavedUsedCarId);
				startActivity(i);
			}
		});	
		
		group = mTree.addGroup(id, "" + id);
		id++;
		group
		.setDefaultHeader(getString(R.string.label_compare_mileage))
		.mHeaderView.mTextPaint.setColor(Color.BLACK);
		cell = addItem(group, R.string.label_miles_capt, 0, false, null, null);
		// Grouped digits in the default locale, e.g. 45230 miles shows as "45,230".
		cell.setRightLabel(String.format("%,d", mUsedCar.getMiles()));
		
		addItem(group, R.string.label_fuel_economy, 0, true, null, 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UsedCarViewActivity.this, FuelEconomyActivity.class);
				i.putExtra("styleId", mUsedCar.getStyleID());
				startActivityForResult(i, 312);
			}
		});

		group = mTree.addGroup(id, "" + id);
		id++;
		group
		.setDefaultHeader(getString(R.string.style_label_my_garage))
		.mHeaderView.mTextPaint.setColor(Color.BLACK);

		addItem(group, R.string.style_label_my_garage_compare, 0, false, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing needs a current vehicle in the preferences; without one only an alert
				// is shown.
				ModelCurrentVehicle vehicle = mPrefs.getCurrentVehicle();
				if (vehicle == null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(UsedCarViewActivity.this);
					dialog.setTitle(R.string.alert_title_no_current_vehicle);
					dialog.setMessage(R.string.alert_no_current_vehicle);
					dialog.setPositiveButton(R.string.button_ok, null);
					dialog.show();
				} else {
					Intent i = new Intent(UsedCarViewActivity.this, CompareAdvantageActivity.class);
					i.putExtra("selection1", mUsedCar.getStyleID());
					i.putExtra("keySelectionImageUrl1", mUsedCar.getFirstIconURL());
					i.putExtra("selection2", 0);
					startActivityForResult(i, 401);
				}
			}
		});	
		
		// The label is chosen when the cells are built; clicking rebuilds the cells, so it flips
		// between add and remove.
		addItem(group, isInGarage()? 
				R.string.style_label_my_garage_remove : R.string.style_label_my_garage_add, 0, false, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInGarage()) {
					// Resetting the id to 0 makes isInGarage() false for the rebuilt cells. A car
					// opened by its row id is kept as JSON from now on, as the row is gone.
					mDb.mTblUsedCar.delete(mUsedCar.getId());
					mUsedCar.setId(0L);
					if(mJSONCar == null)mJSONCar = getJSONCar();
					mSavedUsedCarId = 0L;
				} else {
					mDb.mTblUsedCar.save(mUsedCar);
				}
				fillDataCells();
			}
		});

		group = mTree.addGroup(id, "" + id);
		id++;
		group
		.setDefaultHeader(getString(R.string.style_label_pricing))
		.mHeaderView.mTextPaint.setColor(Color.BLACK);		
		
		DetailsCell priceCell = addItem(group, R.string.label_dealers_internet_price, R.drawable.price_info, false, null, 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed state is cleared and a redraw posted so the cell does not stay
				// highlighted behind the dialog.
				v.setPressed(false);
				v.postInvalidate();
				callMinoZa(UsedCarViewActivity.this, R.string.alert_price_info);
			}
		});
		
		// The price is truncated to an int; above 500 it shows as, e.g., "$18,995" for 18995, and
		// 500 or less shows "Call".
		int price = (int) mUsedCar.getPrice();
		if(price > 500){
			priceCell.setRightLabel(String.format("$%,d", price));
		}else{
			priceCell.setRightLabel("Call");
		}
		
		group = mTree.addGroup(id, "" + id);
		id++;
		group.setDefaultHeader(null);
		
		// A label-less cell drawn as a button: its background is the drawable, its width is forced
		// to the drawable's intrinsic width and its label paint is white.
		DefaultTreeItemView buttonPrice = addItem(group, 0, 0, false, null,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setPressed(false);
				v.postInvalidate();
				callMinoZa(UsedCarViewActivity.this, R.string.alert_call_group_cars);
			}
		});
		
		Drawable clearButton = getResources().getDrawable(R.drawable.button_guaranteed_low_price);
		buttonPrice.setBgDrawable(clearButton);
		buttonPrice.setCustomBackground(true);
		buttonPrice.setForceWidth(clearButton.getIntrinsicWidth());
		buttonPrice.getLabelPaint().setColor(Color.WHITE);
		
		// An empty group without header closes the tree before the single commit.
		group = mTree.addGroup(id, "" + id);
		id++;
		group.setDefaultHeader(null);
		mTree.commit();
	}
	
	/**
	 * Drawable that looks the color up on every draw and draws nothing when the name matches no
	 * known color. It draws a black rectangle, then the color inset by one scaled unit, leaving a
	 * black frame; it is vertically centered in a cell of 44 scaled units plus one, e.g. (45 - 30)
	 * / 2 = 7.5.
	 */
	private Drawable getColoredRect(final String colorName){
		return new Drawable() {
			
			@Override
			public void setColorFilter(ColorFilter cf) { }
			
			@Override
			public void setAlpha(int alpha) { }
			
			@Override
			public int getOpacity() { return 0; }
			
			@Override
			public void draw(Canvas canvas) {
				Paint carColor = getColorPaint(colorName);
				if(carColor != null){
					float rectWidth = Utils.scaleFloat(60);
					float rectHeight = Utils.scale(30);
					float cellHeight = Utils.scaleFloat(44) + 1;
					float xMargin = Utils.scale(20);
					float yMargin = (cellHeight - rectHeight)/2;
					Paint frame = new Paint();
					frame.setColor(Color.BLACK);
					canvas.drawRect(mTree.getWidth() - (xMargin + rectWidth), yMargin,
							mContentView.getWidth() - xMargin, cellHeight - yMargin, frame);
					int frameWidth = Utils.scale(1);
					canvas.drawRect(mTree.getWidth() - (xMargin + rectWidth) + frameWidth, yMargin + frameWidth, 
							mContentView.getWidth() - xMargin - frameWidth, cellHeight - yMargin - frameWidth, carColor);
				}
			}
		};
	}
	
	// falls back to the first word of the name that is a known color
	private Paint getColorPaint(String color){
		// Lowercased to match the map's keys; e.g. "Dark Blue Metallic" is no key, so its words
		// are tried in order and "dark" maps to black before "blue" is reached.
		color = color.toLowerCase();
		Map<String, Paint> colorMap = getColors();
		if(!colorMap.containsKey(color)){
			String colors[] = color.split(" ");
			for(int i=0; i<colors.length; i++){
				if(colorMap.containsKey(colors[i])){
					return colorMap.get(colors[i]);
				}
			}
			return null;
		}
		return colorMap.get(color);
	}
	
	/**
	 * Built anew on each call with 16 lowercase names, each with its own Paint; "dark" maps to
	 * black, the same as "black".
	 */
	private Map<String, Paint> getColors(){
		Map<String, Paint> color = new HashMap<String, Paint>();
		Paint c;
		
		c = new Paint(); c.setColor(Color.BLACK);
		color.put("black", c);
		
		c = new Paint(); c.setColor(Color.BLUE);
		color.put("blue", c);

		c = new Paint(); c.setColor(Color.CYAN);
		color.put("cyan", c);

		c = new Paint(); c.setColor(Color.GRAY);
		color.put("gray", c);

		c = new Paint(); c.setColor(Color.GREEN);
		color.put("green", c);

		c = new Paint(); c.setColor(Color.MAGENTA);
		color.put("magenta", c);

		c = new Paint(); c.setColor(Color.RED);
		color.put("red", c);

		c = new Paint(); c.setColor(Color.YELLOW);
		color.put("yellow", c);

		c = new Paint(); c.setColor(Color.WHITE);
		color.put("white", c);

		c = new Paint(); c.setARGB(255, 255, 165, 0);
		color.put("orange", c);

		c = new Paint(); c.setARGB(255, 139, 69, 19);
		color.put("brown", c);

		c = new Paint(); c.setARGB(255, 217, 217, 25);
		color.put("gold", c);

		c = new Paint(); c.setARGB(255, 230, 232, 250);
		color.put("silver", c);

		c = new Paint(); c.setARGB(255, 222, 184, 135);
		color.put("beige", c);

		c = new Paint(); c.setARGB(255, 116, 125, 125);
		color.put("charcoal", c);

		c = new Paint(); c.setColor(Color.BLACK);
		color.put("dark", c);

		return color;
	}
	
	/**
	 * The car as the server's JSON object, which the JSON constructor of ModelUsedCar reads back.
	 */
	private String getJSONCar(){
		// Used when a car opened by row id is removed from the garage, so the state save and the
		// gallery can rebuild it from JSON. The location is written as [lon, lat]; on a JSON error
		// the fields put so far are returned.
		JSONObject car = new JSONObject();
		try{
			car.put(ModelUsedCar.JSON_DESCRIPTION, mUsedCar.getCarDescription());
			car.put(ModelUsedCar.JSON_COL_EXT, mUsedCar.getColorExt());
			car.put(ModelUsedCar.JSON_COL_INT, mUsedCar.getColorInt());
			car.put(ModelUsedCar.JSON_ENGINE, mUsedCar.getEngine());
			car.put(ModelUsedCar.JSON_IMAGES_URLS, mUsedCar.getImagesURLs());
			car.put(ModelUsedCar.JSON_MAKE, mUsedCar.getMake());
			car.put(ModelUsedCar.JSON_MODEL, mUsedCar.getModel());
			car.put(ModelUsedCar.JSON_STOCK_NUMBER, mUsedCar.getStockNumber());
			car.put(ModelUsedCar.JSON_TRANS, mUsedCar.getTrans());
			car.put(ModelUsedCar.JSON_TRIM, mUsedCar.getTrim());
			car.put(ModelUsedCar.JSON_VIN, mUsedCar.getVin());
			car.put(ModelUsedCar.JSON_YEAR, mUsedCar.getYear());
			car.put(ModelUsedCar.JSON_CARFAX_REP, mUsedCar.getCarFaxReportURL());
			car.put(ModelUsedCar.JSON_LOCATION, new JSONArray().put(mUsedCar.getLon()).put(mUsedCar.getLat()));
			car.put(ModelUsedCar.JSON_MILES, mUsedCar.getMiles());
			car.put(ModelUsedCar.JSON_PRICE, mUsedCar.getPrice());
			car.put(ModelUsedCar.JSON_STYLE_ID, mUsedCar.getStyleID());
		}catch(JSONException e){ e.printStackTrace(); }
		return car.toString();
	}
	
	private boolean isInGarage() {
		// Asks the table about the car's current id, which the garage removal resets to 0.
		return mDb.mTblUsedCar.isSaved(mUsedCar.getId());
	}
	
	/**
	 * Static so any activity can use it: Cancel closes the alert, and Call opens the dialer with a
	 * fixed number through ACTION_DIAL, which shows the number without placing the call. Any
	 * exception, such as no app handling the intent, is swallowed.
	 */
	public static void callMinoZa(final Activity ctx, int messageId){
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setMessage(messageId);
		alert.setNegativeButton(R.string.button_cancel, null);
		alert.setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "8005550100", null)));
				} catch (Exception e) {
				}
			}
		});
		alert.show();
	}

}
