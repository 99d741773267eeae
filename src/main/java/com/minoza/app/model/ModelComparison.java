package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Result of comparing two styles. The style ids come from the cursor or from the setters, never
 * from XML.
 */
public class ModelComparison extends BaseModel {
    
    long mStyle1Id;
    long mStyle2Id;
    String mType = "";
    String mDescription;
    long mModified;
		
    public long getStyle1Id() {
        return mStyle1Id;
    } // public long getStyle1Id() {

    public void setStyle1Id(long lValue) {
        mStyle1Id = lValue;
    } // public void setStyle1Id(long lValue) {
    
    public long getStyle2Id() {
        return mStyle2Id;
    } // public long getStyle2Id() {

    public void setStyle2Id(long lValue) {
        mStyle2Id = lValue;
    } // public void setStyle2Id(long lValue) {

    
    public String getType() {
        return mType;
    } // public String getType() {

    public void setType(String strValue) {
        mType = strValue;
    } // public void setType(String strValue) {

    public String getDescription() {
        return mDescription;
    } // public String getDescription() {

    public void setDescription(String strValue) {
        mDescription = strValue;
    } // public void setDescription(String strValue) {

    public long getModified() {
        return mModified;
    } // public long getModified() {

    public void setModified(long lValue) {
        mModified = lValue;
    } // public void setModified(long lValue) {

    public void modify() {
        setModified(System.currentTimeMillis());
    } // public void modify() {

    /**
     * Type always starts as "" so it is non-null even when the XML has no comparisonResultType
     * child.
     */
    public ModelComparison() {
        mType = "";
    } // ModelComparison() {

    public ModelComparison(Cursor cursor) {
        this();
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        mStyle1Id = cursor.getLong(cursor.getColumnIndexOrThrow("style1_id"));
        mStyle2Id = cursor.getLong(cursor.getColumnIndexOrThrow("style2_id"));
        mType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    } // ModelComparison(Cursor cursor) {
    
    /**
     * Only the result type and description children are read. Both style ids stay 0 until the
     * caller sets them, and a repeated tag keeps its last value.
     */
    public ModelComparison(Node node) {
    	this();
        NodeList list = node.getChildNodes();
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);
                if (childNode.getNodeName().equals("ns0:comparisonResultType")) {
                    mType = childNode.getTextContent();
                } else if (childNode.getNodeName().equals("ns0:naturalLanguageDescription")) {
                    mDescription = childNode.getTextContent();
                } // if (childNode.getNodeName().equals("ns0:comparisonResultType")) {
            } // for (int i = 0; i < list.getLength(); i++) {
        } // if (list != null) {
    	
    } // public ModelComparison(Node node) {
    
    @Override
    public void save(Bundle state) {
    }
    
    /**
     * rowid is omitted, so the provider assigns it on insert. The description may be null when the
     * XML lacked it.
     */
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        args.put("style1_id", mStyle1Id);
        args.put("style2_id", mStyle2Id);
        args.put("type", mType);
        args.put("description", mDescription);
        args.put("modified", mModified);
        return args;
    } // public ContentValues getContentValues() {


} // public class ModelComparison extends BaseModel {
