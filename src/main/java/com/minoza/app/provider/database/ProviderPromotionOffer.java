/*
 * Exposes the PromotionOffer table to BaseProvider. Each row has a promotion_id, a time and a
 * value, and rowid is the key column returned by getIdColumnName.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderPromotionOffer extends BaseProvider {
	public static final String DATA_TYPE = "promotionOffer";
	public static final String DATABASE_TABLE = "PromotionOffer";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_PROMOTION_ID = "promotion_id";
	public static final String KEY_TIME = "time";
	public static final String KEY_VALUE = "value";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Five column names, with rowid first and modified last.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_PROMOTION_ID, KEY_TIME, KEY_VALUE, KEY_MODIFIED
	};

	/**
	 * Stores nothing itself; both arguments go to BaseProvider.
	 */
	public ProviderPromotionOffer(ContentProvider parent, MainDbDirect mainDb) {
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
