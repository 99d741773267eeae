/*
 * Gives BaseProvider the names for the SavedCar table, which holds only rowid, a style_id and
 * modified. The overrides return constants and add no behavior.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderSavedCar extends BaseProvider {
	public static final String DATA_TYPE = "savedCar";
	public static final String DATABASE_TABLE = "SavedCar";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Three names; SavedCarOption uses the same style_id column name.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_MODIFIED
	};

	public ProviderSavedCar(ContentProvider parent, MainDbDirect mainDb) {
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
