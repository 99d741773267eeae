/*
 * Gives BaseProvider the fixed names for the Division table, a three-column table of rowid,
 * division_id and name. The overrides return constants and keep no state.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderDivision extends BaseProvider {
	public static final String DATA_TYPE = "division";
	public static final String DATABASE_TABLE = "Division";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_DIVISION_ID = "division_id";
	public static final String KEY_NAME = "name";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_DIVISION_ID, KEY_NAME
	};

	public ProviderDivision(ContentProvider parent, MainDbDirect mainDb) {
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

	/**
	 * Rows are keyed by rowid rather than by division_id.
	 */
	@Override
	public String getIdColumnName() {
		return KEY_ROWID;
	}
}
