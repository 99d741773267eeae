/*
 * Binds the BaseProvider operations to the ChromeDivision table. A URI path containing the
 * chromeDivision segment is served from that table, and an id segment after it selects one row by
 * rowid.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderChromeDivision extends BaseProvider
{
  public ProviderChromeDivision(ContentProvider parent, MainDbDirect db)
  {
    super(parent, db);
  }

  public static final String KEY_ROWID = "rowid";
  public static final String KEY_MODIFIED = "modified";
  public static final String KEY_DIVISION_ID = "division_id";
  public static final String KEY_YEAR = "year";
  public static final String KEY_NAME = "name";

  /**
   * SELECT * leaves out the implicit rowid, so a projection must name it. This list puts it first
   * so cursors carry the id that item URIs use.
   */
  public static final String[] ALL_FIELDS =
      new String[] {
        KEY_ROWID,
        KEY_DIVISION_ID,
        KEY_YEAR,
        KEY_NAME,
        KEY_MODIFIED
  };
  
  @Override public String getDataType() { return DATA_TYPE; };
  @Override public String getTableName() { return DATABASE_TABLE; };
  @Override public String getIdColumnName() { return KEY_ROWID; };

  public static final String DATA_TYPE = "chromeDivision";
  public static final String DATABASE_TABLE = "ChromeDivision";
}
