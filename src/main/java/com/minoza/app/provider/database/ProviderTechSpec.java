/*
 * Describes the StyleTechSpec table to BaseProvider. Each row is one value for a style id, placed
 * in a three-level grouping of group, header and title, each stored as an id and a name. A row
 * also has a unit column and modified. The data type returned is techSpec.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderTechSpec extends BaseProvider {
	public static final String DATA_TYPE = "techSpec";
	public static final String DATABASE_TABLE = "StyleTechSpec";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_GROUP_ID = "group_id";
	public static final String KEY_GROUP_NAME = "group_name";
	public static final String KEY_HEADER_ID = "header_id";
	public static final String KEY_HEADER_NAME = "header_name";
	public static final String KEY_TITLE_ID = "title_id";
	public static final String KEY_TITLE_NAME = "title_name";
	public static final String KEY_VALUE = "value";
	public static final String KEY_UNIT = "unit";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Eleven names, following the group, header and title nesting order.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_GROUP_ID, KEY_GROUP_NAME, KEY_HEADER_ID, 
		KEY_HEADER_NAME, KEY_TITLE_ID, KEY_TITLE_NAME, KEY_VALUE, KEY_UNIT, 
		KEY_MODIFIED
	};

	public ProviderTechSpec(ContentProvider parent, MainDbDirect mainDb) {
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
