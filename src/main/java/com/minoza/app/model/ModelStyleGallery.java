/*
 * Holds one gallery image of a style, tagged as exterior or interior by TYPE_EXTERIOR or
 * TYPE_INTERIOR, and read from or written to a database row with matching column names. getFullUrl
 * and getThumbUrl combine the stored image name with the evox id to give image addresses in two
 * sizes.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

public class ModelStyleGallery extends BaseModel {

	public final static int TYPE_EXTERIOR = 0;
	public final static int TYPE_INTERIOR = 1;
	
	long mStyleId;
	long mEvoxId;
	int mType;
	String mImageUrl;
	long mModified;
	
	public long getStyleId() {
		return mStyleId;
	}
	
	public void setStyleId(long id) {
		this.mStyleId = id;
	}
	
	public long getEvoxId() {
		return mEvoxId;
	}
	
	public void setEvoxId(long id) {
		this.mEvoxId = id;
	}
		
	public int getType() {
		return mType;
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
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

	public ModelStyleGallery() {
		super();
	}
	
	/**
	 * Reads the current row only; every listed column, rowid included, must be present.
	 */
	public ModelStyleGallery(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mEvoxId = cursor.getLong(cursor.getColumnIndexOrThrow("evox_id"));
		mType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		mImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
		mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	@Override
	public void save(Bundle bundle) {
	}
	
	/**
	 * The image name must not be null here, since replaceAll is called on it. Every "thumb" in the
	 * name becomes "st0640", so the name "123_thumb.jpg" with evox id 45 gives a path ending in
	 * "/45/123_st0640.jpg".
	 */
	public String getFullUrl() {
		return String.format("https://s3.amazonaws.com/gc_media/white_0640/%d/%s",mEvoxId, getImageUrl().replaceAll("thumb", "st0640"));
	}
	
	/**
	 * The stored name is used unchanged; a null name is formatted as the text "null".
	 */
	public String getThumbUrl() {
		return String.format("https://s3.amazonaws.com/gc_media/thumbs/%d/%s",mEvoxId, getImageUrl());
	}
	
	public ContentValues getContentValues() {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("style_id", mStyleId);
		contentValues.put("evox_id", mEvoxId);
		contentValues.put("type", mType);
		contentValues.put("image_url", mImageUrl);
		contentValues.put("modified", mModified);
		
		return contentValues;
	}
	
}
