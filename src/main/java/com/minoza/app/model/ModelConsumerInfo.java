/*
 * Holds one named value attached to a style and grouped under a type name. It is read from a
 * cursor row or an XML node and written back as ContentValues. The XML path fills only the name
 * and value, so the style id and type name come from their setters before the values are written.
 * The cursor path fills every column, including rowid as the inherited id.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelConsumerInfo extends BaseModel {
    
    /**
     * Has a setter but no getter, so it leaves this object only through getContentValues.
     */
    long mStyleId;
    String mTypeName;
    String mName;
    String mValue;
    long mModified;
		
    public void setStyleId(long lStyleId) {
        mStyleId = lStyleId;
    } // public void setStyleId(long lStyleId) {
    
    public String getTypeName() {
        return mTypeName;
    } // public String getTypeName() {

    public void setTypeName(String strValue) {
        mTypeName = strValue;
    } // public void setTypeName(String strValue) {

    public String getName() {
        return mName;
    } // public String getName() {

    public String getValue() {
        return mValue;
    } // public String getValue() {

    public long getModified() {
        return mModified;
    } // public long getModified() {

    public void setModified(long lValue) {
        mModified = lValue;
    } // public void setModified(long lValue) {

    public void modify() {
        setModified(System.currentTimeMillis());
    } // public void modify() {

    public ModelConsumerInfo() {
    } // public ModelConsumerInfo() {
    
    /**
     * Each lookup throws IllegalArgumentException if its column is absent, so the query must
     * project rowid and all five data columns, and the cursor must already be on a row.
     */
    public ModelConsumerInfo(Cursor cursor) {
        this();
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        mStyleId = cursor.getLong(cursor.getColumnIndexOrThrow("style_id"));
        mTypeName = cursor.getString(cursor.getColumnIndexOrThrow("type_name"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        mValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    } // ModelConsumerInfo(Cursor cursor) {


    /**
     * Reads only ns0:name and ns0:value children; a repeated element overwrites the earlier one,
     * and a missing one leaves its field null.
     */
    public ModelConsumerInfo(Node node) {
        this();
        NodeList list = node.getChildNodes();
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);
                if (childNode.getNodeName().equals("ns0:name")) {
                    mName = childNode.getTextContent();
                } else if (childNode.getNodeName().equals("ns0:value")) {
                    mValue = childNode.getTextContent();               
                } // if (childNode.getNodeName().equals("ns0:name")) {
            } // for (int i = 0; i < list.getLength(); i++) {
        } // if (list != null) {
        
    } // public ModelConsumerInfo(Node node) {

    @Override
    public void save(Bundle state) {
    }
    
    public ContentValues getContentValues() {
        // Unset strings are put as null values, and modified is 0 unless modify or setModified ran
        // first.
        ContentValues args = new ContentValues();
        args.put("style_id", mStyleId);
        args.put("type_name", mTypeName);
        args.put("name", mName);
        args.put("value", mValue);
        args.put("modified", mModified);
        return args;
    } // public ContentValues getContentValues() {

} // public class ModelConsumerInfo extends BaseModel {
