/*
 * Holds one technical specification of a style, placed under a group, a header and a titled entry,
 * with its value and measurement unit. It is built either from a database row or from an XML
 * element. getContentValues writes the same columns the Cursor constructor reads, except rowid.
 * The XML constructor leaves the style id at zero, so callers set it with setStyleId before
 * storing.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelTechSpec extends BaseModel {

	/**
	 * The group, header and title each keep an id and a display name. The value and unit are kept
	 * as text exactly as received, so a numeric value is never parsed here.
	 */
	long mStyleId;
	long mGroupId;
	String mGroupName;
	long mHeaderId;
	String mHeaderName;
	long mTitleId;
	String mTitleName;
	String mValue;
	String mUnit;
	long mModified;
	
	public void setStyleId(long styleId) {
		mStyleId = styleId;
	}

	public long getTitleId() {
		return mTitleId;
	}
	
	public String getTitleName() {
		return mTitleName;
	}
	
	public String getValue() {
		return mValue;
	}
	
	public String getUnit() {
		return mUnit;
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

	public ModelTechSpec() {
		super();
	}

	/**
	 * The cursor must already sit on a row and expose every listed column, rowid included, since
	 * getColumnIndexOrThrow throws for any missing name.
	 */
	public ModelTechSpec(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
		mGroupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
		mHeaderId = cursor.getLong(cursor.getColumnIndexOrThrow("header_id"));
		mHeaderName = cursor.getString(cursor.getColumnIndexOrThrow("header_name"));
		mTitleId = cursor.getLong(cursor.getColumnIndexOrThrow("title_id"));
		mTitleName = cursor.getString(cursor.getColumnIndexOrThrow("title_name"));
		mValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
		mUnit = cursor.getString(cursor.getColumnIndexOrThrow("unit"));
		mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}
	
	/**
	 * Each child is matched by its exact prefixed name; unknown children are ignored and a
	 * repeated element overwrites the earlier one. The three ids go through Utils.strToLong, while
	 * the names, value and unit are copied as raw text content.
	 */
	public ModelTechSpec(Node node) {
		this();
		NodeList nodeList = node.getChildNodes();
		if(nodeList != null) {
			for (int i=0; i<nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if(child.getNodeName().equals("ns0:groupId")) {
					mGroupId = Utils.strToLong(child.getTextContent());
				} else if (child.getNodeName().equals("ns0:groupName")) {
					mGroupName = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:headerId")) {
					mHeaderId = Utils.strToLong(child.getTextContent());
				} else if (child.getNodeName().equals("ns0:headerName")) {
					mHeaderName = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:titleId")) {
					mTitleId = Utils.strToLong(child.getTextContent());
				}  else if (child.getNodeName().equals("ns0:titleName")) {
					mTitleName = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:value")) {
					mValue = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:measurementUnit")) {
					mUnit = child.getTextContent();
				}
			}
		}
	}
	
	@Override
	public void save(Bundle bundle) {
	}
	
	/**
	 * Group and header fields are written even though no getter exposes them, so a row read back
	 * through the Cursor constructor keeps the full grouping.
	 */
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("style_id", mStyleId);
		contentValues.put("group_id", mGroupId);
		contentValues.put("group_name", mGroupName);
		contentValues.put("header_id", mHeaderId);
		contentValues.put("header_name", mHeaderName);
		contentValues.put("title_id", mTitleId);
		contentValues.put("title_name", mTitleName);
		contentValues.put("value", mValue);
		contentValues.put("unit", mUnit);
		contentValues.put("modified", mModified);
		return contentValues;
	}
	
}
