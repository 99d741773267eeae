/*
 * Holds one expert's profile, made of contact details, a description, gender, an online flag and
 * two image URLs. It is loaded from a database row or from a JSON object with short keys, and
 * written back as ContentValues under the columns the Cursor constructor reads. The JSON path
 * stamps mModified with the current time, the Cursor path takes it from the row, and modify can
 * restamp it later.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelExpert extends BaseModel {
	public static final String JSON_ID = "id";
	public static final String JSON_NAME = "na";
	public static final String JSON_PHONE = "ph";
	public static final String JSON_EMAIL = "em";
	public static final String JSON_DESC = "de";
	public static final String JSON_GENDER = "ge";
	public static final String JSON_ONLINE = "av";
	public static final String JSON_IMAGE_MID = "image_url";
	public static final String JSON_IMAGE_HIGH = "image_url_2x";
	
	String	mExpertId;
	String	mName;
	String	mPhone;
	String	mEmail;
	String	mDescription;
	String	mGender;
	boolean	mOnline;
	String	mImageMediumUrl;
	String	mImageLargeUrl;
	long	mModified;
	
	public String getName() {
		return mName;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public boolean getOnline() {
		return mOnline;
	}

	public String getLargeUrl() {
		return mImageLargeUrl;
	}
	
	public long getModified() {
		return mModified;
	}
	
	public void setModified(long val) {
		mModified = val;
	}
	
	public void modify() {
		setModified(System.currentTimeMillis());
	}
	

	public ModelExpert() {}
	
	/**
	 * Needs every listed column, including rowid; online is true only for the stored value 1,
	 * matching the 1 or 0 written by getContentValues.
	 */
	public ModelExpert(Cursor cursor) {
		this();
		mId 		= cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mExpertId 	= cursor.getString(cursor.getColumnIndexOrThrow("expert_id"));
		mName 		= cursor.getString(cursor.getColumnIndexOrThrow("name"));
		mPhone		= cursor.getString(cursor.getColumnIndexOrThrow("phone"));
		mEmail		= cursor.getString(cursor.getColumnIndexOrThrow("email"));
		mDescription = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		mGender		= cursor.getString(cursor.getColumnIndexOrThrow("gender"));
		mOnline		= cursor.getInt(cursor.getColumnIndexOrThrow("online")) == 1;
		mImageMediumUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_medium_url"));
		mImageLargeUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_large_url"));
		mModified	= cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * Fields are read in order inside one try, so the first missing or mistyped key stops the
	 * rest; e.g. a missing "em" leaves email, description, gender and online at their defaults.
	 */
	public ModelExpert(JSONObject json) {
		this();
		// Read before the try, so a failure among the other keys cannot skip the image URLs. The
		// large URL falls back to the medium one: with only image_url present both hold it, and
		// with neither both are null.
		mImageMediumUrl = json.optString(JSON_IMAGE_MID, null);
		mImageLargeUrl = json.optString(JSON_IMAGE_HIGH, mImageMediumUrl);
		try {
			mExpertId		= json.getString(JSON_ID);
			mName			= json.getString(JSON_NAME);
			mPhone			= json.getString(JSON_PHONE);
			mEmail			= json.getString(JSON_EMAIL);
			mDescription 	= json.getString(JSON_DESC);
			mGender			= json.getString(JSON_GENDER);
			mOnline			= json.getBoolean(JSON_ONLINE);
		} catch (JSONException e) {
			// Prints the stack trace and carries on, so callers get a partly filled expert rather
			// than an exception.
			e.printStackTrace();
		}
		// Set after the try, so even a partly parsed expert gets the current time.
		mModified = System.currentTimeMillis();
	}
	
	@Override
	public void save(Bundle outState) {
	}

	/**
	 * Omits rowid, so mId is not carried; online becomes 1 or 0.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("expert_id", mExpertId);
		values.put("name", mName);
		values.put("phone", mPhone);
		values.put("email", mEmail);
		values.put("description", mDescription);
		values.put("gender", mGender);
		values.put("online", mOnline?1:0);
		values.put("image_medium_url", mImageMediumUrl);
		values.put("image_large_url", mImageLargeUrl);
		values.put("modified", mModified);
		return values;
	}
}
