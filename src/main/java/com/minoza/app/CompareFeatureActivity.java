/*
 * Shows two vehicle styles side by side as rows of a tree view: a header with pictures and names,
 * then general, engine, mileage and technical sections. The two style ids come from saved state or
 * the intent extras, and an id of 0 stands for the current vehicle kept in preferences. An image
 * URL extra marks that side as a used car, whose picture comes from the URL and whose name comes
 * from the used-model table. fillData rebuilds the whole tree, first from onCreate with download
 * true, then without download each time the download-finished broadcast arrives. While a network
 * request is in progress a progress dialog covers the screen, and each rebuild dismisses it first.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.drawable.BoundedColorDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelTechSpec;
import com.minoza.app.model.UsedModel;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class CompareFeatureActivity extends Activity {
	MainDbInterface mDb;
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	TreeViewGroup mTree;
	
	AppPreferences mPrefs;
	ProgressDialog mProgress;
	
	/**
	 * Left (position 0) and right (position 1) style ids; 0 means the current vehicle, which every
	 * lookup method below resolves through preferences.
	 */
	long mStyle1Id;
	long mStyle2Id;
	
	/**
	 * Set only when the matching image URL key is in the bundle, and they switch getImage and
	 * getModelName to the used-car path for that position; onSaveInstanceState writes the URLs
	 * back only when non-null, so the flags survive recreation.
	 */
	boolean mFirstCarUsed;
	boolean mSecondCarUsed;
	String mImageURL1;
	String mImageURL2;

	/**
	 * Rebuilds the screen with download false each time the download-finished broadcast arrives;
	 * runOnUiThread makes sure the view work runs on the UI thread.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		
		// Saved state wins over the intent extras; one of the two must be non-null because b is
		// read right away.
		Bundle b = savedInstanceState;
		
		if (b == null)
			b = getIntent().getExtras();
		
		// Bundle.getLong returns 0 for a missing key, which the rest of the class reads as the
		// current vehicle.
		mStyle1Id = b.getLong("selection1");
		mStyle2Id = b.getLong("selection2");
		
		
		if(b.containsKey("keySelectionImageUrl1")){
			mFirstCarUsed = true;
			mImageURL1 = b.getString("keySelectionImageUrl1");
		}		
		
		if(b.containsKey("keySelectionImageUrl2")){
			mSecondCarUsed = true;
			mImageURL2 = b.getString("keySelectionImageUrl2");
		}		

		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_compare));
		

        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(Color.WHITE);
        
        LinearLayout parent = new LinearLayout(this);
        parent.addView(mTree);
        
        mContentView = new FloatingButtonsLayout(this,  parent, (Button[])null);
        mContentView.setHeader(mHeader);
        
        parent.setBackgroundColor(Color.WHITE);
        setContentView(mContentView);		
        
        parent.setPadding(0, 0, 0, 0);
    
        // Registered before the first fillData so a download it starts is picked up on completion;
        // it is unregistered in onDestroy.
        registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
        fillData(true);
        }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("selection1", mStyle1Id);
		outState.putLong("selection2", mStyle2Id);
		
		if(mImageURL1 != null){
			outState.putString("keySelectionImageUrl1", mImageURL1);
		}

		if(mImageURL2 != null){
			outState.putString("keySelectionImageUrl2", mImageURL2);
		}


	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unregisterReceiver throws if the receiver is not registered; the exception is only
		// printed.
		try{
			unregisterReceiver(mDataUpdateReceiver);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(mProgress != null){
			try{
				mProgress.dismiss();
			} catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Maps 0 to the current vehicle's style id and leaves any other id as is, e.g. 0 becomes the
	 * id from preferences and 1234 stays 1234.
	 */
	public long adjustStyleId(long styleId){
		if(styleId == 0){
			return mPrefs.getCurrentVehicle().getStyleId();
		}
		
		return styleId;
	}
	
	/**
	 * Clears and refills the tree from scratch, so it can run any number of times; any earlier
	 * progress dialog is dismissed first so refreshes do not stack dialogs.
	 */
	public void fillData(boolean download){
		
		if(mProgress != null){
			try{
				mProgress.dismiss();
			} catch(Exception ex){
				
			}
		}
		
		mTree.reset();
		
		// Group -1 holds one header row with both pictures and names; the sections below are
		// numbered 1 to 4 in the order they are shown.
		TreeViewGroup.ItemGroup headerGroup = mTree.getGroup(-1);
		
		HeaderCell headerCell = new HeaderCell(this, mStyle1Id, mStyle2Id); 
		TreeViewGroup.TreeItem headerItem = new TreeViewGroup.TreeItem(this, headerCell);

		headerGroup.getItems().add(headerItem);
		
		
		TreeViewGroup.ItemGroup generalGroup = mTree.getOrAddGroup(getString(R.string.label_compare_general), 1, "1");
		addItem(generalGroup, R.string.label_compare_description, getDescription(mStyle1Id), getDescription(mStyle2Id));
		addItem(generalGroup, R.string.label_compare_msrp, getPrice(mStyle1Id), getPrice(mStyle2Id));

		// Tech-spec lists need the real style id, so 0 is resolved here; getDescription and
		// getPrice resolve 0 themselves.
		Vector<ModelTechSpec>	style1Spec = mDb.mTblTechSpec.getList(adjustStyleId(mStyle1Id), download);
		Vector<ModelTechSpec>	style2Spec = mDb.mTblTechSpec.getList(adjustStyleId(mStyle2Id), download);

		TreeViewGroup.ItemGroup engineGroup = mTree.getOrAddGroup(getString(R.string.label_compare_engine), 2, "2");
		
		// The last argument is the tech-spec id looked up in both lists; the label id only sets
		// the row caption.
		addTechSpecItem(engineGroup, R.string.label_compare_engine_type, style1Spec, style2Spec, 41);
		addTechSpecItem(engineGroup, R.string.label_compare_displacement, style1Spec, style2Spec, 42);
		addTechSpecItem(engineGroup, R.string.label_compare_fuel_system, style1Spec, style2Spec, 43);
		
		
		// The variable is reused for the mileage and technical sections; rows already added stay
		// in the general group.
		generalGroup = mTree.getOrAddGroup(getString(R.string.label_compare_mileage), 3, "3");
		
		addTechSpecItem(generalGroup, R.string.label_compare_fe_hwy, style1Spec, style2Spec, 27);
		addTechSpecItem(generalGroup, R.string.label_compare_fe_city, style1Spec, style2Spec, 26);
		addTechSpecItem(generalGroup, R.string.label_compare_fe_combined, style1Spec, style2Spec, 25);

		generalGroup = mTree.getOrAddGroup(getString(R.string.label_compare_technical), 4, "4");
		
		addTechSpecItem(generalGroup, R.string.label_compare_fuel_tank, style1Spec, style2Spec, 206);
		
		
		// Called once after every group is filled.
		mTree.commit();
		
		// Shows an indeterminate, non-cancelable dialog while the net service still has a request
		// running; the rebuild triggered by the next broadcast dismisses it. Any exception here is
		// ignored.
		try{
			if(MinoZa.getNetService().isRequestInProgress())
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
		} catch(Exception ex){}
	}
	
	/**
	 * Builds one row from the same tech-spec id in both lists; each side gets the not-available
	 * label when the spec is missing, otherwise its value with the unit appended after a space
	 * unless the value is "N/A" or the unit is null or empty. Example: value "19.0" with unit
	 * "gal" gives "19.0 gal", while "N/A" with a unit stays "N/A".
	 */
	void addTechSpecItem(TreeViewGroup.ItemGroup section, int labelId, Vector<ModelTechSpec> specs1, Vector<ModelTechSpec> specs2, long techSpecId){
		ModelTechSpec spec = StyleSummaryViewActivity.getSpecById(specs1, techSpecId);
		String value = null;
		String unit = null;
		
		if(spec == null){
			value = getString(R.string.label_not_available);
		} else {
			value = spec.getValue();
		}
		
		if(!value.equals("N/A") && spec != null && spec.getUnit() != null && spec.getUnit().length() != 0){
			unit = spec.getUnit();
			value += " " + unit;
		}
		
		// The first side's text is kept here because spec and value are reused for the second
		// list.
		String sValue1 = value;
		
		spec = StyleSummaryViewActivity.getSpecById(specs2, techSpecId);

		if(spec == null){
			value = getString(R.string.label_not_available);
		} else {
			value = spec.getValue();
		}
		
		if(!value.equals("N/A") && spec != null && spec.getUnit() != null && spec.getUnit().length() != 0){
			unit = spec.getUnit();
			value += " " + unit;
		}
		
		String sValue2 = value;
		addItem(section, labelId, sValue1, sValue2);
	}
	
	/**
	 * Wraps the two strings in a CompareCell and appends it to the section; it becomes visible
	 * when fillData commits the tree.
	 */
	void addItem(TreeViewGroup.ItemGroup section, int labelId, String value1, String value2){
		
		CompareCell cell = new CompareCell(this, labelId, value1, value2); 
		TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this, cell);
		
		section.getItems().add(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Id 0 is checked first, so the current vehicle wins over the used-car flags; it uses its
	 * cached style image or a white box of scaled size 132 by 66. Used-car sides load from their
	 * URL, and other styles use the model icon. A missing style finishes the activity and returns
	 * null.
	 */
	public Drawable getImage(long styleId, int position){
		Drawable icon = null;
		
		if (styleId == 0){
			ModelCurrentVehicle vehicle = mPrefs.getCurrentVehicle();
			Bitmap image = mDb.mTblStyleImageCache.get(vehicle.getStyleId(), true);
			if(image != null){
				icon = new BitmapDrawable(image);
			} else {
				icon = new BoundedColorDrawable(Color.WHITE);
				((BoundedColorDrawable)icon).setIntrinsicSize(Utils.scale(132.0f), Utils.scale(66.0f));
			}
		} else if(mFirstCarUsed && position == 0){
			icon = getDrawableForUrl(mImageURL1);
		} else if(mSecondCarUsed && position == 1){
			icon = getDrawableForUrl(mImageURL2);
		} else {
			ModelStyle style = mDb.mTblStyle.get(styleId);
			if (style == null)
				finish();
			else{
				ModelModel model = mDb.mTblModel.get(style.getModelId());
				if (model != null)
					icon = model.getIcon(this);
				// A missing model row or a picture not cached yet gets the same white box as the
				// current vehicle, so the header row can still be measured.
				if (icon == null){
					icon = new BoundedColorDrawable(Color.WHITE);
					((BoundedColorDrawable)icon).setIntrinsicSize(Utils.scale(132.0f), Utils.scale(66.0f));
				}
			}
		}
		
		return icon;
	}
	
	/**
	 * Scales the cached bitmap to width Utils.scale(130) and keeps its aspect ratio; if that size
	 * is 260, a 400 by 300 bitmap gives scale 0.65 and becomes 260 by 195. A bitmap that is not
	 * cached gives the placeholder drawable.
	 */
	private Drawable getDrawableForUrl(String imageUrl){
		Drawable icon;
		ImageCache cache = new ImageCache(this);
		Bitmap b = cache.getImageAsBitmap(imageUrl, false);
		if(b != null){
			int size = Utils.scale(130); 
			float sizeW = b.getWidth();
			float scale = (size / sizeW);
			Bitmap b2 = Bitmap.createScaledBitmap(b, size, (int)(b.getHeight() * scale), true);
			icon = new BitmapDrawable(getResources(), b2);					
		}
		else{
			icon = getResources().getDrawable(R.drawable.placeholder);
		}	
		return icon;
	}
	
	/**
	 * Builds "year division model" for the given side; used-car positions read the used-model
	 * table, other styles the model table. A missing style returns null and finishes the activity,
	 * and a missing model gives an empty string.
	 */
	public String getModelName(long styleId, int position){
		String name;

		if (styleId == 0){
			ModelCurrentVehicle vehicle = mPrefs.getCurrentVehicle();
			name = vehicle.getYear() + " " + vehicle.getDivision() + " " + vehicle.getModel();
		} else {
			ModelStyle style = mDb.mTblStyle.get(styleId);
			if (style == null){
				name = null;
				finish();
			}
			else{
				if((mFirstCarUsed && position == 0) || (mSecondCarUsed && position == 1)){
					UsedModel usedModel = mDb.mTblUsedModel.get(style.getModelId());
					// A missing used model or division leaves the name empty, as a missing model
					// does below.
					ModelDivision division = (usedModel == null ? null : mDb.mTblDivision.get(usedModel.getDivisionId()));
					
					if (division == null)
						name = "";
					else
						name = usedModel.getYear() + " " + division.getName() + " " + usedModel.getName();
				}
				else{
				
					ModelModel model = mDb.mTblModel.get(style.getModelId());
					
					if (model == null)
						name = "";
					else{
						ModelDivision division = mDb.mTblDivision.get(model.getDivisionId());
						name = model.getYear() + " " + division.getName() + " " + model.getName();
					}
				}
			}
		}
		return name;
	}
	
	/**
	 * Returns the style name, or the current vehicle's style text for id 0; a missing style
	 * returns null and finishes the activity.
	 */
	public String getDescription(long styleId){
		String str;
		
		if (styleId == 0){
			ModelCurrentVehicle vehicle = mPrefs.getCurrentVehicle();
			str = vehicle.getStyle();
		} else {
			ModelStyle style = mDb.mTblStyle.get(styleId);
			if (style == null){
				str = null;
				finish();
			}
			else{
				str = style.getName();
			}
		}
		return str;
	}

	
	/**
	 * Formats the MSRP with thousands grouping after truncating to int, e.g. 27995.9 becomes
	 * "$27,995"; a missing style or a price of 0 gives the not-available label.
	 */
	public String getPrice(long styleId){
			
		if (styleId == 0){
			ModelCurrentVehicle vehicle = mPrefs.getCurrentVehicle();
			styleId = vehicle.getStyleId();
		}
		
		ModelStyle style = mDb.mTblStyle.get(styleId);
		float price = 0;
		if (style != null)
			price = style.getMsrp();
		
		if (price == 0)
			return getString(R.string.label_not_available);
		
		return String.format("$%,d", (int)price);
	}
	
	/**
	 * Horizontal row with scaled padding; children added with weight 1 share its width equally.
	 */
	LinearLayout getRow(){
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.HORIZONTAL);
		v.setGravity(Gravity.CENTER_VERTICAL);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
		return v;
	}
	
	/**
	 * One comparison row: the caption on its own line, the two values side by side, then a
	 * separator.
	 */
	class CompareCell extends LinearLayout{
		
		public CompareCell(Context context, int labelId, String value1, String value2) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView header = new TextView(getContext());
			header.setPadding(Utils.scale(5), 0, Utils.scale(5), 0);
			header.setText(labelId);
			header.setTextSize(16);
			header.setTextColor(Color.BLACK);
			header.setBackgroundColor(Color.TRANSPARENT);
			
			addView(header);
			
			LinearLayout values = getRow();
			
			values.addView(getTextView(value1));
			values.addView(getTextView(value2));
			
			addView(values);
			addView(Utils.getSeparatorView(context));
		}
		
		TextView getTextView(String text){
			
			TextView tv = new TextView(getContext());
			tv.setPadding(Utils.scale(5), 0, Utils.scale(5), 0);
		    // Equal weights give the two values equal halves of the row, whatever the text
		    // lengths.
		    tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		    tv.setText(text);
		    tv.setGravity(Gravity.CENTER);
		    tv.setTextSize(16);
		    tv.setTextColor(0xFF666666);
		    tv.setBackgroundColor(Color.TRANSPARENT);
		    
		    return tv;
		}
	}
	
	/**
	 * Header row: pictures above names, with positions 0 and 1 passed through so the used-car
	 * checks pick the right URL.
	 */
	class HeaderCell extends LinearLayout{
		
		public HeaderCell(Context context, long style1id, long style2id) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
			LinearLayout images = getRow();
			images.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), 0);
			
			images.addView(getImageView(style1id, 0));
			images.addView(getImageView(style2id, 1));
			
			addView(images);
			
			LinearLayout names = getRow();
			
			names.addView(getNameView(style1id, 0));
			names.addView(getNameView(style2id, 1));
			
			addView(names);
		}
		
		ImageView getImageView(long styleId, int position){
		
			ImageView img = new ImageView(getContext()){

				// Fill the given width and keep the drawable's aspect ratio
				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					
					// Relies on getImageView storing the same drawable in the tag as in the image.
					// getImage returns null only for a missing style, which finishes the activity.
					Drawable d = (Drawable) getTag();
					// Example: a width of 300 with a 132 by 66 drawable gives a height of 300 * 66
					// / 132 = 150; integer division truncates, and the height spec is ignored.
					int w = MeasureSpec.getSize(widthMeasureSpec);
					int h = (w * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
				    setMeasuredDimension(w, h);
				}
			};
			
			Drawable d = getImage(styleId, position);
			
			img.setImageDrawable(d);
			// The tag holds the same drawable so the overridden onMeasure can read its intrinsic
			// size.
			img.setTag(d);
			
			img.setPadding(Utils.scale(5), 0, Utils.scale(5), 0);
					    
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			
			return img;
		}
		
		TextView getNameView(long styleId, int position){
			
			TextView tv = new TextView(getContext());
			tv.setPadding(Utils.scale(5), 0, Utils.scale(5), 0);
		    tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		    tv.setText(getModelName(styleId, position));
		    tv.setGravity(Gravity.CENTER);
		    tv.setTextSize(16);
		    tv.setTextColor(Color.BLACK);
		    tv.setBackgroundColor(Color.TRANSPARENT);
		    
		    return tv;
		}		
	}
}
