/*
 * Shows a used-car search form as a tree of grouped cells whose labels are read from stored
 * preferences, and edits those preferences through selector and location activities. Each editable
 * cell starts a child activity with a request code, and onActivityResult writes the returned
 * choice back to preferences and then rebuilds the whole tree with fillData, so preferences are
 * the only state shared between the screens. Searching copies the set filter values into a Bundle
 * for the browse activity and records the filter as JSON at the head of a capped recent-searches
 * list. Make ids and names are resolved through the division table, and model names through the
 * used-model table.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedCarsFilterActivity extends Activity {

	/**
	 * Preference store holding every filter value; fillData and the search read it, and
	 * onActivityResult writes it.
	 */
	AppPreferences mPrefs;
	/**
	 * Database access used to map make ids to names, list sorted makes and list the models of a
	 * make.
	 */
	MainDbInterface mDb;
	ButtonHeader mHeader;
	FloatingButtonsLayout mContentView;
	
	TreeViewGroup mTree;
	
	LinearLayout mParent;
	/**
	 * Height the spacer view under the floating header measures itself to.
	 */
	int mHeaderHeight;
	
	GradientButton mSearchButton;
	
	/**
	 * Tree cell that also draws an optional grey detail text on the right, just left of the
	 * disclosure arrow.
	 */
	class DefaultCell extends TreeViewGroup.DefaultTreeItemView {

		/**
		 * Starts as a copy of the inherited details paint; the constructor then sets its own
		 * colour and text size.
		 */
		Paint mPaint = new Paint(mDetailsPaint);
		String mRightLabel;
		
		public DefaultCell(Context ctx) {
			super(ctx, null);
			mPaint.setColor(0xFF666666);
			mPaint.setTextSize(30);
		}
		
		@Override
		public void setRightLabel(String label) {
			mRightLabel = label;
		}
		
		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);
			
			if (mRightLabel != null) {
				Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

				// Right-aligns the text before the arrow, leaving two scaled 10-unit margins, e.g.
				// width 480, advance 100, arrow 20, margin 10 gives 480 - 100 - 20 - 20 = 340.
				int x = getWidth() - Utils.getAdvance(mPaint, mRightLabel) -
					getResources().getDrawable(R.drawable.disclosure).getIntrinsicWidth() - Utils.scale(10) * 2;
				// Approximate vertical centring of the baseline, e.g. height 60, text size 30,
				// descent 7 gives (60 + 30 - 7) / 2 = 41.
				int y = (int) ((getHeight() + mPaint.getTextSize() - fontMetrics.descent) / 2f);

				c.drawText(mRightLabel, x, y, mPaint);

			}
		}
	}	
	
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);
		
		// title
		
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.label_used_cars_filter));
		
		mParent = new LinearLayout(UsedCarsFilterActivity.this);
		mParent.setOrientation(LinearLayout.VERTICAL);
    	mParent.setGravity(Gravity.CENTER_HORIZONTAL);
    	mParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT));
    	mParent.setBackgroundColor(Color.TRANSPARENT);
    	
        
        BackgroundDrawable bg = new BackgroundDrawable(this, R.drawable.background);

    	ScrollView scroller = new ScrollView(this);
		scroller.addView(mParent);
		
		// The layout wraps the scroller; the header set on it below floats over the scrolled
		// content.
		FloatingButtonsLayout contentView = new FloatingButtonsLayout(this, scroller, (Button[]) null);
		scroller.setBackgroundDrawable(bg);
		
		setContentView(contentView);
		scroller.setPadding(0, 0, 0, 0);

		ImageView logoView = new ImageView(this);
		logoView.setImageResource(R.drawable.aa_logo);
		logoView.setScaleType(ImageView.ScaleType.CENTER);
		logoView.setPadding(0, Utils.scale(40), 0, 0);
		mParent.addView(logoView);
		
		GradientButton recentButton = new GradientButton(this, 0x40808080,
				R.string.button_recent, Utils.scale(32));
		recentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRecent();
				
			}
		});
		
		mHeader.setRightControl(recentButton);
		
		// A blank view as wide as the recent button fills the left slot, so both sides of the
		// header are the same width.
		mHeader.setLeftControl(Utils.getPlaceholder(this, recentButton.getCalculatedWidth(), Utils.scale(32)));
		
		contentView.setHeader(mHeader);
		
		// spacer keeping the content below the floating header
		mParent.addView(new View(UsedCarsFilterActivity.this) {

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Ignores the measure specs: always 10 wide and exactly as tall as the header.
				setMeasuredDimension(10, mHeaderHeight);
			}
			
		});
		
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT));
		mTree.setStyle(1);
		mTree.setBackgroundColor(Color.TRANSPARENT);
    	mParent.addView(mTree);
    	
    	fillData();
	}
	
	/**
	 * Clears the tree and rebuilds four groups: make, model and price; location and years; the
	 * search button; and a trailing group with no header, then commits. It runs on create and
	 * after every child result, so cell labels always show the current preferences.
	 */
	public void fillData() {
		mTree.reset();

		long groupNum = 0;
		
		DefaultCell cell;
		
		TreeViewGroup.ItemGroup group = mTree.addGroup(groupNum, groupNum + "");
		groupNum++;
		group.setDefaultHeader("").mHeaderView.mTextPaint.setColor(0xFF000000);
		
		String label = "";

		long id = mPrefs.getLong("lastSearchedMake");
		// A stored make id of 0 means no make filter.
		if (id == 0) {
			label = getString(R.string.label_all_makes);
		} else {
			label = getMakeName(id);
		}
		addItem(group, label, null, true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMakeSelector();
			}
		});
		
		label = mPrefs.getString("lastSearchedModel");
		if (label.equals("")) {
			label = getString(R.string.label_all_models);
		}
		addItem(group, label, null, true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showModelSelector();
			}
		});
		
		label = mPrefs.getString("lastSearchePrice");
		if (label.equals("")) {
			label = getString(R.string.label_no_max_price);
		} else {
			// The stored price holds digits only (see request 304), e.g. "15000" is shown as
			// "$15,000".
			label = String.format("$%,d", Integer.parseInt(label));
		}
		addItem(group, getString(R.string.label_max_price),
				label, true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectorIntent = new Intent(UsedCarsFilterActivity.this, SelectorActivity.class);
				selectorIntent.putExtra("arrayForSelector", getPrices());
				selectorIntent.putExtra("selectorTitle", getString(R.string.label_max_price));
				selectorIntent.putExtra("selectedItem", mPrefs.getString("lastSearchePrice"));
				// Request code 304 is handled in onActivityResult, which stores the chosen price.
				startActivityForResult(selectorIntent, 304);
			}
		});
		
		group = mTree.addGroup(groupNum, groupNum + "");
		groupNum++;
		group.setDefaultHeader("").mHeaderView.mTextPaint.setColor(0xFF000000);
		
		addLocationCell(group);
		
		int minYear = mPrefs.getInt("minYear"),
			maxYear = mPrefs.getInt("maxYear");
		
		// If either year is 0, the year range counts as unset.
		if (minYear == 0 || maxYear == 0) {
			label = getString(R.string.label_all_years);
		} else {
			label = minYear + " - " + maxYear;
		}
		addItem(group, getString(R.string.label_years), label,
				true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectorIntent = new Intent(UsedCarsFilterActivity.this, SelectorActivity.class);
				selectorIntent.putExtra("arrayForSelector", getYears(true));
				selectorIntent.putExtra("selectorTitle", getString(R.string.label_from_year));
				selectorIntent.putExtra("selectedItem", mPrefs.getInt("minYear") + "");
				// Request 305 opens the first step of a two-step from/to year choice that
				// continues with 306.
				startActivityForResult(selectorIntent, 305);
			}
		});
		
		group = mTree.addGroup(groupNum, groupNum + "");
		groupNum++;
		group.setDefaultHeader(null);

		cell = addItem(group, null, null, false, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the pressed look before the browse screen opens.
				v.setPressed(false);
				v.postInvalidate();
				searchUsedCars();
			}
		});
		Drawable bgDrawable = getResources().getDrawable(R.drawable.aa_button);
		cell.setBgDrawable(bgDrawable);
		cell.setLabel(R.string.label_search);
		cell.setCenterAlign(true);
		cell.setCustomBackground(true);
		// Pins the cell to the button image's width, so the search cell is drawn as an image
		// button, not a full-width row.
		cell.setForceWidth(bgDrawable.getIntrinsicWidth());
		cell.getLabelPaint().setColor(0xFFFFFFFF);
		
		// groupNum is not incremented after this last group.
		group = mTree.addGroup(groupNum, groupNum + "");
		group.setDefaultHeader(null);
		
		mTree.commit();
	}
	
	/**
	 * Creates a cell and a tree item that point to each other, stores the selector array as the
	 * item's cookie (every caller here passes null) and appends the item to the group; it appears
	 * only after mTree.commit().
	 */
	private DefaultCell addItem(TreeViewGroup.ItemGroup group, String label,
			String details, boolean addArrow, String[] arrayForSelector, View.OnClickListener listener) {
		
		DefaultCell cell = new DefaultCell(this);
		TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(this, cell);
		item.setCookie(arrayForSelector);
		cell.setTreeItem(item);

		cell.setLabel(label);
		if (details != null) {
			cell.setRightLabel(details);
		}
		
		if (addArrow) {
			cell.setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
		}
		cell.setOnClickListener(listener);
		
		group.getItems().add(item);
		
		return cell;
	}
	
	/**
	 * Only set values go into the bundle: a make id other than 0 and non-empty model, price and
	 * radius strings, while both years are always sent, even as 0. Location is the last known
	 * latitude/longitude when "near me" is on and a fix exists; otherwise it is the zip code, if
	 * one is set.
	 */
	private void searchUsedCars() {
		Bundle filterData = new Bundle();
		
		if (mPrefs.getLong("lastSearchedMake") != 0)
			filterData.putLong("ma", mPrefs.getLong("lastSearchedMake"));
		if (!mPrefs.getString("lastSearchedModel").equals(""))
			filterData.putString("mo", mPrefs.getString("lastSearchedModel"));
		if (!mPrefs.getString("lastSearchePrice").equals(""))
			filterData.putString("ph", mPrefs.getString("lastSearchePrice"));
		if (!mPrefs.getString("radiusSearch").equals(""))
			filterData.putString("rad", mPrefs.getString("radiusSearch"));
		filterData.putInt("yf", mPrefs.getInt("minYear"));
		filterData.putInt("yt", mPrefs.getInt("maxYear"));
		
		if (mPrefs.getBoolean("nearMe")) {
			Location loc = getLocation();
			if (loc != null) {
				filterData.putDouble("lat", loc.getLatitude());
				filterData.putDouble("long", loc.getLongitude());
			}
		} else if (!mPrefs.getString(AppPreferences.ZIP).equals("")) {
			filterData.putString("zip", mPrefs.getString(AppPreferences.ZIP));
		}
		
		// The filter is recorded before the browse screen starts.
		addToRecentSearches();

		Intent browseIntent = new Intent(this, UsedCarsBrowseActivity.class);
		browseIntent.putExtra("usedCarFilter", filterData);
		startActivity(browseIntent);
	}
	
	/**
	 * Keeps recent filters as a JSON array string in preferences, newest first and at most 10
	 * entries. Any earlier entry matching the current filter is dropped first, so a repeated
	 * search moves to the top instead of being listed twice. If the stored string fails to parse,
	 * the exception is caught and nothing is saved.
	 */
	private void addToRecentSearches() {
		JSONObject filter = getCurrentJSONFilter();
		
		JSONArray recent = null;
		
		try {
			if (mPrefs.getString("recentlySearchedFilters").equals("")) {
				recent = new JSONArray();
			} else {
				recent = new JSONArray(mPrefs.getString("recentlySearchedFilters"));
			}
			// check for duplicates
			recent = removeFilterIfContains(recent, filter);
			
			// push top
			recent = addRecent(recent, filter);
			
			// check size, remove if > 10
			if (recent.length() > 10) {
				// Adding one entry to at most 10 gives at most 11, so removing index 10 drops the
				// oldest, e.g. indices 0 to 9 of 11 are kept.
				recent = removeObject(recent, 10);
			}
			
			// save
			mPrefs.setString("recentlySearchedFilters", recent.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the search bundle, every string field is stored even when empty. The make id is
	 * narrowed to int, which is the type removeFilterIfContains casts it back to.
	 */
	private JSONObject getCurrentJSONFilter() {
		JSONObject curFilter = new JSONObject();
			try {
				curFilter.put("ma", (int) mPrefs.getLong("lastSearchedMake"));
				
				curFilter.put("mo", mPrefs.getString("lastSearchedModel"));
				curFilter.put("ph", mPrefs.getString("lastSearchePrice"));
				curFilter.put("rad", mPrefs.getString("radiusSearch"));
				curFilter.put("yt", mPrefs.getInt("maxYear"));
				curFilter.put("yf", mPrefs.getInt("minYear"));
				
				if (mPrefs.getBoolean("nearMe")) {
					Location loc = getLocation();
					if (loc != null) {
						curFilter.put("lat", loc.getLatitude());
						curFilter.put("long", loc.getLongitude());
					}
				} else {
					curFilter.put("zip", mPrefs.getString(AppPreferences.ZIP));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return curFilter;
	}

	/**
	 * Two filters match when make, model, price, radius and both years are equal; zip and
	 * coordinates are not compared. removeObject returns a new array, which replaces recent for
	 * the rest of the loop. An entry missing a key throws JSONException, which is caught, and that
	 * entry is kept.
	 */
	private JSONArray removeFilterIfContains(JSONArray recent, JSONObject filter) {

		for (int i = 0; i < recent.length(); i++ ) {

			try {
				JSONObject currentFilter = (JSONObject) recent.get(i);

				int currentMinYear = (Integer) currentFilter.get("yf");
				int newMinYear = (Integer) filter.get("yf");
				int currentMaxYear = (Integer) currentFilter.get("yt");
				int newMaxYear = (Integer) filter.get("yt");
				
				if (((Integer) currentFilter.get("ma")).intValue() == ((Integer) filter.get("ma")).intValue() &&
					(currentFilter.get("mo").equals(filter.get("mo"))) && (
					currentFilter.get("ph").equals(filter.get("ph"))) && (
					currentFilter.get("rad").equals(filter.get("rad"))) && (
					currentMinYear == newMinYear) && (
					currentMaxYear == newMaxYear)) {
					recent = removeObject(recent, i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return recent;
	}

	/**
	 * Builds a new array with the filter first and then the old entries in their order.
	 */
	private JSONArray addRecent(JSONArray recent, JSONObject filter) {

		JSONArray newRecent = new JSONArray();
		newRecent.put(filter);

		for (int i = 0; i < recent.length(); i++ ) {
			try {
				newRecent.put(recent.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return newRecent;
	}

	/**
	 * Copies every entry except the one at index, e.g. index 1 of [a, b, c] gives [a, c]; an index
	 * outside the array gives a full copy.
	 */
	private JSONArray removeObject(JSONArray recent, int index) {

		JSONArray newRecent = new JSONArray();
		for (int i = 0; i < recent.length(); i++) {
			if (i != index) {
				try {
					newRecent.put(recent.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return newRecent;
	}

	/**
	 * Asks for the best provider even if it is disabled (enabledOnly is false) and returns its
	 * last cached fix, which is null when none is known.
	 */
	private Location getLocation() {
		Criteria criteria = new Criteria();
		LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	    String bestProvider = locManager.getBestProvider(criteria, false);
	    Location location = locManager.getLastKnownLocation(bestProvider);
		return location;
	}
	
	/**
	 * The detail text is the "near me" label when that flag is set, else the stored zip, which may
	 * be empty.
	 */
	private void addLocationCell(TreeViewGroup.ItemGroup group) {
		String label;
		String details;
		label = getString(R.string.label_location);
		if (mPrefs.getBoolean("nearMe"))
			details = getString(R.string.label_near_me);
		else
			details = mPrefs.getString(AppPreferences.ZIP);
		
		addItem(group, label, details, true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent locationIntent = new Intent(UsedCarsFilterActivity.this, LocationActivity.class);
				// Request 309 has no case in onActivityResult, but the rebuild that always follows
				// refreshes this cell from preferences.
				startActivityForResult(locationIntent, 309);
			}
		});
		
	}
	
	/**
	 * A model can only be chosen once a make is set; with no make this opens the make selector
	 * instead.
	 */
	private void showModelSelector() {
		
		long makeID = mPrefs.getLong("lastSearchedMake");
		
		if (makeID == 0) {
			showMakeSelector();
		} else {
			Intent selectorIntent = new Intent(this, SelectorActivity.class);
			selectorIntent.putExtra("arrayForSelector", getModelsForMake(makeID));
			selectorIntent.putExtra("selectorTitle", getString(R.string.label_model));
			selectorIntent.putExtra("selectedItem", mPrefs.getString("lastSearchedModel"));
			startActivityForResult(selectorIntent, 303);
		}
	}
	
	
	/**
	 * An unmatched title maps to 0, which this class treats as no make filter.
	 */
	private long getIdForMake(String title) {
		ModelDivision div = mDb.mTblDivision.get(title);
		return ((div == null) ? 0 : div.getDivisionId());
	}
	
	private String getMakeName(long id) {
		ModelDivision div = mDb.mTblDivision.get(id);
		return ((div == null) ? "" : div.getName());
	}
	
	private void showMakeSelector() {
		Intent selectorIntent = new Intent(this, SelectorActivity.class);
		selectorIntent.putExtra("arrayForSelector", getMakes());
		selectorIntent.putExtra("selectorTitle", getString(R.string.label_make));
		
		long makeID = mPrefs.getLong("lastSearchedMake");
		
		selectorIntent.putExtra("selectedItem", (makeID == 0) ? "" : getMakeName(makeID));
		startActivityForResult(selectorIntent, 302);
	}
	
	/**
	 * The first entry is the all-makes label, which the 302 result handler turns back into no
	 * make.
	 */
	public ArrayList<String> getMakes() {
		Vector<ModelDivision> allMakes = mDb.mTblDivision.getSorted();
		ArrayList<String> result = new ArrayList<String>();
		
		result.add(getString(R.string.label_all_makes));
		for (ModelDivision div: allMakes) result.add(div.getName());
		
		return result;
	}
	
	public ArrayList<String> getModelsForMake(long makeId) {
		Vector<String> allModels = mDb.mTblUsedModel.getModelsForDivision(makeId);
		ArrayList<String> result = new ArrayList<String>();
		
		result.add(getString(R.string.label_all_models));
		for (String name: allModels) result.add(name);
		
		return result;
	}

	/**
	 * 24 prices from $1,000 to $24,000 in steps of 1,000, then 16 from $25,000 to $100,000 in
	 * steps of 5,000, then the no-max label: 41 entries in all.
	 */
	public ArrayList<String> getPrices() {

		ArrayList<String> result = new ArrayList<String>();

		for (int i = 1000; i < 25000; i = i + 1000) result.add(String.format("$%,d", i));
		for (int i = 25000; i <= 100000; i = i + 5000) result.add(String.format("$%,d", i));
		result.add(getString(R.string.label_no_max_price));
		return result;
	}

	/**
	 * Years 1995 to 2020 inclusive (26 entries), with the all-years label first when addAll is
	 * true.
	 */
	public ArrayList<String> getYears(boolean addAll) {
		ArrayList<String> result = new ArrayList<String>();
		
		if (addAll) {
			result.add(getString(R.string.label_all_years));
		}

		for (int i = 1995; i <= 2020; i++) {
			result.add(Integer.toString(i));
		}
		return result;
	}
	
	private void showRecent() {
		Intent recentIntent = new Intent(this, RecentSearchesActivity.class);
		// Request 800 has no case in the result switch; only the rebuild follows it.
		startActivityForResult(recentIntent, 800);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			String selectedItem = data.getStringExtra("selectedItem");
			String currentMake;
			String currentModel;
			String currentPrice;
			String noFilterLabel;


			switch (requestCode) {
			case 302:

				currentMake = selectedItem;

                // A different make clears the model, because the stored model belongs to the old
                // make. The comparison uses the name of the stored make.
                if (!currentMake.equals(getMakeName(mPrefs.getLong("lastSearchedMake")))) {
                	mPrefs.setString("lastSearchedModel", "");
                }
				// The all-makes label becomes "", which getIdForMake maps to the no-make id 0.
				if (currentMake.equals(getString(R.string.label_all_makes))) currentMake = "";
				mPrefs.setLong("lastSearchedMake", getIdForMake(currentMake));
				break;

			case 303:

				currentModel = selectedItem;
				
				noFilterLabel = getString(R.string.label_all_models);
				if (currentModel.equals(noFilterLabel)) currentModel = "";
				mPrefs.setString("lastSearchedModel", currentModel);

				break;

			case 304:

				currentPrice = selectedItem;

				noFilterLabel = getString(R.string.label_no_max_price);
				if (currentPrice.equals(noFilterLabel)) currentPrice = "";
				// Keeps digits only, e.g. "$15,000" becomes "15000"; the no-max label was already
				// turned into "".
				currentPrice = currentPrice.replaceAll("\\D+","");
				MinoZa.log.info(currentPrice);
				mPrefs.setString("lastSearchePrice", currentPrice);

				break;

			case 305:

				String yearsAll = getString(R.string.label_all_years);

				if (selectedItem.equals(yearsAll)) {
					// Both years go to 0, which fillData shows as all years and which stops the
					// chain here.
					mPrefs.setInt("minYear", 0);
					mPrefs.setInt("maxYear", 0);
				} else {

					int fromMinYear = Integer.parseInt(selectedItem);

					mPrefs.setInt("minYear", fromMinYear);

					// The from-year is already stored; the to-year selector opens next with
					// request 306 while the old max year still stands.
					Intent selectorIntent = new Intent(UsedCarsFilterActivity.this, SelectorActivity.class);
					selectorIntent.putExtra("arrayForSelector", getYears(false));
					selectorIntent.putExtra("selectorTitle", getString(R.string.label_to_year));
					selectorIntent.putExtra("selectedItem", mPrefs.getInt("maxYear") + "");
					startActivityForResult(selectorIntent, 306);
					break;
				}
				break;

			case 306:

				int toMaxYear = Integer.parseInt(selectedItem);

				// Raises the to-year to the from-year when it is earlier, e.g. from 2010 and a
				// chosen 2005 stores 2010.
				if (toMaxYear < mPrefs.getInt("minYear")) toMaxYear = mPrefs.getInt("minYear");

				mPrefs.setInt("maxYear", toMaxYear);

				break;
			default:
				break;
			}
		}

		fillData();
	}
}
