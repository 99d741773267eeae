/*
 * Represents one vehicle option tied to a style id, loaded from a database row or from an XML
 * element whose children use the ns0 prefix, and written back through getContentValues. The XML
 * constructor matches child names exactly, prefix included, and ignores any child it does not
 * recognise. Fields without a matching element therefore stay null or 0. The XML constructor sets
 * neither mStyleId nor mModified; those come from setStyleId and from setModified or modify.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.minoza.app.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelOption extends BaseModel {
    
  long   mStyleId;
  String mOptionCode;
  long   mHeaderId;
  String mHeaderName;
  String mDescription;
  float  mMsrp;
  String mTypeFilter;
  long    mModified;
  
  public void   setStyleId( long v ) { mStyleId = v; }
  public long   getStyleId()       { return mStyleId; }
  public String getOptionCode()    { return mOptionCode; }
  public long   getHeaderId()      { return mHeaderId; }
  public String getHeaderName()    { return mHeaderName; }
  public String getDescription()   { return mDescription; }
  public String getTypeFilter()    { return mTypeFilter; }
  public float  getMsrp()          { return mMsrp; }
  
  public long     getModified()               { return mModified; }
  public void     setModified( long modified) { mModified = modified; }
  public void    modify()                    { setModified(System.currentTimeMillis());  }
  
  public ModelOption() { }
  
  /**
   * Expects the cursor to be positioned on a row that holds rowid and every listed column; a
   * missing column makes getColumnIndexOrThrow throw.
   */
  public ModelOption(Cursor cursor) {
    this();
    mId          = cursor.getLong(cursor.getColumnIndexOrThrow( "rowid" ));
    mStyleId     = cursor.getLong(cursor.getColumnIndexOrThrow( "style_id" ));
    mOptionCode  = cursor.getString(cursor.getColumnIndexOrThrow( "option_code" ));
    mHeaderId    = cursor.getLong(cursor.getColumnIndexOrThrow( "header_id" ));
    mHeaderName  = cursor.getString(cursor.getColumnIndexOrThrow( "header_name" ));
    mDescription = cursor.getString(cursor.getColumnIndexOrThrow( "description" ));
    mMsrp        = cursor.getFloat(cursor.getColumnIndexOrThrow( "msrp" ));
    mTypeFilter  = cursor.getString(cursor.getColumnIndexOrThrow( "type_filter" ));
    mModified    = cursor.getLong(cursor.getColumnIndexOrThrow( "modified" ));
  }
  
  public ModelOption(Node src) {
    this();
    NodeList children = src.getChildNodes();
    if ( children != null ) {
      // Only direct children are walked here; deeper elements are reached only through the
      // descriptions branch.
      for ( int x = 0; x < children.getLength(); ++x ) {
        Node child = children.item(x);
        // Names are compared literally with their prefix, so "ns0:msrp" matches but "msrp" or
        // another prefix does not.
        if ( child.getNodeName().equals("ns0:chromeOptionCode") ) {
          mOptionCode = child.getTextContent();
        }
        else if ( child.getNodeName().equals("ns0:headerId") ) {
          mHeaderId = Utils.strToLong(child.getTextContent());
        }
        else if ( child.getNodeName().equals("ns0:headerName") ) {
          mHeaderName = child.getTextContent();
        }
        else if ( child.getNodeName().equals("ns0:descriptions") ) {
          NodeList descriptions = child.getChildNodes();
          if ( descriptions != null ) {
            // the last description seen before a "PrimaryName" type entry is taken
            String desc = "";
            for ( int d = 0; d < descriptions.getLength(); ++d ) {
              Node cur = descriptions.item(d);
              if ( cur.getNodeName().equals("ns0:description") ) {
                desc = cur.getTextContent();
              }
              else if ( cur.getNodeName().equals("ns0:type") ) {
                // For example, the children description "Leather", type "Other", description
                // "Heated Seats", type "PrimaryName" give "Heated Seats"; if no PrimaryName type
                // appears, mDescription stays null.
                if ( cur.getTextContent().equals("PrimaryName") ) {
                  mDescription = desc;
                  break;
                }
              }
            }
          }
        }
        else if ( child.getNodeName().equals("ns0:msrp") ) {
          mMsrp = Utils.strToFloat(child.getTextContent());
        }
        else if ( child.getNodeName().equals("ns0:uniqueTypeFilter") ) {
          mTypeFilter = child.getTextContent();
        }
      }
    }
  }
  
  @Override
  public void save(Bundle saveInto) {

  }
  
  /**
   * rowid is not written; style id and modified go out as whatever was set, which is 0 for an
   * option built from XML with no setter called.
   */
  public ContentValues getContentValues() {
    ContentValues retVal = new ContentValues();
    retVal.put("style_id",mStyleId);
    retVal.put("option_code",mOptionCode);
    retVal.put("header_id",mHeaderId);
    retVal.put("header_name",mHeaderName);
    retVal.put("description",mDescription);
    retVal.put("msrp",mMsrp);
    retVal.put("type_filter",mTypeFilter);
    retVal.put("modified",mModified);
    return retVal;
  }
}
