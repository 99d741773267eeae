/*
 * Binds the BaseProvider operations to the ChromeModel table. A URI path containing the
 * chromeModel segment is served from that table, and an id segment after it selects one row.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderChromeModel extends BaseProvider
{
  public ProviderChromeModel(ContentProvider parent, MainDbDirect db)
  {
    super(parent, db);
  }

  public static final String KEY_ROWID = "rowid";
  public static final String KEY_MODIFIED = "modified";
  public static final String KEY_MODEL_ID = "model_id";
  public static final String KEY_DIVISION_ID = "division_id";
  public static final String KEY_YEAR = "year";
  public static final String KEY_NAME = "name";

  public static final String[] ALL_FIELDS =
      new String[] {
        KEY_ROWID,
        KEY_MODEL_ID,
        KEY_DIVISION_ID,
        KEY_YEAR,
        KEY_NAME,
        KEY_MODIFIED
  };
  
  @Override public String getDataType() { return DATA_TYPE; };
  @Override public String getTableName() { return DATABASE_TABLE; };
  /**
   * The id column is SQLite's implicit rowid, since ChromeModel declares no primary key. model_id
   * plays no part in URI id lookups.
   */
  @Override public String getIdColumnName() { return KEY_ROWID; };

  public static final String DATA_TYPE = "chromeModel";
  public static final String DATABASE_TABLE = "ChromeModel";
}
