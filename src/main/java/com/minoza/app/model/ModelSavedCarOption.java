/*
 * Represents one option code and its price chosen for a style, and moves it between a database
 * row, a copy of a ModelOption, and JSON. toJson on a Vector writes an array of toJsonObject
 * results, and fromJson reads it back item by item using the same five keys. A null or empty list
 * becomes the empty string, which fromJson turns back into an empty Vector. getContentValues and
 * the Cursor constructor share column names, except that rowid is only read.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelSavedCarOption extends BaseModel {

	public static final String JSON_ID = "id";
	public static final String JSON_STYLE_ID = "styleId";
	public static final String JSON_OPTION_CODE = "optionCode";
	public static final String JSON_MSRP = "msrp";
	public static final String JSON_MODIFIED = "modified";
	
	long mStyleId;
	String mOptionCode;
	float mMsrp;
	long mModified;
	
	public void setStyleId(long value) {
		mStyleId = value;
	}

	public String getOptionCode() {
		return mOptionCode;
	}
	
	public void setOptionCode(String value) {
		mOptionCode = value;
	}
	
	public float getPrice() {
		return mMsrp;
	}
	
	public void setPrice(float price) {
		mMsrp = price;
	}
	
	public long getModified() {
		return mModified;
	}
	
	public void setModified(long value) {
		mModified = value;
	}
	
	public void modify() {
		setModified(System.currentTimeMillis());
	}

	public ModelSavedCarOption() {
		
	}

	/**
	 * Every listed column, rowid included, must exist in the cursor, since getColumnIndexOrThrow
	 * throws for a missing name.
	 */
	public ModelSavedCarOption(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mOptionCode = cursor.getString(cursor.getColumnIndexOrThrow("option_code"));
		mMsrp = cursor.getFloat(cursor.getColumnIndexOrThrow("msrp"));
		mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * Only style id, option code and price are copied; the row id and modified time stay zero
	 * until they are set.
	 */
	public ModelSavedCarOption(ModelOption item) {
		this();
		this.mStyleId = item.getStyleId();
		this.mOptionCode = item.getOptionCode();
		this.mMsrp = item.getMsrp();
	}
	
	/**
	 * Keys are read in order and any failure is swallowed, so a missing or mistyped key leaves
	 * that field and every later one at its default while earlier fields keep what was read.
	 */
	public ModelSavedCarOption(JSONObject json) {
		try {
			mId = json.getLong(JSON_ID);
			mStyleId = json.getLong(JSON_STYLE_ID);
			mOptionCode = json.getString(JSON_OPTION_CODE);
			// JSON numbers are read as double and narrowed to the float the price is kept in.
			mMsrp = (float)json.getDouble(JSON_MSRP);
			mModified = json.getLong(JSON_MODIFIED);
		} catch (Exception ignore) {
		}
	}
	
	@Override
	public void save(Bundle bundle) {
	}
	
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("style_id", mStyleId);
		contentValues.put("option_code", mOptionCode);
		contentValues.put("msrp", mMsrp);
		contentValues.put("modified", mModified);
		return contentValues;
	}
	
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_ID, mId);
			json.put(JSON_STYLE_ID, mStyleId);
			json.put(JSON_OPTION_CODE, mOptionCode);
			// The float price is widened to double when put, so the JSON text can carry extra
			// digits of its binary value; narrowing on read gives back the same float.
			json.put(JSON_MSRP, mMsrp);
			json.put(JSON_MODIFIED, mModified);
		} catch (Exception ignore) {
		}
		return json;
	}
	
	public String toJson() {
		JSONObject jsonObj = toJsonObject();
		return jsonObj.toString();
	}

	/**
	 * Returns the empty string rather than "[]" for a null or empty list.
	 */
	public static String toJson(Vector<ModelSavedCarOption> items) {
		if(items == null || items.size() == 0) return "";
		JSONArray arr = new JSONArray();
		for(ModelSavedCarOption item : items) {
			arr.put(item.toJsonObject());
		}
		return arr.toString();
	}
	
	/**
	 * If the text is not a JSON array or an element is not an object, parsing stops there and the
	 * items read so far are returned; the result is never null.
	 */
	public static Vector<ModelSavedCarOption> fromJson(String json) {
		Vector<ModelSavedCarOption> retVal = new Vector<ModelSavedCarOption>();
		if(json == null || json.length() <= 0) return retVal;
		try {
			JSONArray arr = new JSONArray(json);
			for(int i = 0; i < arr.length(); i++) {
				retVal.add(new ModelSavedCarOption(arr.getJSONObject(i)));
			}
		} catch (Exception ignore) {}
		return retVal;
	}
}
