/*
 * Holds one used-vehicle model entry: its id, name, year and division id. It is filled from a
 * database cursor row, from a DOM XML node whose child elements carry an "ns0:" prefix, or left
 * empty. getContentValues writes the same columns the cursor constructor reads, apart from
 * "rowid".
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UsedModel extends BaseModel
{
	long mModelId;
	String mModelName;
	String mYear;
	long mDivisionId;

    public long getModelId() {
        return mModelId;
    }

    public void setModelId(long mModelId) {
        this.mModelId = mModelId;
    }

    public String getName() {
        return mModelName;
    }

    public void setName(String mModelName) {
        this.mModelName = mModelName;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String mYear) {
        this.mYear = mYear;
    }

    public long getDivisionId() {
        return mDivisionId;
    }

    public void setDivisionId(long mDivisionId) {
        this.mDivisionId = mDivisionId;
    }

	public UsedModel()
	{
        super();
		// The name starts as "" so that a node without a name element still gives a non-null name.
		mModelName = "";
	}

    public UsedModel(Cursor cur) {
        this();
        // The row id is read from "rowid", so the query must select that column explicitly;
        // getColumnIndexOrThrow throws if it is missing.
        this.mId = cur.getLong(cur.getColumnIndexOrThrow("rowid"));
        this.mModelId = cur.getLong(cur.getColumnIndexOrThrow("model_id"));
        this.mModelName = cur.getString(cur.getColumnIndexOrThrow("name"));
        this.mYear = cur.getString(cur.getColumnIndexOrThrow("year"));
        this.mDivisionId =cur.getLong(cur.getColumnIndexOrThrow("division_id"));
    }

	/**
	 * Child element names are matched exactly, prefix included, so elements with a different
	 * namespace prefix are ignored and their fields keep defaults. Unmatched children and text
	 * nodes are skipped, and a repeated element overwrites the earlier value.
	 */
	public UsedModel(Node node)
	{
        this();
        NodeList nodeList = node.getChildNodes();
		if ( nodeList != null ) {
			for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
				Node childNode = nodeList.item(nodeIndex);

                if ( childNode.getNodeName().equals("ns0:usedModelId") ) {
                    mModelId =  Utils.strToLong(childNode.getTextContent());
                } else if ( childNode.getNodeName().equals("ns0:usedModelName") ) {
                    mModelName = childNode.getTextContent();
                } else if ( childNode.getNodeName().equals("ns0:usedModelYear") ) {
                    mYear = childNode.getTextContent();
                } else if ( childNode.getNodeName().equals("ns0:usedModelDivisionId") ) {
                    mDivisionId = Utils.strToLong(childNode.getTextContent());
                }
            }
		}
	}

    @Override
    public void save(Bundle bundle) {

    }
    /**
     * "rowid" is left out, and the keys match what UsedModel(Cursor) reads.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("model_id", mModelId);
        values.put("name", mModelName);
        values.put("year", mYear);
        values.put("division_id", mDivisionId);
        return values;
    }
}
