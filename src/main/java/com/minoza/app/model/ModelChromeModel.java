/*
 * Holds one model record and moves it between a provider cursor row, an XML node and ContentValues
 * for writing. The cursor constructor copies rowid into the inherited id, while the XML
 * constructor leaves it at 0, so isNew reports the record as unsaved. The model id, division id,
 * year and name all come from the node, and only modified is left at 0 until modify or setModified
 * runs. getContentValues writes every field except the row id.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelChromeModel extends BaseModel {
    
    /**
     * The model's id from the source data, stored in the model_id column and separate from the
     * inherited row id.
     */
    long mModelId;
    /**
     * Links this model to its division by the division's source id.
     */
    long mDivisionId;
    String mYear = "";
    String mName = "";
    long mModified;
		
    public long getModelId() {
        return mModelId;
    } // public long getModelId() {

    public void setModelId(long lValue) {
        mModelId = lValue;
    } // public void setModelId(long lValue) {
    
    public long getDivisionId() {
        return mDivisionId;
    } // public long getDivisionId() {

    public void setDivisionId(long lValue) {
        mDivisionId = lValue;
    } // public void setDivisionId(long lValue) {
    
    public String getYear() {
        return mYear;
    } // public String getYear() {

    public void setYear(String strValue) {
        mYear = strValue;
    } // public void setYear(String strValue) {

    public String getName() {
        return mName;
    } // public String getName() {

    public void setName(String strValue) {
        mName = strValue;
    } // public void setName(String strValue) {

    public long getModified() {
        return mModified;
    } // public long getModified() {

    public void setModified(long lValue) {
        mModified = lValue;
    } // public void setModified(long lValue) {

    public void modify() {
        setModified(System.currentTimeMillis());
    } // public void modify() {

    public ModelChromeModel() {
        
    } // ModelChromeModel() {
    
    public ModelChromeModel(Cursor cursor) {
        this();
        // Throws IllegalArgumentException if any of the six columns is missing from the
        // projection; the cursor must already be positioned on a row.
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        mModelId = cursor.getLong(cursor.getColumnIndexOrThrow("model_id"));
        mDivisionId = cursor.getLong(cursor.getColumnIndexOrThrow("division_id"));
        mYear = cursor.getString(cursor.getColumnIndexOrThrow("year"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    } // ModelChromeModel(Cursor cursor) {
    
    
    public ModelChromeModel(Node node) {
        this();
        // Reads four child element names and ignores the rest; if an element repeats, the last one
        // wins, and an absent element leaves its field at the default 0 or empty string.
        NodeList list = node.getChildNodes();
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);
                if (childNode.getNodeName().equals("ns0:modelId")) {
                    mModelId = Utils.strToLong(childNode.getTextContent());
                } else if (childNode.getNodeName().equals("ns0:divisionId")) {
                    mDivisionId = Utils.strToLong(childNode.getTextContent());
                } else if (childNode.getNodeName().equals("ns0:modelYear")) {
                    // The year is kept as the element's raw text and is not parsed.
                    mYear = childNode.getTextContent();
                } else if (childNode.getNodeName().equals("ns0:modelName")) {
                    mName = childNode.getTextContent();               
                } // if (childNode.getNodeName().equals("ns0:modelId")) {
            } // for (int i = 0; i < list.getLength(); i++) {
        } // if (list != null) {
        
    } // public ModelChromeModel(Node node) {

    @Override
    public void save(Bundle state) {
    }
    
    public ContentValues getContentValues() {
        // Keys match the columns the cursor constructor reads, apart from rowid.
        ContentValues args = new ContentValues();
        args.put("model_id", mModelId);
        args.put("division_id", mDivisionId);
        args.put("year", mYear);
        args.put("name", mName);
        args.put("modified", mModified);
        return args;
    } // public ContentValues getContentValues() {

} // public class ModelChromeModel extends BaseModel {
