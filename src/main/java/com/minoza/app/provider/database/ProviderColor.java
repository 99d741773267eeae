/*
 * Binds the BaseProvider operations to the StyleColor table. URIs use the data type segment color,
 * which differs from the table name, and an id segment after it selects one row by SQLite's
 * implicit rowid.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderColor extends BaseProvider
{
  public ProviderColor(ContentProvider parent, MainDbDirect db)
  {
    super(parent, db);
  }

  public static final String KEY_ROWID = "rowid";
  public static final String KEY_MODIFIED = "modified";
  public static final String KEY_STYLE_ID = "style_id";
  public static final String KEY_NAME = "name";
  public static final String KEY_IMAGE_MEDIUM_URL = "image_medium_url";
  public static final String KEY_IMAGE_LARGE_URL = "image_large_url";
  public static final String KEY_COLOR = "color";

  public static final String[] ALL_FIELDS =
      new String[] {
        KEY_ROWID,
        KEY_STYLE_ID,
        KEY_NAME,
        KEY_IMAGE_MEDIUM_URL,
        KEY_IMAGE_LARGE_URL,
        KEY_COLOR,
        KEY_MODIFIED
  };
  
  @Override public String getDataType() { return DATA_TYPE; };
  @Override public String getTableName() { return DATABASE_TABLE; };
  @Override public String getIdColumnName() { return KEY_ROWID; };

  public static final String DATA_TYPE = "color";
  /**
   * Queries go to this table name, while URI matching uses DATA_TYPE, so changing one does not
   * change the other.
   */
  public static final String DATABASE_TABLE = "StyleColor";
}
