/*
 * Describes one trim style of a car model, with its name, drivetrain, photo address, base price,
 * destination charge and a serialized configuration state. It is built either from a database row
 * or from an XML element. getContentValues writes the same columns the Cursor constructor reads,
 * apart from rowid. The XML path supplies neither the evox id nor the modified time, which come
 * only from setEvoxId and modify.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelStyle extends BaseModel {
	
	long mModelId;
	long mStyleId;
	long mEvoxId;
	/**
	 * Starts as an empty string, so a style built by the default or XML constructor has a non-null
	 * name even when no name element is present; a null column value read from a cursor can still
	 * replace it.
	 */
	String mName = "";
	String mDrivetrain;
	String mImageUrl;
	float mMsrp;
	float mDestination;
	String mSerialized;
	long mModified;
	
	public long getModelId() {
		return mModelId;
	}
	
	public void setModelId(long id) {
		mModelId = id;
	}
	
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
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getDrivetrain() {
		return mDrivetrain;
	}
	
	public void setDrivetrain(String drivetrain) {
		mDrivetrain = drivetrain;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	
	public float getMsrp() {
		return mMsrp;
	}
	
	public void setMsrp(float msrp) {
		mMsrp = msrp;
	}
	
	public float getDestination() {
		return mDestination;
	}
	
	public void setDestination(float destination) {
		mDestination = destination;
	}
	
	public String getSerialized() {
		return mSerialized;
	}
	
	public void setSerialized(String serialized) {
		this.mSerialized = serialized;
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

	public ModelStyle() {
		super();
	}
	
	/**
	 * The cursor must hold every listed column, including rowid and serialized_value, since
	 * getColumnIndexOrThrow throws on a missing name.
	 */
	public ModelStyle(Cursor cursor) {
		this();
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
		mModelId = cursor.getLong(cursor.getColumnIndexOrThrow("model_id"));
		mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
		mEvoxId = cursor.getLong(cursor.getColumnIndexOrThrow("evox_id"));
		mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		mDrivetrain = cursor.getString(cursor.getColumnIndexOrThrow("drivetrain"));
		mImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
		mMsrp = cursor.getFloat(cursor.getColumnIndexOrThrow("msrp"));
		mDestination = cursor.getFloat(cursor.getColumnIndexOrThrow("destination"));
		mSerialized = cursor.getString(cursor.getColumnIndexOrThrow("serialized_value"));
		mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
	}

	/**
	 * Top-level children are compared by exact prefixed name; unmatched children are skipped and a
	 * repeated element overwrites the earlier value. Numeric text goes through Utils.strToLong and
	 * Utils.strToFloat.
	 */
	public ModelStyle(Node node) {
		this();
		NodeList nodeList = node.getChildNodes();
		if(nodeList != null) {
			for (int i=0; i<nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				if(child.getNodeName().equals("ns0:modelId")) {
					mModelId = Utils.strToLong(child.getTextContent());
				} else if(child.getNodeName().equals("ns0:styleId")) {
					mStyleId = Utils.strToLong(child.getTextContent());
				} else if(child.getNodeName().equals("ns0:styleName")) {
					mName = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:consumerFriendlyDrivetrain")) {
					mDrivetrain = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:stockPhotoUrl")) {
					mImageUrl = child.getTextContent();
				} else if (child.getNodeName().equals("ns0:baseMsrp")) {
					mMsrp = Utils.strToFloat(child.getTextContent());
				} else if (child.getNodeName().equals("ns0:destination")) {
					mDestination = Utils.strToFloat(child.getTextContent());
				} else if (child.getNodeName().equals("ns0:configurationState")) {
					// The serialized state sits one level deeper, inside the configuration-state
					// element; only the first serializedValue child is taken, and the loop stops
					// there.
					NodeList childList = child.getChildNodes();
					if(childList != null) {
						for (int j=0; j<childList.getLength(); j++) {
							Node subChild = childList.item(j);
							if(subChild.getNodeName().equals("ns0:serializedValue")) {
								mSerialized = subChild.getTextContent();
								Log.i("Test", mSerialized);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void save(Bundle bundle) {
	}

	/**
	 * evox_id and modified are written even for a style parsed from XML, where both are still zero
	 * unless setEvoxId or modify ran first.
	 */
	public ContentValues getContentValues() {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("model_id", mModelId);
		contentValues.put("style_id", mStyleId);
		contentValues.put("evox_id", mEvoxId);
		contentValues.put("name", mName);
		contentValues.put("drivetrain", mDrivetrain);
		contentValues.put("image_url", mImageUrl);
		contentValues.put("msrp", mMsrp);
		contentValues.put("destination", mDestination);
		contentValues.put("serialized_value", mSerialized);
		contentValues.put("modified", mModified);
		
		return contentValues;
	}
	
}
