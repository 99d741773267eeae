package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.w3c.dom.Node;

/**
 * A single year row holding only the year text and a modified time.
 */
public class ModelChromeYear extends BaseModel {
    
    String mYear = "";
    long mModified;
		
    public String getYear() {
        return mYear;
    } // public String getYear() {

    public void setYear(String strValue) {
        mYear = strValue;
    } // public void setYear(String strValue) {

    public long getModified() {
        return mModified;
    } // public long getModified() {

    public void setModified(long lValue) {
        mModified = lValue;
    } // public void setModified(long lValue) {

    public void modify() {
        setModified(System.currentTimeMillis());
    } // public void modify() {

    public ModelChromeYear() {
    } // public ModelChromeYear() {
    
    public ModelChromeYear(Cursor cursor) {
        this();
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        mYear = cursor.getString(cursor.getColumnIndexOrThrow("year"));
        mModified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
    } // ModelChromeYear(Cursor cursor) {
    
    
    /**
     * The node's whole text content becomes the year, including text from any nested elements.
     */
    public ModelChromeYear(Node node) {
        this();
        mYear = node.getTextContent();
    } // public ModelChromeYear(Node node) {

    @Override
    public void save(Bundle state) {
    }
    
    /**
     * rowid is omitted, so the provider assigns it on insert.
     */
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();
        args.put("year", mYear);
        args.put("modified", mModified);
        return args;
    } // public ContentValues getContentValues() {

} // public class ModelChromeYear extends BaseModel {
