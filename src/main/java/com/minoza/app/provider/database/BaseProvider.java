/*
 * Shared base for per-table provider helpers. Each subclass supplies a URI data type, a table name
 * and an id column, and the query, delete, update and insert methods here run against the
 * SQLiteDatabase held by the given MainDbDirect. For query, delete and update, the URI first goes
 * through updateSelectionWithId. A URI with an id after the data type narrows the caller's
 * selection to that one row, while a URI without an id acts on whatever the selection matches.
 * Inserts take only values and ignore the URI.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.utils.Utils;

import java.util.Iterator;

public abstract class BaseProvider
{
  ContentProvider mParent;
  MainDbDirect mDb;

  public BaseProvider(ContentProvider parent, MainDbDirect db)
  {
    mParent = parent;
    mDb = db;
  }

  /**
   * The data type is compared to path segments with exact, case-sensitive equals, and the id
   * column name is pasted into SQL unquoted, so both must be usable exactly as returned.
   */
  public abstract String getDataType();
  public abstract String getTableName();
  public abstract String getIdColumnName();

  /**
   * Finds the first path segment equal to dataType and, if a non-empty segment follows it, ANDs
   * "idColumn = id" onto the selection. Example: path "chromeModel/42" with selection "year = ?"
   * gives "(year = ?) AND rowid = 42". With no id segment the selection is returned unchanged, so
   * the call covers the whole table.
   */
  static String updateSelectionWithId( final Uri uri, String selection, String dataType, String idColumn)
  {
    Iterator<String> segments = uri.getPathSegments().iterator(); 
    while ( segments.hasNext() )
    {
      String element = segments.next();
      if ( element.equals(dataType) )
      {
        if ( segments.hasNext() )
        {
          String strId = segments.next();
          if ( strId != null && strId.length() > 0 )
          {
            long id = Utils.strToLong(strId);
            if ( selection == null || selection.length() == 0)
              selection = idColumn + " = " + id;
            else
              selection = "(" + selection + ") AND " + idColumn + " = " + id;
            break;
          }
        }
      }
    }
    return selection;
  }
  
  public Cursor query(final Uri uri, final String[] projection, String selection, final String[] selectionArgs, final String sortOrder)
  {
    selection = updateSelectionWithId(uri, selection, getDataType(), getIdColumnName());
    return mDb.mDb.query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
  }

  public int delete( final Uri uri, String selection, final String[] selectionArgs)
  {
    selection = updateSelectionWithId( uri, selection, getDataType(), getIdColumnName());
    // A URI without an id plus a null or empty selection reaches delete with no WHERE clause,
    // which removes every row of the table.
    return mDb.mDb.delete(getTableName(), selection, selectionArgs);
  }

  public long insert( final ContentValues values)
  {
    // Returns the new row's rowid, or -1 when SQLite rejects the row.
    return mDb.mDb.insert(getTableName(), null, values);
  }

  public int bulkInsert(final ContentValues[] values)
  {
    int num = 0;
    // All rows share one transaction. setTransactionSuccessful is reached only when the loop ends
    // normally, so if the loop throws, endTransaction rolls back every row of the batch.
    mDb.mDb.beginTransaction();
    try
    {
      for ( ContentValues cv : values )
      {
        // insert() returns -1 when the row could not be inserted
        if ( mDb.mDb.insert(getTableName(), null, cv) != -1 )
           ++num;
      }
      mDb.mDb.setTransactionSuccessful();
    }
    catch (Exception e1)
    {
    }
    finally
    {
      mDb.mDb.endTransaction();
    }
    return num;
  }

  public int update( final Uri uri, final ContentValues values, String selection, final String[] selectionArgs)
  {
    selection = updateSelectionWithId( uri, selection, getDataType(), getIdColumnName());
    return mDb.mDb.update(getTableName(), values, selection, selectionArgs);
  }
}
