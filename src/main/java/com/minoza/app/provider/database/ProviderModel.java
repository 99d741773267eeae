/*
 * Hands BaseProvider the Model table's fixed names. Each row links a model_id to a division_id and
 * a year, with a name and an image column.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderModel extends BaseProvider {
	public static final String DATA_TYPE = "model";
	public static final String DATABASE_TABLE = "Model";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_MODEL_ID = "model_id";
	public static final String KEY_DIVISION_ID = "division_id";
	public static final String KEY_YEAR = "year";
	public static final String KEY_NAME = "name";
	public static final String KEY_IMAGE = "image";


	/**
	 * Six columns and no modified column, unlike most of the sibling providers.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_MODEL_ID, KEY_DIVISION_ID, KEY_YEAR, KEY_NAME,
		KEY_IMAGE
	};

	/**
	 * Passes both arguments straight to BaseProvider and keeps no state of its own.
	 */
	public ProviderModel(ContentProvider parent, MainDbDirect mainDb) {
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
