/*
 * Supplies BaseProvider with the Style table's names and lists its eleven columns. A row links a
 * style_id to a model_id and an evox_id. It stores name, drivetrain, image_url, msrp, destination
 * and a serialized_value column, plus modified.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderStyle extends BaseProvider {
	public static final String DATA_TYPE = "style";
	public static final String DATABASE_TABLE = "Style";

	public static final String KEY_ROWID = "rowid";
	/**
	 * Several other providers key their rows to a style through a style_id column with this same
	 * name.
	 */
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_MODEL_ID = "model_id";
	public static final String KEY_EVOX_ID = "evox_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DRIVETRAIN = "drivetrain";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_MSRP = "msrp";
	public static final String KEY_DESTINATION = "destination";
	/**
	 * The constant name KEY_SERIALIZED is shorter than its column name, serialized_value, so refer
	 * to it through the constant rather than retyping the string.
	 */
	public static final String KEY_SERIALIZED = "serialized_value";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_MODEL_ID, KEY_EVOX_ID, KEY_NAME,
		KEY_DRIVETRAIN, KEY_IMAGE_URL, KEY_MSRP, KEY_DESTINATION,
		KEY_SERIALIZED, KEY_MODIFIED
	};

	public ProviderStyle(ContentProvider parent, MainDbDirect mainDb) {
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
