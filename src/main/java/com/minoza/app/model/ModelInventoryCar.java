/*
 * Holds one inventory vehicle and converts it between three forms: a JSON object, a database row
 * read through a Cursor, and ContentValues for writing back. The JSON constructor reads each field
 * separately, so a missing or wrongly typed key leaves only that field at its default. The Cursor
 * constructor instead throws if any expected column is absent. The Cursor constructor and
 * getContentValues use the same column names, except rowid, which is read but never written. The
 * modified timestamp has no JSON key and comes only from the row, setModified or modify.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.json.JSONObject;

public class ModelInventoryCar extends BaseModel {
  
  /**
   * These are the short keys of the inventory JSON; JSON_DEALER_ID is looked up inside the nested
   * object stored under JSON_DEALER_INFO, not at the top level.
   */
  public static final String JSON_VIN            = "vi";
  public static final String JSON_YEAR           = "yr";
  public static final String JSON_MAKE           = "ma";
  public static final String JSON_MODEL          = "mo";
  public static final String JSON_TRIM           = "tr";
  public static final String JSON_MSRP           = "ms";
  public static final String JSON_INVOICE        = "iv";
  public static final String JSON_STYLE_ID       = "si";
  public static final String JSON_DEALER_ID      = "di";
  public static final String JSON_DEALER_INFO    = "dealership";

  public static final String JSON_STOCK_TYPE     = "st";
  public static final String JSON_AM_PRICE       = "am";
  public static final String JSON_INTERNET_PRICE = "ip";
  public static final String JSON_RETAIL_PRICE   = "rp";
  public static final String JSON_AA_PRICE       = "pr";

  /**
   * If the JSON source lacks a field or cannot convert it, string fields stay null and numeric
   * fields stay 0.
   */
  String  mDealerId;
  String  mVin;
  String  mYear;
  String  mMake;
  String  mModel;
  String  mTrim;
  float   mMsrp;
  float   mInvoice;
  long    mStyleId;
  long    mModified;
  String  mStockType;
  float   mAMPrice;
  float   mInternetPrice;
  float   mRetailPrice;
  float   mAAPrice;
  
  public String   getDealerId()        { return mDealerId; }
  public String   getVin()             { return mVin; }
  public String   getYear()            { return mYear; }
  public String   getMake()            { return mMake; }
  public String   getModel()           { return mModel; }
  public String   getTrim()            { return mTrim; }
  public float    getInvoice()         { return mInvoice; }
  public float    getMsrp()            { return mMsrp; }
  public float    getAMPrice()         { return mAMPrice; }
  public float    getAAPrice()         { return mAAPrice; }
  public float    getRetailPrice()     { return mRetailPrice; }
  public float    getInternetPrice()   { return mInternetPrice; }
  public long     getStyleId()         { return mStyleId; }  
  /**
   * The match ignores case, so "used", "USED" and "Used" all count as used; any other stock type
   * text counts as not used.
   */
  public boolean  isUsed()             { return mStockType.equalsIgnoreCase("Used"); }
  
  public long     getModified()               { return mModified; }
  public void     setModified( long modified) { mModified = modified; }
  /**
   * Stamps the current wall-clock time in milliseconds, which getContentValues then writes to the
   * modified column.
   */
  public void     modify()              { setModified(System.currentTimeMillis());  }
  
  public ModelInventoryCar() { }
  
  /**
   * Reads the row the cursor is already positioned on; getColumnIndexOrThrow throws
   * IllegalArgumentException for a missing column, so the query must select rowid and every column
   * named here.
   */
  public ModelInventoryCar(Cursor cursor) {
    this();
    mId          = cursor.getLong(cursor.getColumnIndexOrThrow( "rowid" ));
    mDealerId    = cursor.getString(cursor.getColumnIndexOrThrow( "dealer_id" ));
    mVin         = cursor.getString(cursor.getColumnIndexOrThrow( "vin" ));
    mYear        = cursor.getString(cursor.getColumnIndexOrThrow( "year" ));
    mMake        = cursor.getString(cursor.getColumnIndexOrThrow( "make" ));
    mModel       = cursor.getString(cursor.getColumnIndexOrThrow( "model" ));
    mTrim        = cursor.getString(cursor.getColumnIndexOrThrow( "trim" ));
    mMsrp        = cursor.getFloat(cursor.getColumnIndexOrThrow( "msrp" ));
    mInvoice     = cursor.getFloat(cursor.getColumnIndexOrThrow( "invoice" ));
    mStyleId     = cursor.getLong(cursor.getColumnIndexOrThrow( "style_id" ));
    mModified    = cursor.getLong(cursor.getColumnIndexOrThrow( "modified" ));
    mStockType   = cursor.getString(cursor.getColumnIndexOrThrow( "stock_type" ));
    mAMPrice     = cursor.getFloat(cursor.getColumnIndexOrThrow( "am_price" ));
    mInternetPrice = cursor.getFloat(cursor.getColumnIndexOrThrow( "internet_price" ));
    mRetailPrice = cursor.getFloat(cursor.getColumnIndexOrThrow( "retail_price" ));
    mAAPrice     = cursor.getFloat(cursor.getColumnIndexOrThrow( "aa_price" ));
  }
  
  public ModelInventoryCar(JSONObject src) {
    // Each field has its own try, so one absent or mistyped key does not stop the rest; for
    // example, a payload without "tr" still fills year, make and prices and leaves mTrim null.
    try { mVin      = src.getString(JSON_VIN); } catch(Exception ex) { }
    try { mYear     = src.getString(JSON_YEAR); } catch(Exception ex) { }
    try { mMake     = src.getString(JSON_MAKE); } catch(Exception ex) { }
    try { mModel    = src.getString(JSON_MODEL); } catch(Exception ex) { }
    try { mTrim     = src.getString(JSON_TRIM); } catch(Exception ex) { }
    // Prices are read as double and narrowed to float, which keeps only about seven significant
    // digits.
    try { mMsrp     = (float) src.getDouble(JSON_MSRP); } catch(Exception ex) { }
    try { mInvoice  = (float) src.getDouble(JSON_INVOICE); } catch(Exception ex) { }
    try { mStyleId  = src.getLong(JSON_STYLE_ID); } catch(Exception ex) { }
    // getJSONObject throws when the dealership key is missing, so mDealerId stays null in that
    // case, and also when the nested object lacks its own id key.
    try { 
      JSONObject dealer = src.getJSONObject(JSON_DEALER_INFO); 
      if ( dealer != null ) {
        mDealerId  = dealer.getString(JSON_DEALER_ID);
      }
    } catch(Exception ex) { }
    try { mStockType  = src.getString(JSON_STOCK_TYPE); } catch(Exception ex) { }
    try { mAMPrice  = (float) src.getDouble(JSON_AM_PRICE); } catch(Exception ex) { }
    try { mInternetPrice  = (float) src.getDouble(JSON_INTERNET_PRICE); } catch(Exception ex) { }
    try { mRetailPrice  = (float) src.getDouble(JSON_RETAIL_PRICE); } catch(Exception ex) { }
    try { mAAPrice  = (float) src.getDouble(JSON_AA_PRICE); } catch(Exception ex) { }
  }

  @Override
  public void save(Bundle saveInto) {

  }
  
  /**
   * Builds the column values for an insert or update; rowid is not included, so it is never
   * written from here, and a null string field is put as a null value.
   */
  public ContentValues getContentValues() {
    ContentValues retVal = new ContentValues();
    retVal.put("dealer_id",mDealerId);
    retVal.put("vin",mVin);
    retVal.put("year",mYear);
    retVal.put("make",mMake);
    retVal.put("model",mModel);
    retVal.put("trim",mTrim);
    retVal.put("msrp",mMsrp);
    retVal.put("invoice",mInvoice);
    retVal.put("style_id",mStyleId);
    retVal.put("modified",mModified);
    retVal.put("stock_type", mStockType);
    retVal.put("am_price", mAMPrice);
    retVal.put("internet_price", mInternetPrice);
    retVal.put("retail_price", mRetailPrice);
    retVal.put("aa_price", mAAPrice);
    return retVal;
  }
}
