/*
 * Shows a paged list of used cars that match a filter bundle, and opens a car's detail screen when
 * its row is tapped. Pages arrive as JSON arrays from the network service on worker threads. They
 * are appended on the UI thread to two parallel lists: parsed ModelUsedCar objects for the rows,
 * and raw JSON objects for the detail screen, which must keep the same order and length. After
 * each page arrives, the next one is fetched ahead and held as raw text; while it is held, the
 * adapter adds a last load-more row that appends it. A new sort order clears everything and
 * restarts from page 0.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.GradientButton;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelUsedCar;
import com.minoza.app.model.UsedModel;
import com.minoza.app.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedCarsBrowseActivity extends Activity {
	
	ArrayList<ModelUsedCar> mUsedCars;
	/**
	 * Raw JSON object of every loaded car, in the same order as mUsedCars, so one row position
	 * indexes both lists; this array is also what is saved under usedCars.
	 */
	JSONArray mJSONDataAll;
	String mJSONDataCurrent;
	Handler mHandler;
	BaseAdapter mAdapter;
	ListView mListView;
	ButtonHeader mHeader;
	FloatingButtonsLayout mContentView;
	ProgressDialog mProgress;
	Bundle mFilter;
	MainDbInterface mDb;
	/**
	 * Non-null once the no-match dialog has been built, so repeated fillData(false) calls never
	 * show it a second time.
	 */
	AlertDialog.Builder mDialog;
	AppPreferences mPrefs;
	/**
	 * The prefetched next page as raw JSON text, or empty when none is held; the adapter shows the
	 * load-more row only while this is non-empty.
	 */
	String mBufferedCars;
	/**
	 * Number of the next page getURL will request; getURL post-increments it, so after the first
	 * download and its prefetch it is 2.
	 */
	int mPagesLoaded;
	
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, final Intent intent)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The receiver is registered only for the image-finished action, which redraws
					// only the visible rows showing that URL; any other action refreshes the whole
					// list.
					if ("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED".equals(intent.getAction()))
						updateControls(intent.getStringExtra("url"));
					else
						mAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Utils.initFormats(this);
		mHandler = new Handler();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// On a fresh start the intent extras are read as the state bundle; justStarted keeps the
		// model-name conversion from running again on restore, where mo already holds the
		// converted ids.
		boolean justStarted = false;
		if (savedInstanceState == null)
		{
			savedInstanceState = getIntent().getExtras();
			justStarted = true;
		}
		
		mDb = new MainDbInterface(this);
		mPrefs = new AppPreferences(this);
		
		// The bundle must carry usedCarFilter, since getBundle returns null without it and the
		// next line dereferences the result.
		mFilter = savedInstanceState.getBundle("usedCarFilter");
		if (mFilter.containsKey("mo") && justStarted)
			getModelsForModelName();
		
		mUsedCars = new ArrayList<ModelUsedCar>();
		mJSONDataAll = new JSONArray();
		mJSONDataCurrent = "";
		mBufferedCars = "";
		
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.label_used_cars_filter));		
		
		GradientButton sortByButton = new GradientButton(this, 0x40808080, R.string.button_sort_by, Utils.scale(32));
		sortByButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(UsedCarsBrowseActivity.this, SortByActivity.class);
				// Request code 310 is handled in onActivityResult, which reloads the list from
				// page 0 in the new sort order.
				startActivityForResult(intent, 310);
			}
		});
		mHeader.setRightControl(sortByButton);
		mHeader.setLeftControl(Utils.getPlaceholder(this, sortByButton.getCalculatedWidth(), Utils.scale(32)));
		
		mAdapter = getAdapter();
		
		mListView = new ListView(this);
		// A transparent cache color hint lets the white parent background show while the list
		// scrolls.
		mListView.setCacheColorHint(0);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position equal to the car count can only be the load-more row, because
				// getCount adds that row after the last car.
				if (position == mUsedCars.size())
				{
					// Both lists get the buffered page so their positions stay aligned; the buffer
					// is cleared before the next prefetch starts, and that prefetch refills it
					// when it arrives.
					if (!mBufferedCars.equals("")) {
						addParsedDataToJSONAll(mBufferedCars);
						addToUsedCars(mBufferedCars);
						mBufferedCars = "";
						getBufferedCars();
					}
					fillData(false);
				}
				else
				{
					try {
						// The tap is reported with code 25 and the car's VIN; any failure there is
						// ignored so that the detail screen still opens.
						MinoZa.getNetService().postEvent(25, mUsedCars.get(position).getVin());
					}
					catch (Exception e)
					{
						// Don't care
					}
					Intent intent = new Intent(UsedCarsBrowseActivity.this, UsedCarViewActivity.class);
					try {
						// The detail screen gets the raw JSON object at the same position, which
						// relies on mJSONDataAll matching mUsedCars.
						intent.putExtra("usedCarJsonObject", mJSONDataAll.get(position).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivityForResult(intent, 311);
				}
			}
		});
		
		FrameLayout parent = new FrameLayout(this);
		mContentView = new FloatingButtonsLayout(this, parent, (Button[]) null);
		mContentView.setHeader(mHeader);
		parent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		
		parent.setPadding(0, 0, 0, 0);
		parent.addView(mListView);
		
		// Restore state on the list if we have data saved
		if (savedInstanceState.containsKey("usedCars"))
		{
			String json = savedInstanceState.getString("usedCars");
			mJSONDataCurrent = json;
			// The saved usedCars string holds all loaded pages as one array, so it is parsed as a
			// single page; pagesLoaded continues the page numbering and the saved buffer brings
			// back the load-more row.
			mPagesLoaded = savedInstanceState.getInt("pagesLoaded");
			mBufferedCars = savedInstanceState.getString("bufferedCars");
			addToUsedCars(json);
			addParsedDataToJSONAll(json);
			fillData(false);
		}
		else
			fillData(true);
		
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED"));
	}
	
	/**
	 * Replaces the model name in mo with a comma-separated list of model ids from the database,
	 * keeping those whose year falls in the inclusive yf..yt range, or all of them when both are
	 * 0, which is what getInt returns for an absent key. For example, yf=2005 and yt=2007 keep the
	 * 2005, 2006 and 2007 models.
	 */
	private void getModelsForModelName()
	{
		String modelName = mFilter.getString("mo");
		String models = "";
		Vector<UsedModel> usedModels = mDb.mTblUsedModel.getSorted(modelName);

		int minYear = mFilter.getInt("yf");
		int maxYear = mFilter.getInt("yt");
		
		for (int i = 0; i < usedModels.size(); ++i)
		{
			UsedModel curModel = usedModels.get(i);
			// A year string that is not a number throws NumberFormatException here, and nothing in
			// this method catches it.
			int curModelYear = Integer.parseInt(curModel.getYear());
			if  ( ((minYear==0) && (maxYear==0)) || ((curModelYear >= minYear) && (curModelYear <= maxYear))) {
				// The comma goes before every kept model but the first, so none trails.
				if (!models.equals(""))
					models += ",";
				models += curModel.getModelId();
			}
		}
		
		mFilter.putString("mo", models);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the progress window from outliving the activity.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is logged and ignored.
		try {
			unregisterReceiver(mDataUpdateReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void updateControls(String url)
	{
		// Only rows on screen are checked; other rows get the image when they are bound again,
		// because setUsedCar calls updateImageView.
		for (int i = 0; i < mListView.getChildCount(); ++i) {
			View child = mListView.getChildAt(i);
			// The load-more row is a plain TextView, hence the type check before the cast.
			if (child instanceof UsedCarView) {
				UsedCarView car = (UsedCarView)child;
				if ((car.getUrl() != null) && car.getUrl().equals(url))
					car.updateImageView();
			}
		}
	}
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("usedCarFilter", mFilter);
		// All loaded cars are saved as one JSON array, and onCreate parses it back as a single
		// page.
		outState.putString("usedCars", mJSONDataAll.toString());
		outState.putString("bufferedCars", mBufferedCars);
		outState.putInt("pagesLoaded", mPagesLoaded);
	}
	
	/**
	 * With download true, a worker fetches the next page and the call returns at once; the worker
	 * posts back to append the page, call fillData(false) and start the prefetch. Every call
	 * refreshes the list and closes the progress dialog once any cars are loaded. The no-match
	 * check runs only when not downloading, so an empty list waits for the fetch, and a failed
	 * fetch (null page) then shows the dialog.
	 */
	private void fillData(boolean download)
	{
		if (download) {
			try {
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
			} catch (Exception e) {
				
			}
			new Thread()
			{
				@Override
				public void run()
				{			
					String json = null;
					try {
						// getURL runs on this worker thread, so the page counter advances here.
						json = MinoZa.getNetService().downloadCars(getURL());
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					final String page = json;
					
					// Nothing is posted back once the activity is finishing.
					if (!UsedCarsBrowseActivity.this.isFinishing())
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// The cars are added on the UI thread, together with the refresh:
								// the adapter reads them.
								if (page != null)
								{
									mJSONDataCurrent = page;
									addToUsedCars(page);
									addParsedDataToJSONAll(page);
								}
								fillData(false);
								getBufferedCars();
							}
						});
					}
				}
			}.start();
		}
		
		if (mUsedCars.size() != 0)
		{
			mAdapter.notifyDataSetChanged();
			if (mProgress != null) 
			{
				try {
					mProgress.dismiss();
				} catch (Exception e) {
					
				}
			}
		}
		
		// No cars found: tell the user and close the screen
		if (!download && (mUsedCars.size() == 0) && (mDialog == null)) 
		{
			mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle(R.string.alert_title_no_match);
			mDialog.setMessage(R.string.alert_no_used_car_found);
			mDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			mDialog.show();
		}
	}
	
	/**
	 * Appends each element of a page to mJSONDataAll; if the text does not parse as a JSON array,
	 * the error is logged and nothing is added.
	 */
	private void addParsedDataToJSONAll(String data)
	{
		try {
			JSONArray jsonCarsCurrent = new JSONArray(data);
			for (int i = 0; i < jsonCarsCurrent.length(); ++i)
				mJSONDataAll.put(jsonCarsCurrent.get(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getBufferedCars() {
		// The list the page is for: a new sort order starts a new one, and the page is then dropped.
		final JSONArray cars = mJSONDataAll;
		// Runs after each page is appended, so the page fetched here is always the one after the
		// last page shown.
		new Thread() {
			@Override
			public void run() {

				String json = null;
				try {
					json = MinoZa.getNetService().downloadCars(getURL());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				final String page = json;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Set on the UI thread, together with the refresh: the adapter's count reads it.
						if (page != null && !page.equals("[]") && cars == mJSONDataAll) {
							// The page is kept only when it has cars and mJSONDataAll is still the
							// array captured above; an empty page "[]" leaves the buffer empty, so
							// no load-more row appears.
							mBufferedCars = page;
						}
						// This refresh makes getCount add or drop the load-more row.
						fillData(false);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Parses a page into ModelUsedCar objects and appends them to mUsedCars; a JSONException is
	 * logged, and cars added before it stay in the list.
	 */
	private void addToUsedCars(String jsondata)
	{
		try {
			JSONArray jsonCars = new JSONArray(jsondata);
			for (int i = 0; i < jsonCars.length(); ++i) {
				JSONObject parsedCar = (JSONObject)jsonCars.get(i);
				ModelUsedCar usedCar = new ModelUsedCar(parsedCar);
				mUsedCars.add(usedCar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private String getURL()	{
		// With mPagesLoaded at 0, this builds /su2.json?user=<id>&page=0 and leaves the counter at
		// 1.
		String url = "/su2.json" + "?user=" +
			                          mPrefs.getUserInfo().getUserId() + "&page=" + mPagesLoaded++;
		
		// Default to a range of 0
		if (!mFilter.containsKey("rad"))
			url += "&rad=0";
		
		// Every filter key is appended as key=value, using the value's string form, in the
		// bundle's key order; when the filter has rad, the default above is skipped.
		Set<String> keys = mFilter.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			url += "&" + key + "=" + mFilter.get(key);
		}
		
		// Sort field and sort order are joined with no separator into the so value.
		return url + "&so=" + mPrefs.getString("sortingField") + mPrefs.getString("sortingOrder");
	}
	
	private BaseAdapter getAdapter()
	{
		return new BaseAdapter() {

			@Override
			public int getCount()
			{
				// With 20 cars and a buffered page the count is 21, and position 20 is the
				// load-more row; with no cars the count stays 0 even if a page is buffered.
				return mBufferedCars.equals("") ? mUsedCars.size() : mUsedCars.size() == 0 ? 0 : mUsedCars.size()+1;
			}

			@Override
			public Object getItem(int position)
			{
				// The load-more position has no model object.
				return position == mUsedCars.size() ? null : mUsedCars.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}
			
			@Override
			public int getItemViewType(int position)
			{
				// Two view types keep recycled views matched to their rows, so a car position is
				// never handed the load-more TextView and the cast below holds.
				return position == mUsedCars.size() ? 0 : 1;
			}
			
			@Override
			public int getViewTypeCount()
			{
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (position == mUsedCars.size())
				{
					// A recycled load-more row already has its text and style, so only a new one
					// is set up.
					if (convertView == null) {
						TextView textView = new TextView(UsedCarsBrowseActivity.this);
						convertView = textView;
						textView.setTextSize(18f);
						textView.setTypeface(Typeface.DEFAULT_BOLD);
						textView.setTextColor(Color.BLACK);
						textView.setText(R.string.label_load_more_cars);
						textView.setHeight(Utils.scale(50));
						textView.setGravity(Gravity.CENTER_VERTICAL);
					}
				}
				else
				{
					UsedCarView usedCar = null;
					if (convertView == null)
						usedCar = new UsedCarView(UsedCarsBrowseActivity.this);
					else
						usedCar = (UsedCarView)convertView;
				
					usedCar.setUsedCar(mUsedCars.get(position));
					
					convertView = usedCar;
				}
				return convertView;
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				// A new sort order throws away all loaded pages, the buffered one too, and restarts
				// paging from 0. The adapter is notified before the download so the list never
				// indexes the cleared data.
				case 310:
					mUsedCars.clear();
					mBufferedCars = "";
					mPagesLoaded = 0;
					mJSONDataCurrent = "";
					mJSONDataAll = new JSONArray();
					mAdapter.notifyDataSetChanged();
					fillData(true);
					break;
			}
		}
	}

	/**
	 * One car row: image and distance in a left column, a disclosure arrow on the right, and five
	 * single-line texts between them.
	 */
	public class UsedCarView extends RelativeLayout
	{
		ImageView mImage;
		TextView mDistance;
		TextView mYearMakeModel;
		TextView mEngine;
		TextView mTrans;
		TextView mMiles;
		TextView mColor;
		ModelUsedCar mUsedCar;
		
		@SuppressWarnings("static-access")
		public UsedCarView(Context context) {
			super(context);
			
			this.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT));
			// The row height is fixed at 140 scaled units.
			getLayoutParams().height = Utils.scale(140);
			
			LinearLayout imageColumn = new LinearLayout(this.getContext());
			imageColumn.setOrientation(imageColumn.VERTICAL);
			imageColumn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			((LayoutParams)imageColumn.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
			((LayoutParams)imageColumn.getLayoutParams()).addRule(CENTER_VERTICAL);
			// Ids 1 and 2 mark the image column and the arrow container, so that the text column
			// can be placed RIGHT_OF 1 and LEFT_OF 2 further down.
			imageColumn.setId(1);
			
			mImage = new ImageView(this.getContext());
			mImage.setImageResource(R.drawable.placeholder);
			mImage.setScaleType(ImageView.ScaleType.CENTER);
			imageColumn.addView(mImage);
			
			mDistance = new TextView(this.getContext());
			mDistance.setTextSize(13f);
			mDistance.setTextColor(Color.BLACK);
			mDistance.setText("Test Distance");
			mDistance.setGravity(Gravity.CENTER_HORIZONTAL);
			imageColumn.addView(mDistance);
			
			this.addView(imageColumn);
						
			LinearLayout textColumn = new LinearLayout(this.getContext());
			textColumn.setOrientation(textColumn.VERTICAL);
			textColumn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			
			mYearMakeModel = new TextView(this.getContext());
			mYearMakeModel.setLines(1);
			mYearMakeModel.setTextSize(18f);
			mYearMakeModel.setTypeface(Typeface.DEFAULT_BOLD);
			mYearMakeModel.setTextColor(Color.BLACK);
			mYearMakeModel.setEllipsize(TruncateAt.END);
			mYearMakeModel.setPadding(Utils.scale(10), Utils.scale(1), Utils.scale(1), Utils.scale(1));
			textColumn.addView(mYearMakeModel);

			mEngine = new TextView(this.getContext());
			mEngine.setLines(1);
			mEngine.setTextSize(15f);
			mEngine.setTextColor(Color.BLACK);
			mEngine.setEllipsize(TruncateAt.END);
			mEngine.setPadding(Utils.scale(10), Utils.scale(1), Utils.scale(1), Utils.scale(1));
			textColumn.addView(mEngine);
			
			mTrans = new TextView(this.getContext());
			mTrans.setLines(1);
			mTrans.setTextSize(15f);
			mTrans.setTextColor(Color.BLACK);
			mTrans.setEllipsize(TruncateAt.END);
			mTrans.setPadding(Utils.scale(10), Utils.scale(1), Utils.scale(1), Utils.scale(1));
			textColumn.addView(mTrans);		
	
			mMiles = new TextView(this.getContext());
			mMiles.setLines(1);
			mMiles.setTextSize(15f);
			mMiles.setTextColor(Color.BLACK);
			mMiles.setEllipsize(TruncateAt.END);
			mMiles.setPadding(Utils.scale(10), Utils.scale(1), Utils.scale(1), Utils.scale(1));
			textColumn.addView(mMiles);

			mColor = new TextView(this.getContext());
			mColor.setLines(1);
			mColor.setTextSize(15f);
			mColor.setTextColor(Color.BLACK);
			mColor.setEllipsize(TruncateAt.END);
			mColor.setPadding(Utils.scale(10), Utils.scale(1), Utils.scale(1), Utils.scale(1));
			textColumn.addView(mColor);
			
			LinearLayout disclosureContainerView = new LinearLayout(this.getContext());
			disclosureContainerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ImageView disclosureArrow = new ImageView(this.getContext());
			disclosureArrow.setBackgroundResource(R.drawable.disclosure);
			disclosureArrow.setScaleType(ImageView.ScaleType.CENTER);
			disclosureContainerView.addView(disclosureArrow);
			
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_RIGHT);
			params.addRule(CENTER_VERTICAL);
			disclosureContainerView.setId(2);
			disclosureContainerView.setLayoutParams(params);
			
			this.addView(disclosureContainerView);			
			
			LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(ALIGN_PARENT_TOP);
			params2.addRule(RIGHT_OF, 1);
			params2.addRule(LEFT_OF, 2);
			
			textColumn.setLayoutParams(params2);
			this.addView(textColumn);
			
			
		}
		
		/**
		 * Valid only after setUsedCar; updateControls compares this value with the URL of a
		 * finished download.
		 */
		public String getUrl() {
			return mUsedCar.getFirstIconURL();
		}
		
		/**
		 * Scales the car's bitmap to 160 scaled units wide and keeps its aspect ratio: where
		 * Utils.scale(160) is 160, a 320x240 bitmap gives scale 0.5 and a 160x120 image. With no
		 * bitmap, the placeholder is shown.
		 */
		public void updateImageView()
		{
			Context ctx = this.getContext();
			Bitmap bmp = mUsedCar.getBitmap(ctx);
			
			if (bmp != null)
			{
				int width = Utils.scale(160);
				float scale = ((float)width / bmp.getWidth());
				int height = (int)(bmp.getHeight() * scale);
				Bitmap bmpNew = Bitmap.createScaledBitmap(bmp, width, height, true);
				
				BitmapDrawable image = new BitmapDrawable(ctx.getResources(), bmpNew);
				mImage.setImageDrawable(image);
			}
			else
				mImage.setImageResource(R.drawable.placeholder);
		}
		
		public void setUsedCar(ModelUsedCar usedCar)
		{
			// Each text field falls back to its n/a label when the value is null, empty or the
			// literal text null.
			mUsedCar = usedCar;
			
			//Set Year/Make/Model text
			mYearMakeModel.setText(usedCar.getYear() + " " + usedCar.getMake() + " " + usedCar.getModel());
			
			// Set Engine text
			String engine = ((usedCar.getEngine() == null) || (usedCar.getEngine().equals("")) || (usedCar.getEngine().equals("null"))) ? UsedCarsBrowseActivity.this.getString(R.string.label_engine_na) : usedCar.getEngine();
			mEngine.setText(engine);
			
			// Set Transmission text
			String trans = ((usedCar.getTrans() == null) || (usedCar.getTrans().equals("")) || (usedCar.getTrans().equals("null"))) ? UsedCarsBrowseActivity.this.getString(R.string.label_transmission_na) : usedCar.getTrans();
			mTrans.setText(trans);
			
			// Set Miles text
			String miles = usedCar.getMiles() + ""; // Make a new string so we can check for "null" text
			String setMiles = ((miles == null) || (miles.equals("")) || (miles.equals("null"))) ? UsedCarsBrowseActivity.this.getString(R.string.label_milage_na) : miles + " " + UsedCarsBrowseActivity.this.getString(R.string.label_miles);
			mMiles.setText(setMiles);
			
			// Set Color text
			String color = ((usedCar.getColorExt() == null) || (usedCar.getColorExt().equals("")) || (usedCar.getColorExt().equals("null"))) ? UsedCarsBrowseActivity.this.getString(R.string.label_color_na) : usedCar.getColorExt();
			mColor.setText(color);
			
			// A result of 0 shows the n/a label; that covers both an unknown location and a car
			// less than one mile away, because the distance is truncated.
			int distanceMiles = getDistanceTo(usedCar);
			if (distanceMiles == 0)
				mDistance.setText(R.string.label_distance_na);
			else
				mDistance.setText(UsedCarsBrowseActivity.this.getString(R.string.label_miles_away, distanceMiles));
			
			updateImageView();
		}
		
		/**
		 * Returns the great-circle distance in whole miles from the last known device location to
		 * the car, or 0 when the car is null or no location is known.
		 */
		private int getDistanceTo(ModelUsedCar usedCar)
		{
			int distance = 0;
			if (usedCar != null) {
				double dealerLat = usedCar.getLat();
				double dealerLong = usedCar.getLon();
				
				Criteria criteria = new Criteria();				
				// getSystemService here is the activity's, because this view is an inner class of
				// it.
				LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				String bestProvider = locManager.getBestProvider(criteria, false);
				Location loc = locManager.getLastKnownLocation(bestProvider);
				// No known position yet: distance is unavailable
				if (loc == null)
					return distance;
				
				double curLat = loc.getLatitude();
				double curLong = loc.getLongitude();
			
				// Haversine formula: coordinate differences and latitudes are converted from
				// degrees to radians, a is the squared half-chord and c the angular distance, and
				// the km result is divided by 1.609344 km per mile and truncated. Example: two
				// points 1 degree of latitude apart give c ≈ 0.017453, about 111.19 km, so 69
				// miles.
				double earthRadius = 6371; // KM
				double dLat = (dealerLat - curLat) * Math.PI / 180;
				double dLon = (dealerLong - curLong) * Math.PI / 180;
				curLat = curLat * Math.PI / 180;
				dealerLat = dealerLat * Math.PI / 180;
		
				double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				        Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(curLat) * Math.cos(dealerLat); 
				double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
				distance = (int)((earthRadius * c / 1.609344));
			}
			return distance;
		}
	}
}
