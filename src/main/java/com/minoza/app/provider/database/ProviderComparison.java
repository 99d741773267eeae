/*
 * Maps the comparison records table onto the shared BaseProvider by overriding its three lookup
 * methods with fixed strings: a data type key, a table name and an id column. Each row links two
 * style ids and holds a type and a description.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderComparison extends BaseProvider {
	public static final String DATA_TYPE = "comparison";
	public static final String DATABASE_TABLE = "Comparison";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE1_ID = "style1_id";
	public static final String KEY_STYLE2_ID = "style2_id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Lists every KEY_ name in declaration order, with rowid first and modified last.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE1_ID, KEY_STYLE2_ID, KEY_TYPE, KEY_DESCRIPTION,
		KEY_MODIFIED
	};

	public ProviderComparison(ContentProvider parent, MainDbDirect mainDb) {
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
