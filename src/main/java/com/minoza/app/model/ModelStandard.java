/*
 * Holds one standard-equipment entry of a style, built either from a database row or from an XML
 * element whose children carry namespaced names. The XML constructor fills header id, header name,
 * description and the installed flag, but not the style id; callers set that through setStyleId
 * before getContentValues writes the row.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelStandard extends BaseModel {

	long mStyleId;
	long mHeaderId;
	String mHeaderName;
	String mDescription;
	boolean mInstalled;
	long mModified;
	
	public void setStyleId(long styleId) {
		mStyleId = styleId;
	}

	public String getHeaderName() {
		return mHeaderName;
	}
	
	public String getDescription() {
		return mDescription;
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

	public ModelStandard() {
		
	}

	/**
	 * The cursor must have every listed column, rowid included, or getColumnIndexOrThrow throws.
	 */
	public ModelStandard(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mHeaderId = cursor.getLong(cursor.getColumnIndexOrThrow("header_id"));
		mHeaderName = cursor.getString(cursor.getColumnIndexOrThrow("header_name"));
		mDescription = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		mInstalled = cursor.getInt(cursor.getColumnIndexOrThrow("installed")) != 0;
		mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * Children are matched by their exact prefixed names, so a child with another prefix or an
	 * unknown name is ignored and its field keeps its default; a repeated child overwrites the
	 * earlier value.
	 */
	public ModelStandard(Node node) {
		this();
		NodeList nodeList = node.getChildNodes();
		if(nodeList != null) {
			for (int i=0; i<nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if(child.getNodeName().equals("ns0:headerId")) {
					mHeaderId = Utils.strToLong(child.getTextContent());
				} else if (child.getNodeName().equals("ns0:headerName")) {
					mHeaderName = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:description")) {
					mDescription = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:upgrade")) {
					// Only the exact text "true" sets the flag; any other text, including another
					// case or surrounding whitespace, leaves it false.
					mInstalled = child.getTextContent().equals("true");
				}
			}
		}
	}
		
	@Override
	public void save(Bundle bundle) {
	}
	
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("style_id", mStyleId);
		contentValues.put("header_id", mHeaderId);
		contentValues.put("header_name", mHeaderName);
		contentValues.put("description", mDescription);
		// The flag is stored as 1 or 0, and the Cursor constructor reads any nonzero value back as
		// true.
		contentValues.put("installed", mInstalled ? 1 : 0);
		contentValues.put("modified", mModified);
		return contentValues;
	}
	
}
