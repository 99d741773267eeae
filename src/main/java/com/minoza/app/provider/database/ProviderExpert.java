/*
 * Maps the Expert table onto BaseProvider, returning its data type, table name and rowid key
 * column from the overrides. Each row holds an expert_id, a name and contact fields, a
 * description, gender, an online column, medium and large image URL columns, and modified.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderExpert extends BaseProvider {
	public static final String DATA_TYPE = "expert";
	public static final String DATABASE_TABLE = "Expert";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_EXPERT_ID = "expert_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_ONLINE = "online";
	public static final String KEY_IMAGE_MEDIUM_URL = "image_medium_url";
	public static final String KEY_IMAGE_LARGE_URL = "image_large_url";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Eleven column names, in the same order as the KEY_ constants above.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_EXPERT_ID, KEY_NAME, KEY_PHONE, KEY_EMAIL,
		KEY_DESCRIPTION, KEY_GENDER, KEY_ONLINE, KEY_IMAGE_MEDIUM_URL,
		KEY_IMAGE_LARGE_URL, KEY_MODIFIED
	};

	public ProviderExpert(ContentProvider parent, MainDbDirect mainDb) {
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
