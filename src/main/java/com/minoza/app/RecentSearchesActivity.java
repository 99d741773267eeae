/*
 * Lists the search filters saved in app preferences as a JSON array under
 * "recentlySearchedFilters", and opens the used-car browse screen with the filter the user taps.
 * onCreate parses the stored JSON into Bundles through convertToArrayList and toFilter. It builds
 * a header whose Clear button empties both the preference and the in-memory list, and stacks the
 * list over a "no recent searches" label. The adapter, the click handler and RecentView all read
 * the shared mRecentSearches list, and setVisibility shows either the list or the label depending
 * on whether that list is empty.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSearchesActivity extends Activity {
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	AppPreferences mPrefs;
	MainDbInterface mDb;
	
	LinearLayout mLabelContainer;
	ListView mListView;
	
	/**
	 * Filters kept in stored order; the adapter, the click handler and setVisibility all index
	 * into this one list, so a row's position is its index here.
	 */
	ArrayList<Bundle> mRecentSearches;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		JSONArray recents;
		// An empty stored string means there is no history yet, so parsing is skipped and an empty
		// list is used instead.
		if (!mPrefs.getString("recentlySearchedFilters").equals("")) {
			try {
				recents = new JSONArray(mPrefs.getString("recentlySearchedFilters"));
				mRecentSearches = convertToArrayList(recents);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			mRecentSearches = new ArrayList<Bundle>(); 
		}
		
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.button_recent));
		
		GradientButton clearButton = new GradientButton(this, 0x40808080, R.string.button_clear, Utils.scale(32f));
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeRecents();
			}
		});
		mHeader.setRightControl(clearButton);
		// The placeholder copies the Clear button's width and height on the left, so both sides of
		// the header take the same space.
		mHeader.setLeftControl(Utils.getPlaceholder(this, clearButton.getCalculatedWidth(), Utils.scale(32f)));
		
		mListView = new ListView(this);
		mListView.setAdapter(getAdapter());
		// A zero (transparent) cache colour hint lets the white container background show through
		// while the list scrolls.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// go with item from position
				Intent intent = new Intent(RecentSearchesActivity.this, UsedCarsBrowseActivity.class);
				// The filter Bundle at the tapped index is passed as the "usedCarFilter" extra,
				// with the same keys that toFilter wrote.
				intent.putExtra("usedCarFilter", mRecentSearches.get(position));
				startActivity(intent);
			}
		});
				
		mLabelContainer = new LinearLayout(this);
		mLabelContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mLabelContainer.setGravity(Gravity.CENTER);

		TextView label = new TextView(this);
		label.setText(R.string.label_no_recent_searches);
		label.setTextSize(18);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setTextColor(Color.BLACK);
		mLabelContainer.addView(label);		
		
		FrameLayout bigContainer = new FrameLayout(this);
		mContentView = new FloatingButtonsLayout(this, bigContainer, (Button[]) null);
		mContentView.setHeader(mHeader);
		
		bigContainer.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		bigContainer.setPadding(0, 0, 0, 0);
		// The list and the label fill the same FrameLayout; setVisibility keeps exactly one of
		// them visible.
		bigContainer.addView(mListView);
		bigContainer.addView(mLabelContainer);
		
		setVisibility();
	}

	private void removeRecents() {
		// Writing an empty string makes the next onCreate treat the history as empty.
		mPrefs.setString("recentlySearchedFilters", "");
		mRecentSearches.clear();
		// With the list now empty, this hides the list and shows the "no recent searches" label.
		setVisibility();
	}

	private void setVisibility() {
		if (mRecentSearches.size() == 0) {
			mLabelContainer.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLabelContainer.setVisibility(View.GONE);
		}		
	}

	/**
	 * Converts each element on its own; a JSONException on one element is printed and that element
	 * is skipped, while the rest are still converted.
	 */
	private ArrayList<Bundle> convertToArrayList(JSONArray objects) { 
	    ArrayList<Bundle> recents = new ArrayList<Bundle>();
	    
	    for (int i = 0; i < objects.length(); i++) {
	    	try {
				JSONObject object = (JSONObject)objects.get(i);
				recents.add(toFilter(object));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    return recents;
	}
	
	/**
	 * Copies the fields under the same short keys and types. Reads stop at the first missing or
	 * mistyped key, and the Bundle is returned with only the keys copied before that point.
	 */
	private Bundle toFilter(JSONObject object) {
		Bundle filter = new Bundle();
	    try { 
	    	filter.putLong("ma", object.getLong("ma"));
	    	filter.putString("ph", object.getString("ph"));
	    	filter.putString("mo", object.getString("mo"));
	    	filter.putString("rad", object.getString("rad"));

	    	filter.putInt("yf", object.getInt("yf"));
	    	filter.putInt("yt", object.getInt("yt"));

	    	// A ZIP-based search stores "zip"; otherwise the coordinates "lat" and "long" are
	    	// stored. setRecentSearch checks containsKey("zip") to choose the wording.
	    	if (object.has("zip")) {
	    		filter.putString("zip", object.getString("zip"));
	    	} else {
	    		filter.putDouble("lat", object.getDouble("lat"));
	    		filter.putDouble("long", object.getDouble("long"));
	    	}
	    } catch (JSONException e) { 
	    	e.printStackTrace(); 
	    } 
	    
	    return filter;
	}

	private BaseAdapter getAdapter() {
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return mRecentSearches.size();
			}

			@Override
			public Object getItem(int position) {
				return mRecentSearches.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is just the row position, matching the list index.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RecentView view;
				// A recycled row is reused when the list supplies one; every row this adapter
				// creates is a RecentView, so the cast matches.
				if (convertView == null) {
					view = new RecentView(RecentSearchesActivity.this);
				} else {
					view = (RecentView)convertView;
				}
				view.setRecentSearch(mRecentSearches.get(position));
				return view;
			}
		};
		
		return adapter;		
	}
	
	/**
	 * One list row: four stacked text lines (make and model, price, radius, years) on the left and
	 * a disclosure arrow pushed to the right, filled in by setRecentSearch.
	 */
	public class RecentView extends LinearLayout {
		TextView mMakeAndModel;
		TextView mPrice;
		TextView mYears;
		TextView mRadius;
		
		public RecentView(Context context) {
			super(context);
			
			setOrientation(HORIZONTAL);
			setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			LinearLayout labelContainer = new LinearLayout(getContext());
			labelContainer.setOrientation(VERTICAL);
			
			mMakeAndModel = new TextView(getContext());
			mMakeAndModel.setTextSize(18);
			mMakeAndModel.setTypeface(Typeface.DEFAULT_BOLD);
			mMakeAndModel.setTextColor(Color.BLACK);
			mMakeAndModel.setPadding(Utils.scale(10f), Utils.scale(1f), Utils.scale(1f), Utils.scale(1f));
			labelContainer.addView(mMakeAndModel);
			
			mPrice = new TextView(getContext());
			mPrice.setTextSize(15);
			mPrice.setTextColor(Color.BLACK);
			mPrice.setPadding(Utils.scale(10f), Utils.scale(1f), Utils.scale(1f), Utils.scale(1f));
			labelContainer.addView(mPrice);
			
			mRadius = new TextView(getContext());
			mRadius.setTextSize(15);
			mRadius.setTextColor(Color.BLACK);
			mRadius.setPadding(Utils.scale(10f), Utils.scale(1f), Utils.scale(1f), Utils.scale(1f));
			labelContainer.addView(mRadius);
			
			mYears = new TextView(getContext());
			mYears.setTextSize(15);
			mYears.setTextColor(Color.BLACK);
			mYears.setPadding(Utils.scale(10f), Utils.scale(1f), Utils.scale(1f), Utils.scale(1f));
			labelContainer.addView(mYears);

			labelContainer.setBackgroundColor(Color.TRANSPARENT);
			labelContainer.setPadding(0, 0, 0, 0);
			addView(labelContainer);

			LinearLayout dataLayout = new LinearLayout(getContext());
			dataLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

	        // Filling the space left beside the labels lets the RIGHT gravity place the arrow at
	        // the row's right edge.
	        dataLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	        
	        ImageView disclosure = new ImageView(getContext());
	        disclosure.setBackgroundResource(R.drawable.disclosure);
	        disclosure.setScaleType(ImageView.ScaleType.CENTER);
	        dataLayout.addView(disclosure);
	        
	        addView(dataLayout);
		}
		
		public void setRecentSearch(Bundle filter) {
			// An unknown make id yields an empty name, so the line then starts with a space before
			// the model.
			mMakeAndModel.setText(getMakeName(filter.getLong("ma")) + " " + filter.getString("mo"));
			String price = filter.getString("ph");
			// An empty price is shown as 0; %,d adds grouping separators, so "25000" becomes
			// "$25,000" in a locale that groups with commas.
			mPrice.setText(String.format("%s: $%,d", getString(R.string.label_max_price), Integer.parseInt(price.equals("") ? "0" : price)));
			String radius = filter.getString("rad");
			String zip = filter.getString("zip");
			// With rad "25" and zip "12345" this reads "<radius label>: 25 mi (<from label> <zip
			// label> 12345)". Without a "zip" key the current-location label closes the brackets
			// instead. Empty radius or ZIP strings are shown as 0.
			mRadius.setText(getString(R.string.label_radius) + ": " + (radius.equals("") ? "0" : radius) + " mi (" + getString(R.string.label_from) + " " + (filter.containsKey("zip") ?
					getString(R.string.label_zip) + " " + (zip.equals("") ? "0" : zip) + ")" : getString(R.string.label_current) + ")"));
			// Both years are ints turned into text by concatenation.
			String fromYear = filter.getInt("yf") + "";
			String toYear = filter.getInt("yt")+"";
			mYears.setText(fromYear.equals("") ? getString(R.string.label_all_years) : getString(R.string.label_years) + ": " + fromYear + " - " + toYear);
		}

		private String getMakeName(long id) {
			// Looks the make up in the division table by id; a missing entry returns null and is
			// mapped to an empty name.
			ModelDivision division = mDb.mTblDivision.get(id);
			return division == null ? "" : division.getName();
		}
	}	
}
