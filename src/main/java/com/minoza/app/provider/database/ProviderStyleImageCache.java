/*
 * Maps the StyleImageCache table onto BaseProvider. Rows hold an image column for each style_id,
 * plus modified, and rowid is the key column.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderStyleImageCache extends BaseProvider {
	public static final String DATA_TYPE = "styleImageCache";
	public static final String DATABASE_TABLE = "StyleImageCache";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Four names in declaration order.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_IMAGE, KEY_MODIFIED
	};

	/**
	 * Keeps no state; both arguments are handed to BaseProvider.
	 */
	public ProviderStyleImageCache(ContentProvider parent, MainDbDirect mainDb) {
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
