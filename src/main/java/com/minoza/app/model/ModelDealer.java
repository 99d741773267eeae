/*
 * Holds one dealer record and moves it between three forms: a database row read through a Cursor,
 * a JSON object keyed by the short codes below, and ContentValues written back to the same columns
 * the Cursor constructor reads. Getters hand the fields to callers, with getHours and the E6
 * getters turning stored values into padded or scaled forms. The modified time comes from the row,
 * from setModified or from modify; the JSON constructor leaves it at 0. getDefault builds a
 * complete fixed record without any input.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelDealer extends BaseModel {

	/**
	 * Short keys looked up in incoming JSON; in this class only the JSON constructor reads them.
	 */
	public static final String JSON_DEALER_DB_ID = "_id";
	public static final String JSON_DEALER_ID = "di";
	public static final String JSON_NAME ="na"; 
	public static final String JSON_HOURS ="bh"; 
	public static final String JSON_STREET ="a1"; 
	public static final String JSON_CITY ="ci"; 
	public static final String JSON_STATE ="st"; 
	public static final String JSON_ZIP ="zc"; 
	public static final String JSON_COUNTRY ="cn"; 
	public static final String JSON_PHONE ="pn"; 
	public static final String JSON_EMAIL ="em"; 
	public static final String JSON_MAKE ="ma"; 
	public static final String JSON_BARCODE ="bc";	
	public static final String JSON_LOCATION ="lo";
	
	String		mDealerId;
	String		mDealerDbId;
	String		mName;
	String		mHours;
	String		mStreet;
	String		mCity;
	String		mState;
	String		mZip;
	String		mCountry;
	String		mPhone;
	String		mEmail;
	String		mMake;
	/**
	 * Stored in the barcode column as the integer 1 or 0.
	 */
	boolean		mBarcode;
	/**
	 * Degrees; both coordinates stay 0 when the JSON has no two-entry location array.
	 */
	double		mLat;
	double		mLon;
	/**
	 * Milliseconds since the epoch when set through modify.
	 */
	long		mModified;
	
	public String getDealerId() {
		return mDealerId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getZip() {
		return mZip;
	}
	
	/**
	 * Parses the stored hours text as a JSON array and pads it with empty strings up to 14
	 * entries. Null or unparseable text makes the constructor throw, and that is swallowed, so the
	 * result is 14 empty strings. An array already holding 14 or more entries comes back
	 * unchanged. In getDefault the 14 entries alternate as seven pairs of times.
	 */
	public JSONArray getHours() {
		JSONArray arr = null;
		try {
			arr = new JSONArray(mHours);	
		} catch (Exception e) {}
		if (arr == null)
			arr = new JSONArray();
		while (arr.length() < 14)
			arr.put("");
		return arr;
	}
	
	public String getDisplayAddress() {
		// Null parts print as the word null, e.g. a record with no city formats as S, null, ST Z.
		return String.format("%s, %s, %s %s", mStreet, mCity, mState, mZip);
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public double getLat() {
		return mLat;
	}
	
	public double getLon() {
		return mLon;
	}
	
	public int getLatE6() {
		// Scales degrees to integer millionths, truncating toward zero: 12.3456789 becomes
		// 12345678.
		return (int)(mLat * 1E6);
	}
	
	public int getLonE6() {
		return (int)(mLon * 1E6);
	}
	
	public boolean isBarcode() {
		return mBarcode;
	}
	
	public long getModified() {
		return mModified;
	}
	
	public void setModified(long val) {
		mModified = val;
	}
	/**
	 * Stamps the current wall-clock time in milliseconds.
	 */
	public void modify() {
		setModified(System.currentTimeMillis());
	}

	public ModelDealer() {}
	
	/**
	 * The cursor must already sit on a row that holds every listed column, including rowid; a
	 * missing column makes getColumnIndexOrThrow throw.
	 */
	public ModelDealer(Cursor cursor) {
		this();
		mId 		= cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mDealerId	= cursor.getString(cursor.getColumnIndexOrThrow("dealer_id"));
		mDealerDbId = cursor.getString(cursor.getColumnIndexOrThrow("dealer_db_id"));
		mName 		= cursor.getString(cursor.getColumnIndexOrThrow("name"));
		mHours 		= cursor.getString(cursor.getColumnIndexOrThrow("hours"));
		mStreet		= cursor.getString(cursor.getColumnIndexOrThrow("street"));
		mCity		= cursor.getString(cursor.getColumnIndexOrThrow("city"));
		mState		= cursor.getString(cursor.getColumnIndexOrThrow("state"));
		mZip		= cursor.getString(cursor.getColumnIndexOrThrow("zip"));
		mCountry	= cursor.getString(cursor.getColumnIndexOrThrow("country"));
		mPhone		= cursor.getString(cursor.getColumnIndexOrThrow("phone"));
		mEmail		= cursor.getString(cursor.getColumnIndexOrThrow("email"));
		mMake		= cursor.getString(cursor.getColumnIndexOrThrow("make"));
		// Only the value 1 counts as true, matching the 1 or 0 that getContentValues writes.
		mBarcode	= cursor.getInt(cursor.getColumnIndexOrThrow("barcode")) == 1;
		mLat		= cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
		mLon		= cursor.getDouble(cursor.getColumnIndexOrThrow("lon"));
		mModified	= cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * Each key is read in its own try, so a missing or mistyped key leaves only that field at its
	 * default (null, false or 0) and the rest still load. mId and mModified are not set here.
	 */
	public ModelDealer(JSONObject json) {
		try {
			mDealerId = json.getString(JSON_DEALER_ID);
		} catch (Exception e) {}
		
		try {
			mDealerDbId = json.getString(JSON_DEALER_DB_ID);
		} catch (Exception e) {}
		
		try {
			mName = json.getString(JSON_NAME);
		} catch (Exception e) {}
		
		try {
			// Hours arrive as a JSON array and are kept as its text, which getHours parses again.
			mHours = json.getJSONArray(JSON_HOURS).toString();
		} catch (Exception e) {}
		
		try {
			mStreet = json.getString(JSON_STREET);
		} catch (Exception e) {}
		
		try {
			mCity = json.getString(JSON_CITY);
		} catch (Exception e) {}
		
		try {
			mState = json.getString(JSON_STATE);
		} catch (Exception e) {}
		
		try {
			mZip = json.getString(JSON_ZIP);
		} catch (Exception e) {}

		try {
			mCountry = json.getString(JSON_COUNTRY);
		} catch (Exception e) {}
		
		try {
			mPhone = json.getString(JSON_PHONE);
		} catch (Exception e) {}
		
		try {
			mEmail = json.getString(JSON_EMAIL);
		} catch (Exception e) {}
		
		try {
			mMake = json.getString(JSON_MAKE);
		} catch (Exception e) {}
		
		try {
			mBarcode = json.getBoolean(JSON_BARCODE);
		} catch (Exception e) {}
		
		try {
			// get the location (in lat, longitude)
			JSONArray geoloc = json.getJSONArray(JSON_LOCATION);
			// Only an array of exactly two entries is used, latitude first; any other length
			// leaves both at 0.
			if (geoloc != null && geoloc.length() == 2) {
				mLat = geoloc.getDouble(0);
				mLon = geoloc.getDouble(1);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Fills every field except the coordinates, which stay 0, and stamps the record through modify
	 * so its modified time is nonzero.
	 */
	public static ModelDealer getDefault() {
		ModelDealer dealer = new ModelDealer();
		dealer.mDealerId = "103";
		dealer.mDealerDbId = "4edc1d4b32fed4512000001f";
		dealer.mName ="Example Motors";
		dealer.mHours = "[\"8am\", \"5pm\", \"8am\", \"5pm\", \"8am\", \"5pm\", \"8am\", \"5pm\", \"8am\", \"5pm\", \"8am\", \"5pm\", \"10am\", \"5pm\"]";
		dealer.mStreet = "100 Sample Street";
		dealer.mCity = "Sampletown";
		dealer.mState = "TN";
		dealer.mZip = "00000";
		dealer.mCountry = "US";
		dealer.mPhone = "555-555-0100";
		dealer.mMake = "ford";
		dealer.mEmail = "";
		dealer.mBarcode = true;
		dealer.modify();
		return dealer;
	}
		
	/**
	 * Writes nothing to the Bundle.
	 */
	@Override
	public void save(Bundle outState) {
	}

	/**
	 * Uses the same column names the Cursor constructor reads but leaves out rowid, so mId is not
	 * carried; barcode becomes 1 or 0.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("dealer_id", mDealerId);
		values.put("dealer_db_id", mDealerDbId);
		values.put("name", mName);
		values.put("hours", mHours);
		values.put("street", mStreet);
		values.put("city", mCity);
		values.put("state", mState);
		values.put("zip", mZip);
		values.put("country", mCountry);
		values.put("phone", mPhone);
		values.put("email", mEmail);
		values.put("make", mMake);
		values.put("barcode", mBarcode?1:0);
		values.put("lat", mLat);
		values.put("lon", mLon);
		values.put("modified", mModified);
		return values;
	}
}
