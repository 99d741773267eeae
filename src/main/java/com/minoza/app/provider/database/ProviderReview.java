/*
 * Maps the StyleReview table onto BaseProvider. Each row stores a stars column, the review text
 * and a submitted column for a style id and zip, with modified last.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderReview extends BaseProvider {
	/**
	 * This is returned as the data type, while the table itself is StyleReview, so the two names
	 * must not be swapped.
	 */
	public static final String DATA_TYPE = "review";
	public static final String DATABASE_TABLE = "StyleReview";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_ZIP = "zip";
	public static final String KEY_STARS = "stars";
	public static final String KEY_TEXT = "text";
	public static final String KEY_SUBMITTED = "submitted";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_ZIP, KEY_STARS, KEY_TEXT, KEY_SUBMITTED, 
		KEY_MODIFIED
	};

	public ProviderReview(ContentProvider parent, MainDbDirect mainDb) {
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
