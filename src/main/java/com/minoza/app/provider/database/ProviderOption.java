/*
 * Maps the StyleOption table onto BaseProvider. Each row describes one option for a style id: an
 * option_code, a header_id and header_name that group it, a description, an msrp and a
 * type_filter, plus modified. The data type returned is option, while the table is StyleOption.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderOption extends BaseProvider {
	public static final String DATA_TYPE = "option";
	public static final String DATABASE_TABLE = "StyleOption";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	/**
	 * The same option_code and style_id column names appear in SavedCarOption.
	 */
	public static final String KEY_OPTION_CODE = "option_code";
	public static final String KEY_HEADER_ID = "header_id";
	public static final String KEY_HEADER_NAME = "header_name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_MSRP = "msrp";
	public static final String KEY_TYPE_FILTER = "type_filter";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_OPTION_CODE, KEY_HEADER_ID,  
		KEY_HEADER_NAME, KEY_DESCRIPTION, KEY_MSRP, KEY_TYPE_FILTER, 
		KEY_MODIFIED
	};

	public ProviderOption(ContentProvider parent, MainDbDirect mainDb) {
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
