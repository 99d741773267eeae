/*
 * A content provider that routes each URI to one per-table BaseProvider; all of these share a
 * single MainDbDirect database. initDatabase builds the map from code to provider and registers
 * each provider's data type with the UriMatcher, but only when the database exists. Otherwise
 * onCreate reports failure, and each later call retries through ensureDatabaseIsOpened. Each
 * operation then matches the URI, rejects unknown ones with IllegalStateException, and passes the
 * call to the chosen provider. While the database is still missing, query and insert return null
 * and the counting operations return 0.
 */
package com.minoza.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.provider.database.BaseProvider;
import com.minoza.app.provider.database.MainDbDirect;
import com.minoza.app.provider.database.ProviderChromeDivision;
import com.minoza.app.provider.database.ProviderChromeModel;
import com.minoza.app.provider.database.ProviderChromeYear;
import com.minoza.app.provider.database.ProviderColor;
import com.minoza.app.provider.database.ProviderComparison;
import com.minoza.app.provider.database.ProviderConsumerInfo;
import com.minoza.app.provider.database.ProviderDealer;
import com.minoza.app.provider.database.ProviderDivision;
import com.minoza.app.provider.database.ProviderEditorial;
import com.minoza.app.provider.database.ProviderExpert;
import com.minoza.app.provider.database.ProviderInventoryCar;
import com.minoza.app.provider.database.ProviderModel;
import com.minoza.app.provider.database.ProviderOption;
import com.minoza.app.provider.database.ProviderPromotion;
import com.minoza.app.provider.database.ProviderPromotionOffer;
import com.minoza.app.provider.database.ProviderPromotionSpecial;
import com.minoza.app.provider.database.ProviderReview;
import com.minoza.app.provider.database.ProviderSavedCar;
import com.minoza.app.provider.database.ProviderSavedCarOption;
import com.minoza.app.provider.database.ProviderStandard;
import com.minoza.app.provider.database.ProviderStyle;
import com.minoza.app.provider.database.ProviderStyleGallery;
import com.minoza.app.provider.database.ProviderStyleImageCache;
import com.minoza.app.provider.database.ProviderTechSpec;
import com.minoza.app.provider.database.ProviderUsedCar;
import com.minoza.app.provider.database.ProviderUsedModel;

import java.util.HashMap;
import java.util.Map;

public class DatabaseProvider extends ContentProvider {

	public static String AUTHORITY = "com.minoza.app.provider.database";

	private UriMatcher mUriMatcher;
	
	/**
	 * The map is keyed by the URI_ codes; initDatabase fills it, and it stays null until the
	 * database has been opened.
	 */
	Map<Integer, BaseProvider> mProviders;
	
	ProviderDivision mProviderDivision;
	ProviderModel mProviderModel;
	
	/**
	 * The codes only need to be unique, because each one serves both as a UriMatcher code and as a
	 * map key; their numeric values are not used in any other way here.
	 */
	private static final int URI_DIVISION			= 0;
	private static final int URI_MODEL				= 1;
	private static final int URI_STYLE				= 2;
	private static final int URI_STYLE_GALLERY		= 3;
	private static final int URI_TECHSPEC			= 4;
	private static final int URI_EDITORIAL			= 5;
	private static final int URI_STANDARD			= 6;
	private static final int URI_CONSUMER_INFO		= 7;
	private static final int URI_OPTION				= 8;
	private static final int URI_REVIEW				= 9;
	private static final int URI_COLOR				= 10;
	private static final int URI_USED_MODEL			= 11;
	private static final int URI_CHROME_YEAR		= 20;
	private static final int URI_CHROME_DIVISION	= 21;
	private static final int URI_CHROME_MODEL		= 22;
	private static final int URI_IMAGE_CACHE		= 30;
	private static final int URI_SAVED_CAR			= 100;
	private static final int URI_SAVED_CAR_OPTION	= 101;
	private static final int URI_COMPARISON			= 200;
	private static final int URI_EXPERT				= 500;
	private static final int URI_PROMOTION			= 700;
	private static final int URI_PROMOTION_OFFER	= 701;
	private static final int URI_PROMOTION_SPECIAL	= 702;
	private static final int URI_DEALER				= 1000;
	private static final int URI_INVENTORY_CAR		= 1001;
	private static final int URI_USED_CAR			= 1002;

	/**
	 * This is null whenever the last attempt found no database, and ensureDatabaseIsOpened uses
	 * that to decide whether to try again.
	 */
	MainDbDirect mDb;
	
	@Override
	public boolean onCreate() {
		return initDatabase();
	}
	
	private boolean initDatabase() {
		boolean res = false;
		mDb = new MainDbDirect(getContext());
		// The helper used for the check is closed and dropped, so a missing file leaves no open
		// handle and the next attempt builds a new one.
		if(!mDb.databaseExists()) {
			mDb.close();
			mDb = null;
		} else {
			// To add a table, give it a new code and put its provider here; the loop below then
			// registers its URIs.
			mProviders = new HashMap<Integer, BaseProvider>();
			mProviders.put(URI_DIVISION,			new ProviderDivision(this, mDb));
			mProviders.put(URI_MODEL,				new ProviderModel(this, mDb));
			mProviders.put(URI_STYLE,				new ProviderStyle(this, mDb));
			mProviders.put(URI_STYLE_GALLERY,		new ProviderStyleGallery(this, mDb));
			mProviders.put(URI_TECHSPEC,			new ProviderTechSpec(this, mDb));
			mProviders.put(URI_EDITORIAL,			new ProviderEditorial(this, mDb));
			mProviders.put(URI_STANDARD,			new ProviderStandard(this, mDb));
			mProviders.put(URI_CONSUMER_INFO,		new ProviderConsumerInfo(this, mDb));
			mProviders.put(URI_OPTION,				new ProviderOption(this, mDb));
			mProviders.put(URI_REVIEW,				new ProviderReview(this, mDb));
			mProviders.put(URI_COLOR,				new ProviderColor(this, mDb));
			mProviders.put(URI_USED_MODEL,			new ProviderUsedModel(this, mDb));
			mProviders.put(URI_CHROME_YEAR,			new ProviderChromeYear(this, mDb));
			mProviders.put(URI_CHROME_DIVISION,		new ProviderChromeDivision(this, mDb));
			mProviders.put(URI_CHROME_MODEL,		new ProviderChromeModel(this, mDb));
			mProviders.put(URI_IMAGE_CACHE,			new ProviderStyleImageCache(this, mDb));
			mProviders.put(URI_SAVED_CAR,			new ProviderSavedCar(this, mDb));
			mProviders.put(URI_SAVED_CAR_OPTION,	new ProviderSavedCarOption(this, mDb));
			mProviders.put(URI_COMPARISON,			new ProviderComparison(this, mDb));
			mProviders.put(URI_EXPERT,				new ProviderExpert(this, mDb));
			mProviders.put(URI_PROMOTION,			new ProviderPromotion(this, mDb));
			mProviders.put(URI_PROMOTION_OFFER,		new ProviderPromotionOffer(this, mDb));
			mProviders.put(URI_PROMOTION_SPECIAL,	new ProviderPromotionSpecial(this, mDb));
			mProviders.put(URI_DEALER,				new ProviderDealer(this, mDb));
			mProviders.put(URI_INVENTORY_CAR,		new ProviderInventoryCar(this, mDb));
			mProviders.put(URI_USED_CAR,			new ProviderUsedCar(this, mDb));
			mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
			for(int code : mProviders.keySet()) {
				mUriMatcher.addURI(AUTHORITY, mProviders.get(code).getDataType(), code);
				mUriMatcher.addURI(AUTHORITY, mProviders.get(code).getDataType() + "/#", code);
			}
			res = true;
		}
		return res;
	}
	
	/**
	 * Opens the database on first use if it was missing at onCreate. It returns false while the
	 * file still does not exist. It is synchronized so that no other call sees mDb before the
	 * providers and the matcher exist, and only one database is opened.
	 */
	public synchronized boolean ensureDatabaseIsOpened() {
		boolean res = false;
		if(mDb == null) {
			res = initDatabase();
		} else {
			res = true;
		}
		return res;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		if(ensureDatabaseIsOpened()) {
			int uriType = mUriMatcher.match(uri);
			// UriMatcher returns NO_MATCH (-1) for an unknown URI, and -1 is never a key, so the
			// call fails here before a null provider can be used.
			if(!mProviders.containsKey(uriType)) {
				throw new IllegalStateException("Unrecognized URI:" + uri);
			}
			BaseProvider provider = mProviders.get(uriType);
			count = provider.delete(uri, selection, selectionArgs);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri res = null;
		if(ensureDatabaseIsOpened()) {
			int uriType = mUriMatcher.match(uri);
			if(!mProviders.containsKey(uriType)) {
				throw new IllegalStateException("Unrecognized URI:" + uri);
			}
			BaseProvider provider = mProviders.get(uriType);
			long id = provider.insert(values);
			res = Uri.parse("content://" + AUTHORITY + "/" + provider.getDataType() + "/" + id);
		}
		return res;
	}

	/**
	 * This overrides ContentProvider.bulkInsert, whose default calls insert once per row. Here the
	 * whole array goes to the provider in a single call, and its count is returned unchanged.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		if(ensureDatabaseIsOpened()) {
			int uriType = mUriMatcher.match(uri);
			if(!mProviders.containsKey(uriType)) {
				throw new IllegalStateException("Unrecognized URI:" + uri);
			}
			BaseProvider provider = mProviders.get(uriType);
			count = provider.bulkInsert(values);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if(ensureDatabaseIsOpened()) {
			int uriType = mUriMatcher.match(uri);
			if(!mProviders.containsKey(uriType)) {
				throw new IllegalStateException("Unrecognized URI:" + uri);
			}
			BaseProvider provider = mProviders.get(uriType);
			// The full URI is passed on, so a row id in the "/#" form stays available to the
			// provider.
			cursor = provider.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		if(ensureDatabaseIsOpened()) {
			int uriType = mUriMatcher.match(uri);
			if(!mProviders.containsKey(uriType)) {
				throw new IllegalStateException("Unrecognized URI:" + uri);
			}
			BaseProvider provider = mProviders.get(uriType);
			count = provider.update(uri, values, selection, selectionArgs);
		}
		return count;
	}
}
