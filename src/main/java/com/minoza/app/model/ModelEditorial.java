/*
 * Holds one editorial entry for a style, made of a description, a value and its MIME type. It is
 * filled from a database row or from an XML element whose children carry the text fields, and
 * written back as ContentValues. On the XML path the style id and modified time stay 0 until
 * setStyleId and setModified or modify run; otherwise 0 is written for both.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelEditorial extends BaseModel {

	long	mStyleId;
	String	mDescription;
	String	mValue;
	String	mMimeType;
	long	mModified;
	
	public void setStyleId(long val) {
		mStyleId = val;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getValue() {
		return mValue;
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
	

	public ModelEditorial() {}
	
	public ModelEditorial(Cursor cursor) {
		this();
		mId 		= cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mStyleId 	= cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mDescription	= cursor.getString(cursor.getColumnIndexOrThrow("description"));
		mValue		= cursor.getString(cursor.getColumnIndexOrThrow("value"));
		mMimeType	= cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
		mModified	= cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * Scans only direct children and matches names exactly, ns0: prefix included; when a name
	 * repeats, the last child wins. Fields with no matching child stay null.
	 */
	public ModelEditorial(Node node) {
		this();
		NodeList nodeList = node.getChildNodes();
		if (nodeList != null) {
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if (child.getNodeName().equals("ns0:description")) {
					mDescription = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:value")) {
					mValue = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:mimeType")) {
					mMimeType = child.getTextContent();
				}
			}
		}
	}
	
	@Override
	public void save(Bundle outState) {
	}

	/**
	 * Omits rowid, so mId is not carried.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("style_id", mStyleId);
		values.put("description", mDescription);
		values.put("value", mValue);
		values.put("mime_type", mMimeType);
		values.put("modified", mModified);
		return values;
	}
}
