/*
 * Describes the SavedCarOption table to BaseProvider: each row pairs a style_id with an
 * option_code and its msrp, plus modified. Only constants are returned, so the class holds no
 * state of its own.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderSavedCarOption extends BaseProvider {
	public static final String DATA_TYPE = "savedCarOption";
	public static final String DATABASE_TABLE = "SavedCarOption";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_OPTION_CODE = "option_code";
	public static final String KEY_MSRP = "msrp";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_OPTION_CODE, KEY_MSRP, KEY_MODIFIED
	};

	public ProviderSavedCarOption(ContentProvider parent, MainDbDirect mainDb) {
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
	 * The key is rowid, not the pair of style_id and option_code.
	 */
	@Override
	public String getIdColumnName() {
		return KEY_ROWID;
	}

}
