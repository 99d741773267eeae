/*
 * Represents a cash promotion for a vehicle and zip code, built from a database row or from an XML
 * element and saved through getContentValues. The XML constructor reads the cash amounts and group
 * texts. It also creates a ModelPromotionOffer for each Offer child and a ModelPromotionSpecial
 * for each SpecialNew child, collecting them in two lists. Those lists are not part of the values
 * getContentValues returns; each offer and special has its own getContentValues with a
 * promotion_id column. The Cursor constructor fills only the scalar columns and leaves both lists
 * empty.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelPromotion extends BaseModel {
    
  /**
   * The lists start empty and grow in document order; setOffers and setSpecials replace them
   * outright, so the list passed in is the same one the getter later returns.
   */
  ArrayList<ModelPromotionOffer>   mOffers   = new ArrayList<ModelPromotionOffer>();
  ArrayList<ModelPromotionSpecial> mSpecials = new ArrayList<ModelPromotionSpecial>();
  String mVin;
  String mZip;
  float  mTotalCash;
  float  mBonusCash;
  String mTotalCashGroup;
  String mBonusCashGroup;
  long    mModified;
  
  public void                       setOffers( ArrayList<ModelPromotionOffer> v )   { mOffers = v; }
  public ArrayList<ModelPromotionOffer> getOffers()    { return mOffers; }
  public void                       setSpecials( ArrayList<ModelPromotionSpecial> v ) { mSpecials = v; }
  public ArrayList<ModelPromotionSpecial> getSpecials()  { return mSpecials; }
  public void                       setVin( String v )     { mVin = v; }
  public void                       setZip( String v )     { mZip = v; }
  public String                     getVin()      { return mVin; }
  public String                     getZip()      { return mZip; }
  public float                      getTotalCash()      { return mTotalCash; }
  public float                      getBonusCash()      { return mBonusCash; }
  public String                     getTotalCashGroup() { return mTotalCashGroup; }
  public String                     getBonusCashGroup() { return mBonusCashGroup; }
  
  public long     getModified()               { return mModified; }
  public void     setModified( long modified) { mModified = modified; }
  public void    modify()                    { setModified(System.currentTimeMillis());  }
  
  public ModelPromotion() { }
  
  public ModelPromotion(Cursor cursor) {
    this();
    mId          = cursor.getLong(cursor.getColumnIndexOrThrow( "rowid" ));
    mVin         = cursor.getString(cursor.getColumnIndexOrThrow( "vin" ));
    mZip         = cursor.getString(cursor.getColumnIndexOrThrow( "zip" ));
    mTotalCash   = cursor.getFloat(cursor.getColumnIndexOrThrow( "total_cash" ));
    mBonusCash   = cursor.getFloat(cursor.getColumnIndexOrThrow( "bonus_cash" ));
    mTotalCashGroup = cursor.getString(cursor.getColumnIndexOrThrow( "total_cash_group" ));
    mBonusCashGroup = cursor.getString(cursor.getColumnIndexOrThrow( "bonus_cash_group" ));
    mModified     = cursor.getLong(cursor.getColumnIndexOrThrow( "modified" ));
  }
  
  /**
   * The XML path sets none of vin, zip or modified; those are left to setVin, setZip and
   * setModified.
   */
  public ModelPromotion(Node src) {
    this();
    NodeList children = src.getChildNodes();
    if ( children != null ) {
      for ( int x = 0; x < children.getLength(); ++x ) {
        Node child = children.item(x);
        if ( child.getNodeName().equals("TotalCash") ) {
          // Float.parseFloat turns "1500.00" into 1500.0. On text such as "1,000" it throws
          // NumberFormatException, and nothing here catches it, so the whole constructor fails.
          mTotalCash = Float.parseFloat(child.getTextContent());
        }
        else if ( child.getNodeName().equals("BonusCash") ) {
          mBonusCash = Float.parseFloat(child.getTextContent());
        }
        else if ( child.getNodeName().equals("GroupAndOrTotalCash") ) {
          mTotalCashGroup = child.getTextContent();
        }
        else if ( child.getNodeName().equals("GroupAndOrBonusCash") ) {
          mBonusCashGroup = child.getTextContent();
        }
        else if ( child.getNodeName().equals("Offer") ) {
          ModelPromotionOffer offer = new ModelPromotionOffer(child);
          mOffers.add(offer);
        }
        else if ( child.getNodeName().equals("SpecialNew") ) {
          ModelPromotionSpecial special = new ModelPromotionSpecial(child);
          mSpecials.add(special);
        }
      }
    }
  }

  @Override
  public void save(Bundle saveInto) {

  }
  
  public ContentValues getContentValues() {
    ContentValues retVal = new ContentValues();
    retVal.put("vin",mVin);
    retVal.put("zip",mZip);
    retVal.put("total_cash",mTotalCash);
    retVal.put("bonus_cash",mBonusCash);
    retVal.put("total_cash_group",mTotalCashGroup);
    retVal.put("bonus_cash_group",mBonusCashGroup);
    retVal.put("modified",mModified);
    return retVal;
  }
}
