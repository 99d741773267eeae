/*
 * Binds the BaseProvider operations to the ChromeYear table. A chromeYear path segment followed by
 * an id selects one row by SQLite's implicit rowid.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderChromeYear extends BaseProvider
{
  public ProviderChromeYear(ContentProvider parent, MainDbDirect db)
  {
    super(parent, db);
  }

  public static final String KEY_ROWID = "rowid";
  public static final String KEY_MODIFIED = "modified";
  public static final String KEY_YEAR = "year";

  /**
   * rowid is listed explicitly because SELECT * does not return it.
   */
  public static final String[] ALL_FIELDS =
      new String[] {
        KEY_ROWID,
        KEY_YEAR,
        KEY_MODIFIED
  };
  
  @Override public String getDataType() { return DATA_TYPE; };
  @Override public String getTableName() { return DATABASE_TABLE; };
  @Override public String getIdColumnName() { return KEY_ROWID; };

  public static final String DATA_TYPE = "chromeYear";
  public static final String DATABASE_TABLE = "ChromeYear";
}
