/*
 * Holds one color offered for a style, built from a provider cursor row or from a JSON object, and
 * written back as ContentValues. The JSON constructor parses the rgb hex text into a packed int
 * and stamps the current time. The image id and file name are stored in the image_medium_url and
 * image_large_url columns, and both constructors and getContentValues use that same pairing.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelColor extends BaseModel {
	
    public static final String JSON_NAME = "name";
    public static final String JSON_RGB = "rgb_hex";
    public static final String JSON_IMAGE_ID = "imageId";
    public static final String JSON_FILE_NAME = "file_name";

    /**
     * Links the color to a style; only the constructors set it, because there is no setter.
     */
    long mStyleId;
    String mName;
    /**
     * Packed RGB value parsed from hex, e.g. 00FF00 gives 65280.
     */
    int mColor;
    String mImageId;
    String mImageFileName;
    long mModified;
		
    public String getName() {
        return mName;
    } // public String getName() {

    public int getColor() {
        return mColor;
    } // public int getColor() {

    /**
     * The JSON imageId value, kept in the image_medium_url column.
     */
    public String getImageId() {
        return mImageId;
    } // public String getImageId() {

    public String getImageFileName() {
        return mImageFileName;
    } // public String getImageFileName() {

    public long getModified() {
        return mModified;
    } // public long getModified() {

    public void setModified(long lValue) {
        mModified = lValue;
    } // public void setModified(long lValue) {

    public void modify() {
        setModified(System.currentTimeMillis());
    } // public void modify() {

    public ModelColor() {
        
    } // ModelColor() {
    
    public ModelColor(Cursor cursor) {
        this();
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        mImageId = cursor.getString(cursor.getColumnIndexOrThrow("image_medium_url"));
        // The image_large_url column holds the file name, matching what getContentValues writes.
        mImageFileName = cursor.getString(cursor.getColumnIndexOrThrow("image_large_url"));
        mColor = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
        mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    } // ModelColor(Cursor cursor) {

    public ModelColor(long styleId, JSONObject jso) {
    	this();
        mStyleId = styleId;

        // The getters run in order, so a missing key raises JSONException at that field: earlier
        // fields keep their values and later ones stay null or 0. The catch covers only
        // JSONException, so rgb text that isn't hex throws NumberFormatException out of the
        // constructor.
        try {
			mName = jso.getString(JSON_NAME);
            // Parses the text in base 16, e.g. FF8000 gives 16744448.
            mColor = Integer.parseInt(jso.getString(JSON_RGB), 16);
            mImageId = jso.getString(JSON_IMAGE_ID);
            mImageFileName = jso.getString(JSON_FILE_NAME);
        } catch (JSONException e) {
			e.printStackTrace();
		}
        // Set after the try, so even a partly parsed color gets the current time.
        mModified = System.currentTimeMillis();
    } // public ModelColor(long styleId, JSONObject jso) {

    @Override
    public void save(Bundle state) {
    }
    
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        args.put("style_id", mStyleId);
        args.put("name", mName);
        args.put("image_medium_url", mImageId);
        args.put("image_large_url", mImageFileName);
        args.put("color", mColor);
        args.put("modified", mModified);
        return args;
    } // public ContentValues getContentValues() {


} // public class ModelColor extends BaseModel {
