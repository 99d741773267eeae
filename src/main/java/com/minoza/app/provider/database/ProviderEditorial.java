/*
 * Connects BaseProvider to the StyleEditorial table. Each row stores a description and a value for
 * one style id, along with the value's mime_type and a modified column.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderEditorial extends BaseProvider {
	/**
	 * The data type and the table name differ here, so a lookup by one will not match the other.
	 */
	public static final String DATA_TYPE = "editorial";
	public static final String DATABASE_TABLE = "StyleEditorial";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_VALUE = "value";
	public static final String KEY_MIME_TYPE = "mime_type";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_DESCRIPTION, KEY_VALUE, KEY_MIME_TYPE, 
		KEY_MODIFIED
	};

	public ProviderEditorial(ContentProvider parent, MainDbDirect mainDb) {
		super(parent, mainDb);
	}

	@Override
	public String getDataType() {
		return DATA_TYPE;
	}

	@Override
	public String getTableName() {
		return DATABASE_TABLE;
	}

	@Override
	public String getIdColumnName() {
		return KEY_ROWID;
	}

}
