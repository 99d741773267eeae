/*
 * Represents one special-offer text belonging to a promotion, loaded from a database row or from a
 * SpecialNew XML element. It is stored through getContentValues along with its promotion id. As
 * with offers, the XML path leaves the promotion id at 0 until setPromotionId is called.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelPromotionSpecial extends BaseModel {
  
  long   mPromotionId;
  String mText;
  
  long    mModified;
  
  public void   setPromotionId( long v ) { mPromotionId = v; }
  public long   getPromotionId()         { return mPromotionId; }
  public String getText()                { return mText; }
  
  public long     getModified()               { return mModified; }
  public void     setModified( long modified) { mModified = modified; }
  public void    modify()                    { setModified(System.currentTimeMillis());  }
  
  public ModelPromotionSpecial() { }
  
  public ModelPromotionSpecial(Cursor cursor) {
    this();
    mId          = cursor.getLong(cursor.getColumnIndexOrThrow( "rowid" ));
    mText        = cursor.getString(cursor.getColumnIndexOrThrow( "text" ));
    mModified    = cursor.getLong(cursor.getColumnIndexOrThrow( "modified" ));
  }
  
  public ModelPromotionSpecial(Node src) {
    this();
    NodeList children = src.getChildNodes();
    if ( children != null ) {
      for ( int x = 0; x < children.getLength(); ++x ) {
        Node child = children.item(x);
        // Only the SpecialBody child is read; if there are several, the last one's text is kept,
        // and if there are none, mText stays null.
        if ( child.getNodeName().equals("SpecialBody") ) {
          mText = child.getTextContent();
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
    retVal.put("text",mText);
    retVal.put("modified",mModified);
    return retVal;
  }

}
