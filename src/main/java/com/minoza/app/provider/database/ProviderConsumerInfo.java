/*
 * Binds BaseProvider to the StyleConsumerInfo table, whose rows hold a name and value pair,
 * grouped by a type name, for one style id. The three overrides return constants, so the mapping
 * is fixed at compile time and the class keeps no state of its own.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderConsumerInfo extends BaseProvider {
	/**
	 * The data type string differs from the table name, so the two cannot stand in for each other.
	 */
	public static final String DATA_TYPE = "consumerInfo";
	public static final String DATABASE_TABLE = "StyleConsumerInfo";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_TYPE_NAME = "type_name";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_TYPE_NAME, KEY_NAME, KEY_VALUE, 
		KEY_MODIFIED
	};

	public ProviderConsumerInfo(ContentProvider parent, MainDbDirect mainDb) {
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
