/*
 * Maps the StyleStandard table onto BaseProvider. Rows list items for a style id, grouped by
 * header_id and header_name, each with a description and an installed column, plus modified.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderStandard extends BaseProvider {
	/**
	 * The data type standard differs from the table name StyleStandard, and each one comes from
	 * its own override.
	 */
	public static final String DATA_TYPE = "standard";
	public static final String DATABASE_TABLE = "StyleStandard";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_HEADER_ID = "header_id";
	public static final String KEY_HEADER_NAME = "header_name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_INSTALLED = "installed";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Seven names in declaration order, with modified last.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_HEADER_ID, KEY_HEADER_NAME, 
		KEY_DESCRIPTION, KEY_INSTALLED, KEY_MODIFIED
	};

	public ProviderStandard(ContentProvider parent, MainDbDirect mainDb) {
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
