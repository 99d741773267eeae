/*
 * Represents one offer within a promotion, holding time and value text read from a database row or
 * from an Offer XML element. It is written back as ContentValues together with its promotion id.
 * The XML constructor leaves the promotion id at 0, so setPromotionId has to be called before
 * getContentValues if the row is to reference its promotion.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelPromotionOffer extends BaseModel {
  
  long   mPromotionId;
  String mTime;
  String mValue;
  long    mModified;
  
  public void   setPromotionId( long v ) { mPromotionId = v; }
  public long   getPromotionId()         { return mPromotionId; }
  public String getTime()                { return mTime; }
  public String getValue()               { return mValue; }
  
  public long     getModified()               { return mModified; }
  public void     setModified( long modified) { mModified = modified; }
  public void    modify()                    { setModified(System.currentTimeMillis());  }
  
  public ModelPromotionOffer() { }
  
  public ModelPromotionOffer(Cursor cursor) {
    this();
    mId          = cursor.getLong(cursor.getColumnIndexOrThrow( "rowid" ));
    mTime        = cursor.getString(cursor.getColumnIndexOrThrow( "time" ));
    mValue       = cursor.getString(cursor.getColumnIndexOrThrow( "value" ));
    mModified    = cursor.getLong(cursor.getColumnIndexOrThrow( "modified" ));
  }
  
  public ModelPromotionOffer(Node src) {
    this();
    NodeList children = src.getChildNodes();
    if ( children != null ) {
      for ( int x = 0; x < children.getLength(); ++x ) {
        Node child = children.item(x);
        // If Time or Value appears more than once, the last occurrence wins; if either is absent,
        // that field stays null.
        if ( child.getNodeName().equals("Time") ) {
          mTime = child.getTextContent();
        }
        else if ( child.getNodeName().equals("Value") ) {
          mValue = child.getTextContent();
        }
      }
    }
  }
  
  @Override
  public void save(Bundle saveInto) {

  }
  
  public ContentValues getContentValues() {
    ContentValues retVal = new ContentValues();
    retVal.put("promotion_id",mPromotionId);
    retVal.put("time",mTime);
    retVal.put("value",mValue);
    retVal.put("modified",mModified);
    return retVal;
  }
}
