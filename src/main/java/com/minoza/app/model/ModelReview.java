/*
 * Holds one car-style review, either as a row of the local database or as a record parsed from a
 * line of delimited text. The Cursor constructor and getContentValues use the same column names,
 * so a saved review reads back field for field. decode builds a review from a line split into
 * positional fields named by the REVIEW_ constants. A review decoded from text has no row id or
 * modified time until these are set.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.minoza.app.utils.Utils;

public class ModelReview extends BaseModel {

	/**
	 * Positions of the fields in a decoded line; only style id, zip, stars, review text and
	 * updated time are read, and the other positions are skipped.
	 */
	public static final int REVIEW_ID = 0;
	public static final int REVIEW_STYLE_ID = 1;
	public static final int REVIEW_ORIGIN = 2;
	public static final int REVIEW_ZIP = 3;
	public static final int REVIEW_STARS = 4;
	public static final int REVIEW_REVIEW = 5;
	public static final int REVIEW_FIN_DOWN = 6;
	public static final int REVIEW_FIN_MONTHLY = 7;
	public static final int REVIEW_UNITS = 8;
	public static final int REVIEW_STATUS = 9;
	public static final int REVIEW_UPDATED = 10;
	public static final int REVIEW_OPTIONS = 11;
	public static final int REVIEW_SIZE = 12;

	long mStyleId;
	String mZip;
	int mStars;
	String mText;
	long mSubmitted;
	long mModified;
	
	public void setStyleId(long styleId) {
		mStyleId = styleId;
	}

	public String getZip() {
		return mZip;
	}
	
	public void setZip(String zip) {
		mZip = zip;
	}
	
	public int getStars() {
		return mStars;
	}
	
	public void setStars(int stars) {
		mStars = stars;
	}
	
	public String getText() {
		return mText;
	}
	
	public long getSubmitted() {
		return mSubmitted;
	}

	public long getModified() {
		return mModified;
	}
	
	public void setModified(long value) {
		mModified = value;
	}
	
	/**
	 * Stamps the modified time with the device clock in milliseconds since the epoch;
	 * getContentValues then writes it to the modified column.
	 */
	public void modify() {
		setModified(System.currentTimeMillis());
	}

	public ModelReview() {
		
	}

	/**
	 * The cursor must expose a column named rowid beside the others, since getColumnIndexOrThrow
	 * throws for any missing name; only the current row is read.
	 */
	public ModelReview(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mZip = cursor.getString(cursor.getColumnIndexOrThrow("zip"));
		mStars = cursor.getInt(cursor.getColumnIndexOrThrow("stars"));
		mText = cursor.getString(cursor.getColumnIndexOrThrow("text"));
		mSubmitted = cursor.getLong(cursor.getColumnIndexOrThrow("submitted"));
		mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * String.split drops trailing empty fields, so a line whose fields from REVIEW_UPDATED onward
	 * are empty yields fewer than eleven elements, and the read at index 10 throws.
	 */
	public ModelReview(String decodedReview) {
		this();
		// fields are separated by '|'
		String[] fields = decodedReview.split("\\x7c");
		mStyleId = Utils.strToLong(fields[REVIEW_STYLE_ID]);
		mZip = fields[REVIEW_ZIP];
		mStars = Utils.strToInt(fields[REVIEW_STARS]);
		mText = fields[REVIEW_REVIEW];
		// The submitted time is taken from the field at REVIEW_UPDATED and converted by
		// Utils.mySqlToDate.
		mSubmitted = Utils.mySqlToDate(fields[REVIEW_UPDATED]);
	}
	
	/**
	 * Returns null instead of throwing when the line cannot be parsed, so callers must check for
	 * null before use.
	 */
	public static ModelReview decode(String review) {
		Log.i("MinoZa", review);
		Log.i("MinoZa", "--");
		ModelReview modelReview = null;
		try {
			modelReview = new ModelReview(review);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modelReview;
	}
	
	@Override
	public void save(Bundle bundle) {
	}
	
	/**
	 * The row id is not written here; only the Cursor constructor reads it.
	 */
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("style_id", mStyleId);
		contentValues.put("zip", mZip);
		contentValues.put("stars", mStars);
		contentValues.put("text", mText);
		contentValues.put("submitted", mSubmitted);
		contentValues.put("modified", mModified);
		return contentValues;
	}
}
