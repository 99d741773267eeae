/*
 * Holds one division record and moves it between three forms: a provider cursor row, an XML node
 * from a remote response, and ContentValues for writing back. The cursor constructor copies rowid
 * into the inherited id. The XML constructor leaves that id at 0, so the record counts as new, and
 * getContentValues never includes the id. modify stamps the current time into the modified field.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelChromeDivision extends BaseModel {
    
    /**
     * The division's own id from the source data, kept apart from the row id inherited from
     * BaseModel.
     */
    long mDivisionId;
    String mYear = "";
    String mName = "";
    long mModified;
		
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

    public ModelChromeDivision() {
        
    } // ModelChromeDivision() {
    
    public ModelChromeDivision(Cursor cursor) {
        this();
        // Each column lookup throws IllegalArgumentException if the column is absent, so the query
        // must project rowid and all four data columns, and the cursor must already sit on a row.
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        mDivisionId = cursor.getLong(cursor.getColumnIndexOrThrow("division_id"));
        mYear = cursor.getString(cursor.getColumnIndexOrThrow("year"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    } // ModelChromeDivision(Cursor cursor) {
    
    
    public ModelChromeDivision(Node node) {
        this();
        // Only direct children named ns0:divisionId and ns0:divisionName are read, others are
        // skipped, and a repeated name lets the last one win. Year stays empty and modified stays
        // 0 because the node supplies neither.
        NodeList list = node.getChildNodes();
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);
                if (childNode.getNodeName().equals("ns0:divisionId")) {
                    mDivisionId = Utils.strToLong(childNode.getTextContent());
                } else if (childNode.getNodeName().equals("ns0:divisionName")) {
                    mName = childNode.getTextContent();               
                } // if (childNode.getNodeName().equals("ns0:divisionId")) {
            } // for (int i = 0; i < list.getLength(); i++) {
        } // if (list != null) {
        
    } // public ModelChromeDivision(Node node) {

    @Override
    public void save(Bundle state) {
    }
    
    public ContentValues getContentValues() {
        // Keys match the column names the cursor constructor reads, apart from rowid.
        ContentValues args = new ContentValues();
        args.put("division_id", mDivisionId);
        args.put("year", mYear);
        args.put("name", mName);
        args.put("modified", mModified);
        return args;
    } // public ContentValues getContentValues() {

} // public class ModelChromeDivision extends BaseModel {
