/*
 * Represents a vehicle model that can be built from a database row, from a pipe-separated text
 * record or through setters, and turned back into ContentValues. getBitmap and getIcon fetch the
 * model's picture through an ImageCache shared per application Context, which is created on the
 * first request and reused afterwards. Any failure while fetching yields null instead of an
 * exception, so callers must handle a missing image.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

public class ModelModel extends BaseModel {
  
  /**
   * One ImageCache per application Context, created on first use and kept in a static map; it is
   * keyed by the application Context so no screen stays referenced by it.
   */
  private static HashMap<Context,ImageCache> caches = new HashMap<Context,ImageCache>();
  
  long   mModelId;
  long   mDivisionId;
  /**
   * Strings start empty rather than null, but the Cursor constructor still overwrites them with
   * null when a column holds NULL.
   */
  String mYear    = "";
  String mName    = "";
  String mImage   = "";
  
  public long   getModelId()       { return mModelId; }
  public void   setModelId( long v ) { mModelId = v; }
  public long   getDivisionId()      { return mDivisionId; }
  public void   setDivisionId( long v ) { mDivisionId = v; }
  public String getYear()          { return mYear; }
  public void   setYear( String v )  { mYear = v; }
  public String getName()            { return mName; }
  public void   setName( String v )  { mName = v; }
  public String getImage()         { return mImage; }
  public void   setImage( String v ) { mImage = v; }
  
  public ModelModel() { }
  
  public ModelModel(Cursor cursor) {
    this();
    mId         = cursor.getLong(cursor.getColumnIndexOrThrow( "rowid" ));
    mModelId    = cursor.getLong(cursor.getColumnIndexOrThrow( "model_id" ));
    mDivisionId = cursor.getLong(cursor.getColumnIndexOrThrow( "division_id" ));
    mYear       = cursor.getString(cursor.getColumnIndexOrThrow( "year" ));
    mName       = cursor.getString(cursor.getColumnIndexOrThrow( "name" ));
    mImage      = cursor.getString(cursor.getColumnIndexOrThrow( "image" ));
  }
  
  // record layout: model_id|year|name|division_id|image
  public static ModelModel fromCSV(String record) {
    // A record such as "123|2015|Sedan|45|a.jpg" is expected to split into five fields: model id
    // 123 and division 45 (both via Utils.strToLong), year "2015", name "Sedan" and image "a.jpg".
    // Any other field count returns null.
    Vector<String> src = Utils.strExplode('|', record);
    if ( src.size() != 5 ) {
      return null;
    }
    ModelModel retVal = new ModelModel();
    retVal.setModelId(Utils.strToLong(src.elementAt(0)));
    retVal.setYear(src.elementAt(1));
    retVal.setName(src.elementAt(2));
    retVal.setDivisionId(Utils.strToLong(src.elementAt(3)));
    retVal.setImage(src.elementAt(4));
    return retVal;
  }

  @Override
  public void save(Bundle saveInto) { }
  
  public ContentValues getContentValues() {
    ContentValues retVal = new ContentValues();
    retVal.put("model_id",mModelId);
    retVal.put("division_id",mDivisionId);
    retVal.put("year",mYear);
    retVal.put("name",mName);
    retVal.put("image",mImage);
    return retVal;
  }
  
  public Drawable getIcon(Context ctx) {
    Bitmap bmp = getBitmap(ctx);
    // A null bitmap gives a null drawable, so a BitmapDrawable is never built around a missing
    // image.
    return bmp != null ? new BitmapDrawable(bmp) : null;
  }  
  
  public Bitmap getBitmap(Context ctx) {
    Bitmap retVal = null;
    try {
      // Switching to the application Context first makes every Activity of the app resolve to the
      // same map key, and therefore to the same cache.
      ctx = ctx.getApplicationContext();
      if ( !caches.containsKey(ctx) )
        caches.put(ctx, new ImageCache(ctx));
      ImageCache cache = caches.get(ctx);
      retVal = cache.getImageAsBitmap("https://s3.amazonaws.com/gc_media/Imagesv2_US_EN/"+mImage, true);
    }
    catch( Exception ex ) {
      retVal = null;
    }
    return retVal;
  }
}
